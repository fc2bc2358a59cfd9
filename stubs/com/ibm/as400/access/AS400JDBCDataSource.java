/* Stand-in for the host system's JDBC data source: the system, user and password of a connection. */
package com.ibm.as400.access;

import java.sql.Connection;
import java.sql.SQLException;

/** Describes a connection to a host system's database. */
public class AS400JDBCDataSource
{
   private String m_serverName;
   private String m_user;
   private String m_password;
   private String m_decimalSeparator = ".";

   /** Describes a connection to the system as the user. */
   public AS400JDBCDataSource(String serverName, String user, String password)
   {
      m_serverName = serverName;
      m_user = user;
      m_password = password;
   }

   /** The system name. */
   public String getServerName()
   {
      return m_serverName;
   }

   /** The user. */
   public String getUser()
   {
      return m_user;
   }

   /** Signs on and returns a connection that runs in a new server job. */
   public Connection getConnection() throws SQLException
   {
      return StandInHost.connect(m_serverName, m_user, m_password);
   }

   /** The decimal separator of the connection, "." by default. */
   public String getDecimalSeparator()
   {
      return m_decimalSeparator;
   }

   /** Sets the decimal separator. */
   public void setDecimalSeparator(String separator)
   {
      m_decimalSeparator = separator;
   }

   /** Whether cursors are fully opened; the stand-in never is. */
   public boolean isFullOpen()
   {
      return false;
   }
}
