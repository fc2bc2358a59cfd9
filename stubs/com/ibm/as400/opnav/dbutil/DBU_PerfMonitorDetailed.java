/* Stand-in for the host database's detailed SQL performance monitor: a monitor table kept by the stand-in host. */
package com.ibm.as400.opnav.dbutil;

import com.ibm.as400.access.AS400JDBCConnection;

import java.sql.ResultSet;
import java.sql.Statement;

/** A detailed database monitor; its data file is the table of the same name in its schema. */
public class DBU_PerfMonitorDetailed
{
   protected String m_name;
   protected String m_schema;
   /** The environment that started or last read the monitor. */
   protected DBU_Environment m_env;

   /** Names the monitor and the schema of its data file. */
   public DBU_PerfMonitorDetailed(String name, String schema)
   {
      m_name = name;
      m_schema = schema;
   }

   /** Returns 1 while the host collects data into the monitor, else 0. */
   public int getStatus()
   {
      return ((AS400JDBCConnection) m_env.getConnection()).isMonitorActive(m_schema, m_name) ? 1 : 0;
   }

   /** Ends the monitor if needed and drops its data file. */
   public void delete(int option, DBU_Environment env) throws Exception
   {
      AS400JDBCConnection conn = (AS400JDBCConnection) env.getConnection();
      conn.endMonitor(m_schema, m_name);
      try (Statement stmt = conn.createStatement())
      {
         stmt.execute("DROP TABLE " + m_schema + "." + m_name);
      }
   }

   /** Checks that the monitor's data file exists; throws when it does not. */
   public void retrieveData(DBU_Environment env) throws Exception
   {
      m_env = env;
      try (ResultSet rs = env.getConnection().getMetaData().getTables(null, m_schema, m_name, null))
      {
         if (!rs.next())
         {
            throw new Exception("Monitor data file " + m_schema + "." + m_name + " not found.");
         }
      }
   }

   /** The schema of the data file. */
   public String getSchema()
   {
      return m_schema;
   }

   /** The name of the data file (table). */
   public String getDataFileName()
   {
      return m_name;
   }
}
