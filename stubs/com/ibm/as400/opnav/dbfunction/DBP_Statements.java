/* Stand-in for the host database's monitor statements view: lists a monitor's statements in a window. */
package com.ibm.as400.opnav.dbfunction;

import com.ibm.as400.opnav.OpNavUserTaskManager;
import com.ibm.as400.opnav.dbutil.DBU_Environment;
import com.ibm.as400.opnav.dbutil.DBU_Message;
import com.ibm.as400.opnav.dbutil.DBU_PerfMonitorDetailed;
import com.ibm.as400.opnav.dbutil.DBU_PlanCacheSPCaller;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** Window listing the statements that a database monitor collected. */
public class DBP_Statements
{
   private DBU_PerfMonitorDetailed m_monitor;
   private DBU_Environment m_env;

   /** Creates the view of the monitor's statements. */
   public DBP_Statements(DBU_PerfMonitorDetailed monitor, int view, boolean explainable, boolean filtered, Object filter,
                         DBU_Environment env, OpNavUserTaskManager taskManager)
   {
      m_monitor = monitor;
      m_env = env;
   }

   /** Reads the monitor's statements and shows them in a table. */
   public void show()
   {
      final Vector<String> columns = new Vector<String>();
      final Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
      try
      {
         ResultSet rs = new DBU_PlanCacheSPCaller(m_env).retrieveMonitorStatementList(m_monitor.getSchema(), m_monitor.getDataFileName());
         ResultSetMetaData md = rs.getMetaData();
         for (int i = 1; i <= md.getColumnCount(); i++)
         {
            columns.add(md.getColumnLabel(i));
         }
         while (rs.next())
         {
            Vector<Object> row = new Vector<Object>();
            for (int i = 1; i <= columns.size(); i++)
            {
               row.add(rs.getString(i));
            }
            rows.add(row);
         }
         rs.close();
      }
      catch (Exception e)
      {
         DBU_Message.sendErrorMessage(e, m_env, null);
         return;
      }
      SwingUtilities.invokeLater(() ->
      {
         JFrame frame = new JFrame(m_monitor.getSchema() + "." + m_monitor.getDataFileName());
         frame.setName("MonitorStatementsWindow");
         JTable table = new JTable(rows, columns);
         table.setName("MonitorStatementsTable");
         frame.getContentPane().add(new JScrollPane(table));
         frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
         frame.pack();
         frame.setVisible(true);
      });
   }
}
