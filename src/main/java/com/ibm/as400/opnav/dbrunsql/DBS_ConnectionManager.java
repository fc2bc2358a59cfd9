package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.access.AS400JDBCDataSource;
import com.ibm.as400.opnav.cci.Context;
import com.ibm.as400.opnav.dbutil.DBU_Environment;
import com.ibm.as400.opnav.dbutil.DBU_Message;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** Keeps the connection of one Run SQL Scripts window to its database. */
public class DBS_ConnectionManager
{
   /** The data bean of the window */
   private DBS_RunSQLDataBean m_dataBean;

   /** The environment of the connection, or an unconnected one */
   private DBU_Environment m_environment = null;

   /** Whether m_environment is connected */
   private boolean m_connected = false;

   public DBS_ConnectionManager(DBS_RunSQLDataBean dataBean)
   {
      m_dataBean = dataBean;
   }

   /** Connects to the database of a system.  Without a user, the sign-on dialog asks for one.
    * @throws Exception when the connection fails */
   public void connectToDatabase(String system, String user, String password) throws Exception
   {
      if (user == null && system != null)
      {
         showSignOnDialog(system);
         return;
      }
      AS400JDBCDataSource dataSource = new AS400JDBCDataSource(system, user, password);
      DBU_Environment environment = new DBU_Environment(new Context(null, null).getCciContext(), dataSource,
                                                        true, false, null, m_dataBean.isStandalone() ? 3 : 2);
      if (m_connected) { m_environment.close(); }
      m_environment = environment;
      m_connected = true;
   }

   /** Uses the connection of an environment that is already connected.
    * @throws Exception when the environment is not connected */
   public void connectToSame(DBU_Environment environment, Object unused) throws Exception
   {
      if (environment == null || environment.getConnection() == null)
      {
         throw new Exception(getEnvironment().getString("DATABASE_CONNECTION_NOT_ESTABLISHED"));
      }
      m_environment = environment;
      m_connected = true;
   }

   /** Answers true when connected; otherwise asks for a sign-on and connects.
    * @return whether there is a connection */
   public boolean connectIfNeeded()
   {
      if (!m_connected) { showSignOnDialog(null); }
      return m_connected;
   }

   /** Shows the sign-on dialog and connects with what the user enters.
    * @param system the system shown in the dialog at first (may be null) */
   public void showSignOnDialog(String system)
   {
      JTextField systemField = new JTextField(system, 20);
      JTextField userField = new JTextField(20);
      JPasswordField passwordField = new JPasswordField(20);
      systemField.setName("SignOnSystem");
      userField.setName("SignOnUser");
      passwordField.setName("SignOnPassword");
      DBU_Environment environment = getEnvironment();
      JPanel panel = new JPanel(new GridLayout(3, 2));
      panel.add(new JLabel(environment.getString("SIGN_ON_SYSTEM")));
      panel.add(systemField);
      panel.add(new JLabel(environment.getString("SIGN_ON_USER")));
      panel.add(userField);
      panel.add(new JLabel(environment.getString("SIGN_ON_PASSWORD")));
      panel.add(passwordField);
      if (JOptionPane.showConfirmDialog(null, panel, environment.getString("SIGN_ON_TITLE"),
                                        JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
      {
         try
         {
            connectToDatabase(systemField.getText(), userField.getText(), new String(passwordField.getPassword()));
         }
         catch (Exception e)
         {
            DBU_Message.sendErrorMessage(e, environment, null);
         }
      }
   }

   public boolean isConnected() { return m_connected; }

   /** The environment of the connection, or an unconnected environment. */
   public DBU_Environment getEnvironment()
   {
      if (m_environment == null)
      {
         m_environment = new DBU_Environment(new Context(null, null).getCciContext(), m_dataBean.isStandalone() ? 3 : 2);
      }
      return m_environment;
   }

   /** The data source of the connection. */
   public AS400JDBCDataSource getCurrentDataSource()
   {
      return (AS400JDBCDataSource) getEnvironment().getDatabaseObject();
   }
}
