package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.opnav.CommandPrompter;
import com.ibm.as400.opnav.OpNavUserTaskManager;
import com.ibm.as400.opnav.dbutil.DBU_Constants;
import com.ibm.as400.opnav.dbutil.DBU_Environment;
import com.ibm.as400.opnav.dbutil.DBU_PerfMonitorDetailed;
import com.ibm.as400.opnav.dbutil.DBU_Tools;
import com.ibm.as400.opnav.sqlassist.SQLAssist;
import com.ibm.as400.ui.framework.java.DataBean;
import com.ibm.as400.ui.framework.java.MenuManager;
import com.ibm.as400.ui.framework.java.PanelManager;
import com.ibm.as400.ui.framework.java.SplitPaneManager;
import com.ibm.as400.ui.framework.java.TabbedPaneManager;
import com.ibm.as400.vaccess.SQLResultSetTablePane;
import com.ibm.registry.RegistryNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

/** The data bean of one Run SQL Scripts window: its connection, its document, its option
 * defaults, its result tabs and windows, and the state shared by the runs of the window.
 */
public class DBS_RunSQLDataBean implements DataBean
{
   /** The registry node that holds the preferences */
   public static final String PREFERENCES_NODE = "DataBase/Run SQL Scripts/Preferences";

   /** The options menu items whose states are kept in the preferences */
   static final String[] SAVED_OPTIONS = { "Options_StopOnError", "Options_IgnoreSQLState42704",
      "Options_SmartStatementSelection", "Options_DisplayResultsInSeparateWindow", "Options_DeferRunHistory",
      "Options_IncludeDebugMessagesInJobLog" };

   /** The bean of each window, by its panel manager */
   static Hashtable m_beans = new Hashtable();

   private DBS_ConnectionManager m_connectionManager = new DBS_ConnectionManager(this);
   private PanelManager m_pm = null;
   private DBS_Document m_document = null;
   private Font m_font = null;
   private String m_caller = "";
   private boolean m_initialStandAloneSession = false;
   private boolean m_doClickCancelled = false;
   private boolean m_controlsDisabled = false;
   private boolean m_globalStopNow = false;
   private boolean m_enableResultsForSaving = false;
   private boolean m_explainWhileRunningSetupInProgress = false;
   private Object m_explainWhileRunningSetupSyncObject = new Object();
   private Statement m_globalSQLStatementBeingExecuted = null;
   private DBS_RunObject m_globalRunningObject = null;
   private DBU_PerfMonitorDetailed m_performanceMonitor = null;
   private String[] m_lastKnownExplainableQueryInfo = null;
   private SQLAssist m_sqlAssist = null;

   /** The component of the window that last had the focus */
   private JComponent m_lastFocusedComponent = null;

   /** The statement of each result tab, by its pane */
   private Hashtable m_resultTabStatements = new Hashtable();

   /** The windows that show results */
   private Vector m_separateResultsWindows = new Vector();

   /** Returns the bean of the window of a panel manager.
    * @param pm the panel manager of the window
    * @param unused not used here */
   public static DBS_RunSQLDataBean getRunSQLDataBeanInstance(PanelManager pm, boolean unused)
   {
      return (DBS_RunSQLDataBean) m_beans.get(pm);
   }

   /** Returns the table of a result grid. */
   public static JTable getJTableFromResultGrid(SQLResultSetTablePane pane)
   {
      return (JTable) findTable(pane);
   }

   private static Component findTable(Component component)
   {
      if (component instanceof JTable) { return component; }
      if (component instanceof Container)
      {
         Component[] children = ((Container) component).getComponents();
         for (int i = 0; i < children.length; ++i)
         {
            Component table = findTable(children[i]);
            if (table != null) { return table; }
         }
      }
      return null;
   }

   public DBS_ConnectionManager getConnectionManager() { return m_connectionManager; }

   public DBU_Environment getEnvironment() { return m_connectionManager.getEnvironment(); }

   /** Registers the bean as the bean of the window and offers to move a result tab into its
    * own window on a right-click. */
   public void setPanelManager(PanelManager pm)
   {
      m_pm = pm;
      m_beans.put(pm, this);
      final JTabbedPane tabs = getOutputTabbedPane();
      tabs.addMouseListener(new MouseAdapter()
      {
         public void mousePressed(MouseEvent e) { showTabMenu(e); }
         public void mouseReleased(MouseEvent e) { showTabMenu(e); }
         private void showTabMenu(MouseEvent e)
         {
            final int index = tabs.indexAtLocation(e.getX(), e.getY());
            if (!e.isPopupTrigger() || index <= 0 || m_controlsDisabled) { return; }
            JPopupMenu menu = new JPopupMenu();
            JMenuItem item = new JMenuItem(getEnvironment().getString("OPEN_IN_NEW_WINDOW"));
            item.setName("OpenInNewWindow");
            item.addActionListener(ae -> {
               SQLResultSetTablePane pane = (SQLResultSetTablePane) tabs.getComponentAt(index);
               String title = tabs.getTitleAt(index);
               tabs.removeTabAt(index);
               new DBS_RunObject(m_pm, DBS_RunSQLDataBean.this).openResultTabInWindow(pane, title);
            });
            menu.add(item);
            menu.show(tabs, e.getX(), e.getY());
         }
      });
   }

