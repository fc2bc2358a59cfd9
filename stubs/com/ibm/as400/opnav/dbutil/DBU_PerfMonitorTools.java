/* Stand-in for the host database's monitor utilities: names, ends and locks monitors on the stand-in host. */
package com.ibm.as400.opnav.dbutil;

import com.ibm.as400.access.AS400JDBCConnection;

import java.util.concurrent.atomic.AtomicLong;

/** Helper functions for detailed monitors. */
public class DBU_PerfMonitorTools
{
   private static final AtomicLong s_counter = new AtomicLong(System.currentTimeMillis());

   /** Returns a monitor name not used before, "QZG" followed by letters and digits. */
   public static String generateUniqueMonitorName(DBU_Environment env)
   {
      return "QZG" + Long.toString(s_counter.incrementAndGet(), 36).toUpperCase();
   }

   /** Keeps the data file from being deleted while it is read; the stand-in needs no lock. */
   public static boolean lockDetailedMonitorDataFile(DBU_PerfMonitorDetailed monitor, DBU_Environment env)
   {
      return true;
   }

   /** Releases the lock taken by lockDetailedMonitorDataFile. */
   public static void unlockDetailedMonitorDataFile(DBU_PerfMonitorDetailed monitor, DBU_Environment env)
   {
   }

   /** Ends the monitor; its data file stays. */
   public static void endMonitoring(DBU_PerfMonitorDetailed monitor, DBU_Environment env)
   {
      try
      {
         ((AS400JDBCConnection) env.getConnection()).endMonitor(monitor.getSchema(), monitor.getDataFileName());
      }
      catch (Exception e)
      {
         DBU_Tools.trace("Ending the monitor failed", e);
      }
   }
}
