/* Stand-in for the host database's plan cache procedures: snapshots and monitor statement lists on the stand-in host. */
package com.ibm.as400.opnav.dbutil;

import com.ibm.as400.access.AS400JDBCConnection;

import java.nio.ByteBuffer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

/** Calls the host's plan cache services for one environment. */
public class DBU_PlanCacheSPCaller
{
   private DBU_Environment m_env;
   private DBU_Job m_job;

   /** Creates the caller for the environment's connection. */
   public DBU_PlanCacheSPCaller(DBU_Environment env)
   {
      m_env = env;
   }

   /** Whether saveToSnapshot takes only one job; the stand-in always takes the job of setJobFilter. */
   public void setFilterByJob(boolean filterByJob)
   {
   }

   /** The job whose statement saveToSnapshot takes. */
   public void setJobFilter(DBU_Job job)
   {
      m_job = job;
   }

   /** Adds to the snapshot table schema.table the statement that the filtered job is running now (QQRID 1000). */
   public void saveToSnapshot(String schema, String table, boolean first) throws Exception
   {
      AS400JDBCConnection conn = (AS400JDBCConnection) m_env.getConnection();
      String text = conn.getRunningStatement(m_job.getJobNumber());
      if (text == null)
      {
         return;
      }
      UUID id = UUID.randomUUID();
      PreparedStatement ps = conn.prepareStatement("INSERT INTO " + schema + "." + table
         + " (QQRID, QQJFLD, QQTIME, QQ1000, QQJNUM) VALUES (1000, ?, CURRENT_TIMESTAMP, ?, ?)");
      ps.setBytes(1, ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array());
      ps.setString(2, text);
      ps.setString(3, m_job.getJobNumber());
      ps.executeUpdate();
      ps.close();
   }

   /** Returns the monitor's statements (QQJFLD, QQTIME, QQ1000) oldest first, in a scrollable result set. */
   public ResultSet retrieveMonitorStatementList(String schema, String table) throws Exception
   {
      return m_env.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
         .executeQuery("SELECT QQJFLD, QQTIME, QQ1000 FROM " + schema + "." + table + " WHERE QQRID = 1000 ORDER BY QQTIME");
   }
}