   /** The tabbed pane of the output area. */
   JTabbedPane getOutputTabbedPane()
   {
      SplitPaneManager split = (SplitPaneManager) m_pm.getDelegateManager("InputOutputSplitPane");
      PanelManager output = (PanelManager) split.getDelegateManager("OutputArea");
      return ((TabbedPaneManager) output.getDelegateManager("OutputTabs")).getTabbedPane();
   }

   /** The input text area. */
   JTextArea getInputTextArea()
   {
      SplitPaneManager split = (SplitPaneManager) m_pm.getDelegateManager("InputOutputSplitPane");
      return (JTextArea) ((PanelManager) split.getDelegateManager("InputArea")).getComponent("InputTextArea");
   }

   /** Shows a document in the input area. */
   public void setCurrentDocument(DBS_Document doc, JTextArea inputTextArea)
   {
      m_document = doc;
      inputTextArea.setDocument(doc);
   }

   public DBS_Document getCurrentDocument() { return m_document; }

   /** Shows the document's name and the system in the window title. */
   public void setTitle(DBU_Environment environment)
   {
      String title = m_document.getDisplayName();
      if (m_connectionManager.isConnected())
      {
         title += " - " + environment.getSystemAndDatabaseNameForTitle();
      }
      ((JFrame) m_pm.getWindow()).setTitle(title);
   }

   /** Sets the options to their defaults: stop on error and smart statement selection on,
    * the rest off; stop and cancel disabled; explain while running only from V6R1 on. */
   public void setDefaultMenuOptions()
   {
      MenuManager options = m_pm.getMenuManager("OptionsMenu");
      for (int i = 0; i < SAVED_OPTIONS.length; ++i)
      {
         options.getMenuItem(SAVED_OPTIONS[i]).setSelected(i == 0 || i == 2);
      }
      options.getMenuItem("Options_CheckSQLPortability").setSelected(false);
      MenuManager run = m_pm.getMenuManager("RunMenu");
      run.getMenuItem("Run_StopAfterCurrent").setEnabled(false);
      run.getMenuItem("Run_CancelRequest").setEnabled(false);
      ((JButton) m_pm.getToolBarButton("ToolbarStopAfterCurrent")).setEnabled(false);
      ((JButton) m_pm.getToolBarButton("ToolbarCancelRequest")).setEnabled(false);
      boolean whileRunning = getEnvironment().atVRMOrHigher(DBU_Constants.V6R1M0);
      m_pm.getMenuManager("VisualExplainMenu").getMenuItem("VisualExplain_ExplainWhileRunning").setEnabled(whileRunning);
      ((JButton) m_pm.getToolBarButton("ToolbarVisualExplainExplainWhileRunning")).setEnabled(whileRunning);
   }

   /** Restores the saved option states and the recent files list. */
   public void setFileAndOptionsMenuDefaultInfo()
   {
      RegistryNode node = DBU_Environment.getOrCreateRegistryNode(getEnvironment().getCciContext(), PREFERENCES_NODE);
      MenuManager options = m_pm.getMenuManager("OptionsMenu");
      for (int i = 0; i < SAVED_OPTIONS.length; ++i)
      {
         Object saved = node.getObjectValue(SAVED_OPTIONS[i], null);
         if (saved != null) { options.getMenuItem(SAVED_OPTIONS[i]).setSelected(Boolean.valueOf(saved.toString())); }
      }
      if (options.getMenuItem("Options_IncludeDebugMessagesInJobLog").isSelected() && m_connectionManager.isConnected())
      {
         try
         {
            DBU_Tools.callCLCommand(DBS_OptionsMenuActions.START_DEBUG, getEnvironment());
         }
         catch (Exception e)
         {
            DBU_Tools.trace("Error starting debug mode", e);
         }
      }
      new DBS_FileMenuActions(m_pm.getMenuManager("FileMenu")).updateFilesInMenu(null);
   }

   /** Closes every result tab but the messages tab, and their statements. */
   public void closeAllResultTabs(JTabbedPane tabs)
   {
      for (int i = tabs.getTabCount() - 1; i > 0; --i)
      {
         Statement stmt = (Statement) m_resultTabStatements.remove(tabs.getComponentAt(i));
         tabs.removeTabAt(i);
         try
         {
            if (stmt != null) { stmt.close(); }
         }
         catch (Exception e)
         {
            DBU_Tools.trace("Error closing a result statement", e);
         }
      }
   }

