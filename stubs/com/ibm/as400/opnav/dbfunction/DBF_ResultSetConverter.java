/* Stand-in for the host database's result saving function: writes a result set to a CSV file. */
package com.ibm.as400.opnav.dbfunction;

import com.ibm.as400.opnav.OpNavUserTaskManager;
import com.ibm.as400.opnav.dbutil.DBU_Environment;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import javax.swing.JFileChooser;

/** Saves the rows of a result set to a file that the user chooses. */
public class DBF_ResultSetConverter
{
   private ResultSet m_rs;
   private OpNavUserTaskManager m_taskManager;

   /** Creates the converter for the result set, positioned before its first row. */
   public DBF_ResultSetConverter(DBU_Environment env, OpNavUserTaskManager taskManager, ResultSet rs, String viewName)
   {
      m_rs = rs;
      m_taskManager = taskManager;
   }

   /** Asks for a file and writes every remaining row as CSV with a header line. */
   public void show() throws Exception
   {
      JFileChooser chooser = new JFileChooser();
      chooser.setName("SaveResultsChooser");
      if (chooser.showSaveDialog(m_taskManager.getComponent()) != JFileChooser.APPROVE_OPTION)
      {
         return;
      }
      File file = chooser.getSelectedFile();
      ResultSetMetaData md = m_rs.getMetaData();
      int count = md.getColumnCount();
      try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8))
      {
         for (int i = 1; i <= count; i++)
         {
            out.print((i > 1 ? "," : "") + csv(md.getColumnLabel(i)));
         }
         out.print("\n");
         while (m_rs.next())
         {
            for (int i = 1; i <= count; i++)
            {
               out.print((i > 1 ? "," : "") + csv(m_rs.getString(i)));
            }
            out.print("\n");
         }
      }
   }

   /** Quotes a field that contains a comma, quote or line break; null becomes empty. */
   private static String csv(String value)
   {
      if (value == null)
      {
         return "";
      }
      if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0)
      {
         return value;
      }
      return "\"" + value.replace("\"", "\"\"") + "\"";
   }
}
