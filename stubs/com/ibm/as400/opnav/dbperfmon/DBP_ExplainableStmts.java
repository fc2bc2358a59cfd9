/* Stand-in for the host database's explainable statements task (releases before V5R4). */
package com.ibm.as400.opnav.dbperfmon;

import com.ibm.as400.opnav.dbfunction.DBP_Statements;
import com.ibm.as400.opnav.dbutil.DBU_Environment;
import com.ibm.as400.opnav.dbutil.DBU_PerfMonitorDetailed;
import com.ibm.as400.ui.framework.java.PanelManager;

/** Lists the explainable statements of a monitor, shown like the statements view. */
public class DBP_ExplainableStmts
{
   private DBP_Statements m_view;

   /** Creates the task for the given monitor. */
   public DBP_ExplainableStmts(DBU_PerfMonitorDetailed monitor, boolean filtered, DBU_Environment env, PanelManager pm)
   {
      m_view = new DBP_Statements(monitor, 0, true, filtered, null, env, null);
   }

   /** Shows the statements window. */
   public void show()
   {
      m_view.show();
   }
}
