/* Stand-in for the host database's graphical explain program: shows what it was asked to explain. */
package com.ibm.as400.opnav.dbve;

import com.ibm.as400.access.AS400JDBCDataSource;
import com.ibm.as400.opnav.dbutil.DBU_Environment;
import com.ibm.as400.opnav.dbutil.DBU_Job;
import com.ibm.as400.opnav.dbutil.DBU_PerfMonitorDetailed;
import com.ibm.as400.opnav.dbutil.DBU_Tools;
import com.ibm.as400.ui.framework.java.PanelManager;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Entry point of the explain graph program. The stand-in opens a plain window listing its input. */
public class DBV_App
{
   /** Graph detail preference values. */
   public static final String GRAPH_DETAIL_BASIC = "Basic";
   public static final String GRAPH_DETAIL_FULL = "Full";

   /**
    * Opens the explain window for the statement with join id qqjfld in the given monitor.
    * A monitor or snapshot to be deleted is deleted right away, and a temporary environment
    * is closed after that; the window only shows the given values.
    */
   public static void launchVE(String action, DBU_Environment env, String envOption, AS400JDBCDataSource dataSource,
                               DBU_PerfMonitorDetailed monitor, boolean deleteMonitor, byte[] qqjfld, String statement,
                               boolean debugOptionsInPlace, int startMessage, int endMessage, DBU_Job job, PanelManager pm)
   {
      StringBuilder hex = new StringBuilder();
      for (int i = 0; qqjfld != null && i < qqjfld.length; i++)
      {
         hex.append(String.format("%02X", qqjfld[i]));
      }
      final String text = "Action: " + action + "\nStatement: " + statement + "\nJoin id (QQJFLD): " + hex
         + "\nMonitor: " + monitor.getSchema() + "." + monitor.getDataFileName()
         + "\nMessages: " + startMessage + " - " + endMessage
         + (job == null ? "" : "\nJob: " + job.getJobNumber())
         + (deleteMonitor ? "\nMonitor deleted" : "");
      if (deleteMonitor)
      {
         try
         {
            monitor.delete(1, env);
         }
         catch (Exception e)
         {
            DBU_Tools.trace("Visual Explain could not delete the monitor", e);
         }
      }
      if ("ENV_TEMPORARY".equals(envOption))
      {
         env.close();
      }
      SwingUtilities.invokeLater(() ->
      {
         JFrame frame = new JFrame("Visual Explain");
         frame.setName("VisualExplainWindow");
         JTextArea area = new JTextArea(text, 8, 60);
         area.setName("VisualExplainText");
         area.setEditable(false);
         frame.getContentPane().add(new JScrollPane(area));
         frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
         frame.pack();
         frame.setLocationRelativeTo(pm.getWindow());
         frame.setVisible(true);
      });
   }
}
