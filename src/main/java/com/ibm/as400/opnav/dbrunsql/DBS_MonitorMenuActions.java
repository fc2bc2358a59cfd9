/*
 * Starts and ends a detailed SQL performance monitor on the connection's server job and keeps it
 * in the window's data bean, which is the state the action and menu listeners share. The menu
 * listener reads that monitor again each time the menu opens, so Start and End follow its status,
 * and End is enabled only while a monitor is active.
 */
package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.opnav.dbutil.DBU_Environment;
import com.ibm.as400.opnav.dbutil.DBU_Message;
import com.ibm.as400.opnav.dbutil.DBU_PerfMonitorDetailed;
import com.ibm.as400.opnav.dbutil.DBU_PerfMonitorSPCaller;
import com.ibm.as400.opnav.dbutil.DBU_PerfMonitorTools;
import com.ibm.as400.ui.framework.java.MenuManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** The Monitor menu: starts and ends the user's own SQL performance monitor on the server
 * job, and enables Start or End by whether that monitor is active.
 */
public class DBS_MonitorMenuActions implements ActionListener, MenuListener
{
   private MenuManager m_menuManager;

   public DBS_MonitorMenuActions(MenuManager menuManager)
   {
      m_menuManager = menuManager;
   }

   public void actionPerformed(ActionEvent event)
   {
      DBS_RunSQLDataBean bean = DBS_RunSQLDataBean.getRunSQLDataBeanInstance(m_menuManager.getPanelManager(), false);
      DBU_Environment environment = bean.getEnvironment();
      // Any command other than Monitor_End starts a monitor.
      if (event.getActionCommand().equals("Monitor_End"))
      {
         DBU_PerfMonitorTools.endMonitoring(bean.getPerformanceMonitor(), environment);
         return;
      }
      try
      {
         // The job list holds only this connection's server job.
         Vector jobs = new Vector();
         jobs.addElement(environment.getServerJob());
         DBU_PerfMonitorSPCaller caller = new DBU_PerfMonitorSPCaller(environment);
         DBU_PerfMonitorDetailed monitor = caller.startDetailedMonitor(
            DBU_PerfMonitorTools.generateUniqueMonitorName(environment), "QUSRSYS", jobs, "");
         // Return codes 1 and 2 count as failure even when a monitor object came back, and the
         // exception is reported like any other start error.
         if (monitor == null || caller.getReturnCode().equals("1") || caller.getReturnCode().equals("2"))
         {
            throw new Exception(environment.getString("MONITOR_START_FAILED"));
         }
         bean.setPerformanceMonitor(monitor);
      }
      catch (Exception e)
      {
         DBU_Message.sendErrorMessage(e, environment, m_menuManager.getPanelManager().getWindow());
      }
   }

   /** Enables Start when no monitor of the user is active, and End when one is. */
   public void menuSelected(MenuEvent e)
   {
      DBS_RunSQLDataBean bean = DBS_RunSQLDataBean.getRunSQLDataBeanInstance(m_menuManager.getPanelManager(), false);
      DBU_PerfMonitorDetailed monitor = bean.getPerformanceMonitor();
      // Only status 1 counts as active; any other monitor, or none, leaves Start enabled when the
      // window is connected.
      boolean active = monitor != null && monitor.getStatus() == 1;
      m_menuManager.getMenuItem("Monitor_Start").setEnabled(!active && bean.getConnectionManager().isConnected());
      m_menuManager.getMenuItem("Monitor_End").setEnabled(active);
   }

   public void menuDeselected(MenuEvent e) { }

   public void menuCanceled(MenuEvent e) { }
}
