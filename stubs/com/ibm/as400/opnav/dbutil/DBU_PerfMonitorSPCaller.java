/* Stand-in for the host database's monitor procedures: starts monitors and registers snapshots on the stand-in host. */
package com.ibm.as400.opnav.dbutil;

import com.ibm.as400.access.AS400JDBCConnection;

import java.util.Vector;

/** Calls the host's monitor services for one environment. */
public class DBU_PerfMonitorSPCaller
{
   private DBU_Environment m_env;
   private String m_returnCode = "0";
   private String m_returnStringTwo;

   /** Creates the caller for the environment's connection. */
   public DBU_PerfMonitorSPCaller(DBU_Environment env)
   {
      m_env = env;
   }

   /**
    * Starts a detailed monitor collecting the statements of the given jobs (DBU_Job) into the
    * table schema.name. Return code "0" on success, "1" when the host cannot start it (null result).
    */
   public DBU_PerfMonitorDetailed startDetailedMonitor(String name, String schema, Vector jobs, String filter)
   {
      AS400JDBCConnection conn = (AS400JDBCConnection) m_env.getConnection();
      DBU_PerfMonitorDetailed monitor = new DBU_PerfMonitorDetailed(name, schema);
      try
      {
         for (Object job : jobs)
         {
            conn.startMonitor(schema, name, ((DBU_Job) job).getJobNumber());
         }
         monitor.retrieveData(m_env);
      }
      catch (Exception e)
      {
         DBU_Tools.trace("Monitor start failed", e);
         m_returnCode = "1";
         return null;
      }
      m_returnCode = "0";
      return monitor;
   }

   /** "0" after a successful start, else "1". */
   public String getReturnCode()
   {
      return m_returnCode;
   }

   /** Creates the empty data file of a snapshot; its name is then getReturnStringTwo(). */
   public boolean registerDetailedMonitorOrSnapshot(String name, String schema, String type) throws Exception
   {
      ((AS400JDBCConnection) m_env.getConnection()).createMonitorTable(schema, name);
      m_returnStringTwo = name;
      return true;
   }

   /** The data file name of the last registered snapshot. */
   public String getReturnStringTwo()
   {
      return m_returnStringTwo;
   }
}
