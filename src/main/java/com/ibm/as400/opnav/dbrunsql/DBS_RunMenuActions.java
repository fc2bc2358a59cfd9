/*
 * Dispatches the Run menu of one window. The window's data bean is looked up by panel manager.
 * Each run item (all, from selected, selected, syntax check) then gets its own new DBS_RunObject.
 * Stop and Cancel start nothing. They act only on state the bean shares with a run in progress:
 * the stop flag, and the statement the bean records as executing.
 */
package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.opnav.dbutil.DBU_Tools;
import com.ibm.as400.ui.framework.java.MenuManager;
import com.ibm.as400.ui.framework.java.PanelManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;

/** The Run menu: each run item starts a new run of the script. */
public class DBS_RunMenuActions implements ActionListener
{
   /**
    * Panel manager of the menu's window; it is the key under which the window's bean is
    * registered.
    */
   private PanelManager m_pm;

   public DBS_RunMenuActions(MenuManager menuManager)
   {
      m_pm = menuManager.getPanelManager();
   }

   public void actionPerformed(ActionEvent event)
   {
      String item = event.getActionCommand();
      // The bean comes from the static map that setPanelManager fills; the second argument plays
      // no part in the lookup.
      DBS_RunSQLDataBean bean = DBS_RunSQLDataBean.getRunSQLDataBeanInstance(m_pm, false);
      // Run objects are not reused: every click builds one on the current bean. A command that
      // matches no item does nothing.
      if (item.equals("Run_All")) { new DBS_RunObject(m_pm, bean).runAll(); }
      else if (item.equals("Run_FromSelected")) { new DBS_RunObject(m_pm, bean).runFromSelected(); }
      else if (item.equals("Run_Selected")) { new DBS_RunObject(m_pm, bean).runSelected(); }
      else if (item.equals("Run_SyntaxCheck")) { new DBS_RunObject(m_pm, bean).checkSyntax(); }
      else if (item.equals("Run_StopAfterCurrent")) { bean.setGlobalStopNow(true); }
      else if (item.equals("Run_CancelRequest"))
      {
         Statement stmt = bean.getGlobalSQLStatementBeingExecuted();
         try
         {
            // Nothing is executing when the bean holds no statement, so the cancel is skipped.
            if (stmt != null) { stmt.cancel(); }
         }
         catch (Exception e)
         {
            // A failed cancel is only traced; the user sees no message.
            DBU_Tools.trace("Error cancelling the statement", e);
         }
      }
   }
}
