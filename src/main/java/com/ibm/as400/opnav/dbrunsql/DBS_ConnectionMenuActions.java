package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.ui.framework.java.MenuManager;
import com.ibm.as400.ui.framework.java.PanelManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The Connection menu: signs on to a system and connects the window to its database. */
public class DBS_ConnectionMenuActions implements ActionListener
{
   private PanelManager m_pm;

   public DBS_ConnectionMenuActions(MenuManager menuManager)
   {
      m_pm = menuManager.getPanelManager();
   }

   public void actionPerformed(ActionEvent event)
   {
      DBS_RunSQLDataBean bean = DBS_RunSQLDataBean.getRunSQLDataBeanInstance(m_pm, false);
      bean.getConnectionManager().showSignOnDialog(null);
      bean.setTitle(bean.getEnvironment());
   }
}
