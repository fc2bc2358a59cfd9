/*
 * Maps the Visual Explain menu item to one of three run modes and starts a new DBS_RunObject on
 * the window's bean in that mode.
 */
package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.ui.framework.java.MenuManager;
import com.ibm.as400.ui.framework.java.PanelManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The Visual Explain menu: explain, run and explain, explain while running. */
public class DBS_VisualExplainMenuActions implements ActionListener
{
   private PanelManager m_pm;

   public DBS_VisualExplainMenuActions(MenuManager menuManager)
   {
      m_pm = menuManager.getPanelManager();
   }

   public void actionPerformed(ActionEvent event)
   {
      String item = event.getActionCommand();
      // Only the first two items are matched by name; every other command, Explain While Running
      // included, falls through to EXPLAINWHILERUNNING.
      int action = item.equals("VisualExplain_Explain") ? DBS_RunObject.EXPLAINONLY
         : item.equals("VisualExplain_RunAndExplain") ? DBS_RunObject.RUNANDEXPLAIN : DBS_RunObject.EXPLAINWHILERUNNING;
      new DBS_RunObject(m_pm, DBS_RunSQLDataBean.getRunSQLDataBeanInstance(m_pm, false)).runVisualExplain(action);
   }
}
