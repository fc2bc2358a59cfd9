/* Stand-in for the database utilities' environment: one connection to a host database and its texts. */
package com.ibm.as400.opnav.dbutil;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JDBCConnection;
import com.ibm.as400.access.AS400JDBCDataSource;
import com.ibm.registry.RegistryNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

/** The context, data source and (when connected) connection that the database tools work with. */
public class DBU_Environment
{
   private Object m_cciContext;
   private AS400JDBCDataSource m_dataSource;
   private AS400JDBCConnection m_connection;

   /** An environment that is not connected (type 2 hosted, 3 stand alone). */
   public DBU_Environment(Object cciContext, int type)
   {
      m_cciContext = cciContext;
   }

   /** An environment for the data source (an AS400JDBCDataSource); connect opens its connection. */
   public DBU_Environment(Object cciContext, Object dataSource, boolean connect, boolean unused, Object unused2, int type) throws Exception
   {
      m_cciContext = cciContext;
      m_dataSource = (AS400JDBCDataSource) dataSource;
      if (connect)
      {
         m_connection = (AS400JDBCConnection) m_dataSource.getConnection();
      }
   }

   /** The registry node at path. */
   public static RegistryNode getOrCreateRegistryNode(Object cciContext, String path)
   {
      return new RegistryNode(path);
   }

   /** The text for key from the bundle com.ibm.as400.opnav.dbrunsql.DBS. */
   public String getString(String key)
   {
      return ResourceBundle.getBundle("com.ibm.as400.opnav.dbrunsql.DBS").getString(key);
   }

   /** The connection, or null when not connected. */
   public Connection getConnection()
   {
      return m_connection;
   }

   /** The data source. */
   public Object getDatabaseObject()
   {
      return m_dataSource;
   }

   /** The context. */
   public Object getCciContext()
   {
      return m_cciContext;
   }

   /** Closes the connection, if any. */
   public void close()
   {
      try
      {
         if (m_connection != null)
         {
            m_connection.close();
         }
      }
      catch (SQLException e)
      {
         DBU_Tools.trace("Error closing the connection", e);
      }
   }

   /** The connection's server job, or null when not connected. */
   public DBU_Job getServerJob()
   {
      if (m_connection == null)
      {
         return null;
      }
      String id = m_connection.getServerJobIdentifier();
      return new DBU_Job(id.substring(0, 10).trim(), id.substring(10, 20).trim(), id.substring(20).trim());
   }

   /** The signed-on system. */
   public AS400 getAS400Object()
   {
      return m_connection.getSystem();
   }

   /** The system name. */
   public String getSystemName()
   {
      return getAS400Object().getSystemName();
   }

   /** The signed-on user. */
   public String getUserID()
   {
      return getAS400Object().getUserId();
   }

   /** The database name: the system name in upper case. */
   public String getDatabaseName()
   {
      return getSystemName().toUpperCase(Locale.ROOT);
   }

   /** "SYSTEM (DATABASE)" for window titles, empty when not connected. */
   public String getSystemAndDatabaseNameForTitle()
   {
      return m_connection == null ? "" : getSystemName() + " (" + getDatabaseName() + ")";
   }

   /** The separator between schema and object names in SQL. */
   public String getSeparator()
   {
      return ".";
   }

   /** The host release as a VRM number (0x070100 = V7R1M0), 0 when not connected. */
   public int getVRM()
   {
      return m_connection == null ? 0 : getAS400Object().getVRM();
   }

   /** Whether the host is at release vrm or later. */
   public boolean atVRMOrHigher(int vrm)
   {
      return getVRM() >= vrm;
   }

   /** Whether the next statements of the connection are left out of user database monitors. */
   public void hideStatementsFromUserPerfMon(boolean hide)
   {
      if (m_connection != null)
      {
         m_connection.hideStatementsFromUserPerfMon(hide);
      }
   }

   /** The user's locale. */
   public Locale getUserLocale()
   {
      return Locale.getDefault();
   }
}
