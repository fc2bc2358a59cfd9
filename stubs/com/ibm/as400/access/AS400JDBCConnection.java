/* Stand-in for the host system's JDBC connection: a connection that runs in a server job, with host operations. */
package com.ibm.as400.access;

import java.sql.Connection;
import java.sql.SQLException;

/** A connection to the host database; see StandInHost for what its host operations do. */
public interface AS400JDBCConnection extends Connection
{
   /** Job name (10), user (10) and number (6) of the server job. */
   String getServerJobIdentifier();

   /** The system the connection is signed on to. */
   AS400 getSystem();

   /** Runs a command in the server job: {Boolean success, AS400Message[] messages}. */
   Object[] runCommand(String command);

   /** Checks the shape of a command: null when it is fine, else the messages. */
   AS400Message[] checkCommandSyntax(String command);

   /** Whether the job's next statements are left out of the database monitors. */
   void hideStatementsFromUserPerfMon(boolean hide);

   /** Creates the monitor-shaped table schema.table (and the schema) if it does not exist. */
   void createMonitorTable(String schema, String table) throws SQLException;

   /** Creates schema.table if needed and records into it every statement of the job with that number. */
   void startMonitor(String schema, String table, String jobNumber) throws SQLException;

   /** Stops recording into schema.table. */
   void endMonitor(String schema, String table);

   /** Whether statements are recorded into schema.table. */
   boolean isMonitorActive(String schema, String table);

   /** The statement that the job with that number on this system runs now, or null. */
   String getRunningStatement(String jobNumber);
}