   public void registerResultTab(SQLResultSetTablePane pane, Statement stmt) { m_resultTabStatements.put(pane, stmt); }

   public Statement getResultTabStatement(SQLResultSetTablePane pane) { return (Statement) m_resultTabStatements.get(pane); }

   public void unregisterResultTabStatement(SQLResultSetTablePane pane) { m_resultTabStatements.remove(pane); }

   public void registerSeparateResultsWindow(JFrame frame) { m_separateResultsWindows.add(frame); }

   public void unregisterSeparateResultsWindow(Frame frame) { m_separateResultsWindows.remove(frame); }

   /** Closes the window: its result windows, its connection and the window itself. */
   void closeWindow()
   {
      Frame[] frames = (Frame[]) m_separateResultsWindows.toArray(new Frame[0]);
      for (int i = 0; i < frames.length; ++i) { frames[i].dispose(); }
      if (m_connectionManager.isConnected()) { getEnvironment().close(); }
      m_beans.remove(m_pm);
      m_pm.dispose();
   }

   public JComponent getLastFocusedComponent() { return m_lastFocusedComponent; }

   public void setLastFocusedComponent(JComponent component) { m_lastFocusedComponent = component; }

   public void setFont(Font font) { m_font = font; }

   /** Shows a result grid in the user's font. */
   public void setResultGridFont(JTable table)
   {
      table.setFont(m_font);
      table.setRowHeight(table.getFontMetrics(m_font).getHeight());
   }

   public OpNavUserTaskManager getUserTaskManager() { return new OpNavUserTaskManager(m_pm.getWindow()); }

   /** Prompts a command.
    * @return the new command, or null when the prompt was cancelled */
   public String showCommandPrompter(String command, DBU_Environment environment)
   {
      return CommandPrompter.prompt(m_pm.getWindow(), command);
   }

   /** Shows the statement builder on a statement.
    * @return whether it could be shown */
   public boolean showSQLAssist(String statement, DBU_Environment environment)
   {
      m_sqlAssist = new SQLAssist();
      return m_sqlAssist.show(m_pm.getWindow(), statement);
   }

   public boolean userCanceledSQLAssist() { return m_sqlAssist.isCancelled(); }

   public SQLAssist getSQLAssist() { return m_sqlAssist; }

   public Statement getGlobalSQLStatementBeingExecuted() { return m_globalSQLStatementBeingExecuted; }

   public void setGlobalSQLStatementBeingExecuted(Statement stmt) { m_globalSQLStatementBeingExecuted = stmt; }

   public DBS_RunObject getGlobalRunningObject() { return m_globalRunningObject; }

   public void setGlobalRunningObject(DBS_RunObject runObject) { m_globalRunningObject = runObject; }

   public boolean isExplainWhileRunningSetupInProgress() { return m_explainWhileRunningSetupInProgress; }

   public void setExplainWhileRunningSetupInProgress(boolean inProgress) { m_explainWhileRunningSetupInProgress = inProgress; }

   public Object getExplainWhileRunningSetupSyncObject() { return m_explainWhileRunningSetupSyncObject; }

   public boolean getGlobalStopNow() { return m_globalStopNow; }

   public void setGlobalStopNow(boolean stopNow) { m_globalStopNow = stopNow; }

   public boolean getEnableResultsForSaving() { return m_enableResultsForSaving; }

   public void setEnableResultsForSaving(boolean enable) { m_enableResultsForSaving = enable; }

   public DBU_PerfMonitorDetailed getPerformanceMonitor() { return m_performanceMonitor; }

   public void setPerformanceMonitor(DBU_PerfMonitorDetailed monitor) { m_performanceMonitor = monitor; }

   public String[] getLastKnownExplainableQueryInfo() { return m_lastKnownExplainableQueryInfo; }

   public void setLastKnownExplainableQueryInfo(String[] info) { m_lastKnownExplainableQueryInfo = info; }

   public boolean getControlsDisabled() { return m_controlsDisabled; }

   public void setControlsDisabled(boolean disabled) { m_controlsDisabled = disabled; }

   public void setDoClickCancelled(boolean cancelled) { m_doClickCancelled = cancelled; }

   public boolean isDoClickCancelled() { return m_doClickCancelled; }

   public void setCaller(String caller) { m_caller = caller; }

   /** Whether the window runs stand alone rather than inside the hosting console. */
   public boolean isStandalone() { return !m_caller.equals("opnav"); }

   public void setIsInitialStandAloneSession(boolean initial) { m_initialStandAloneSession = initial; }

   public boolean isInitialStandAloneSession() { return m_initialStandAloneSession; }
}
