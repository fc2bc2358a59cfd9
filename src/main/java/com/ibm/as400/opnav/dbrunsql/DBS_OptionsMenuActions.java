package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.opnav.dbutil.DBU_Environment;
import com.ibm.as400.opnav.dbutil.DBU_Message;
import com.ibm.as400.opnav.dbutil.DBU_Tools;
import com.ibm.as400.ui.framework.java.MenuManager;
import com.ibm.as400.ui.framework.java.PanelManager;
import com.ibm.registry.RegistryNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/** The Options menu: keeps the state of each option in the preferences, turns debug mode of
 * the server job on and off, and enables saving of results.
 */
public class DBS_OptionsMenuActions implements ActionListener
{
   /** The commands that turn debug mode of the server job on and off */
   static final String START_DEBUG = "STRDBG UPDPROD(*YES)", END_DEBUG = "ENDDBG";

   private static final String SQL_FLAGGER = "Options_CheckSQLPortability";

   private PanelManager m_pm;

   public DBS_OptionsMenuActions(MenuManager menuManager)
   {
      m_pm = menuManager.getPanelManager();
   }

   public void actionPerformed(ActionEvent event)
   {
      String item = event.getActionCommand();
      JMenuItem menuItem = (JMenuItem) event.getSource();
      DBS_RunSQLDataBean bean = DBS_RunSQLDataBean.getRunSQLDataBeanInstance(m_pm, false);
      DBU_Environment environment = bean.getEnvironment();
      if (item.equals("Options_EnableSaveResults"))
      {
         bean.setEnableResultsForSaving(menuItem.isSelected());
         return;
      }
      if (item.equals(SQL_FLAGGER))
      {
         setSQLFlaggerState(environment, bean, m_pm, false);
         return;
      }
      if (item.equals("Options_IncludeDebugMessagesInJobLog") && bean.getConnectionManager().isConnected())
      {
         try
         {
            DBU_Tools.callCLCommand(menuItem.isSelected() ? START_DEBUG : END_DEBUG, environment);
         }
         catch (Exception e)
         {
            menuItem.setSelected(!menuItem.isSelected());
            DBU_Message.sendErrorMessage(e, environment, m_pm.getWindow());
         }
         // A change made by Visual Explain for its own run is not the user's preference.
         if (DBS_RunObject.m_doingVE) { return; }
      }
      savePreference(environment, item, menuItem.isSelected());
   }

   /** Applies the Check SQL portability option for a connection.
    * @param initial true restores the saved state of the option, false saves its current state */
   public static void setSQLFlaggerState(DBU_Environment environment, DBS_RunSQLDataBean dataBean, PanelManager pm,
                                         boolean initial)
   {
      JMenuItem item = pm.getMenuManager("OptionsMenu").getMenuItem(SQL_FLAGGER);
      if (initial)
      {
         RegistryNode node = DBU_Environment.getOrCreateRegistryNode(environment.getCciContext(),
                                                                     DBS_RunSQLDataBean.PREFERENCES_NODE);
         item.setSelected(Boolean.valueOf((String) node.getObjectValue(SQL_FLAGGER, "false")).booleanValue());
      }
      else
      {
         savePreference(environment, SQL_FLAGGER, item.isSelected());
      }
   }

   /** Saves the state of an option in the preferences. */
   private static void savePreference(DBU_Environment environment, String item, boolean selected)
   {
      RegistryNode node = DBU_Environment.getOrCreateRegistryNode(environment.getCciContext(),
                                                                  DBS_RunSQLDataBean.PREFERENCES_NODE);
      node.putObjectValue(item, String.valueOf(selected));
      node.flush();
   }
}
