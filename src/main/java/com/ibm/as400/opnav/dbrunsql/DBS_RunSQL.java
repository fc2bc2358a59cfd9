package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.opnav.ObjectName;
import com.ibm.as400.opnav.TerminationManager;
import com.ibm.as400.opnav.UINeutralHelpers;
import com.ibm.as400.opnav.cci.Context;
import com.ibm.as400.opnav.dbutil.DBU_Environment;
import com.ibm.as400.opnav.dbutil.DBU_Message;
import com.ibm.as400.opnav.dbutil.DBU_StandaloneTerminationManager;
import com.ibm.as400.opnav.dbutil.DBU_Tools;
import com.ibm.as400.opnav.dbutil.dbujnicaller;
import com.ibm.as400.ui.framework.java.DataBean;
import com.ibm.as400.ui.framework.java.DisplayManagerException;
import com.ibm.as400.ui.framework.java.DynamicPanelManager;
import com.ibm.as400.ui.framework.java.MenuManager;
import com.ibm.as400.ui.framework.java.PanelManager;
import com.ibm.as400.ui.framework.java.SplitPaneManager;
import com.ibm.as400.ui.framework.java.TabbedPaneManager;
import com.ibm.registry.RegistryNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JWindow;

/** Main window for the Run SQL Scripts GUI.
 * It is either run stand alone or started from within iSeries Navigator;
 * the static m_caller member tells which.
 */
public class DBS_RunSQL extends JFrame {
   /** The caller.  If this is null or anything other than "opnav" the application is run
    * stand alone.  If this is "opnav" the application was started from within iSeries Navigator.  */
   public static String m_caller = null;

   /** The panel manager for the main panel */
   private DynamicPanelManager m_pm = null;

   /** The data bean for the "main" panel of DBS_RunSQL */
   private DBS_RunSQLDataBean m_dataBean = new DBS_RunSQLDataBean();

   /** The document currently targeted by this DBS_RunSQL */
   private DBS_Document m_Doc = null;

   /** The number of progress steps in the preparation of the RunSQL panel */
   private int progressSteps = 8;

   /** The progress bar shown on the splash screen */
   private JProgressBar m_progress = null;

   /** The DBS_RunSQL application splash screen */
   private JWindow m_splashDialog = null;

   /** Local listener for cancel events */
   private LocalCancelListener m_cancelListener = null;

   /** Class that listens for cancel events */
   class LocalCancelListener implements ActionListener
   {
      /**
       * Actions other than "CANCEL" are ignored.
       */
      public void actionPerformed(ActionEvent event)
      {
         //  If this is a cancel then exit through the File menu.
         if (event.getActionCommand().equals("CANCEL"))
         {

            // A stand alone session signals termination before exiting. When hosted by iSeries
            // Navigator, this step is skipped.
            if (m_caller == null || !m_caller.equals("opnav"))
               { DBU_StandaloneTerminationManager.notifyTermination();  }

            // Doing the click within the function, otherwise it presents the warning message.
            m_dataBean.setDoClickCancelled(true);

            // Clicking the File_Exit item runs the same exit path as the menu. The flag set just
            // before it lets the exit code tell that the click came from here.
            m_pm.getMenuManager("FileMenu").getMenuItem("File_Exit").doClick();

            // If the flag is still set after the click, the exit did not finish, and the listener
            // does not remove itself from the termination manager.
            if (m_dataBean.isDoClickCancelled())
            {
               // The exit did not complete; force an exception.
               throw new NullPointerException();
            }
            // Cleanup the terminate listener.
            TerminationManager.removeTerminationListener(m_cancelListener);
         }
      }
   }

   /** Creates a new window to run SQL Scripts
    * @param scriptLocation the initial location of the script file (may be null)
    * @param initialSystem the initial system (may be null)
    * @param initialProfile the initial profile (may be null)
    * @param initialCommand the initial command text, used if there is no script location (may be null)
    * @param initialCatalog not used here
    * @param initialplex not used here
    * @param initialPassword the initial password (may be null)
    * @param initialPort not used here
    * @param caller the caller.  If this is "opnav" the window was started from within
    * iSeries Navigator; otherwise a splash screen is shown while loading.
    * @param applet not used here
    * @param environment the environment (may be null) */
      public DBS_RunSQL(String scriptLocation,
                        String initialSystem,
                        String initialProfile,
                        String initialCommand,
                        String initialCatalog,
                        String initialplex,
                        String initialPassword,
                        String initialPort,
                        String caller,
                        String applet,
                        DBU_Environment environment)
   {
      try
      {
         // m_caller is static, so the most recently built window decides the caller for every
         // instance, including the checks in LocalCancelListener.
         m_caller = caller;

         // A null caller is stored as "" so the data bean never holds null. The caller is set on
         // the bean before isStandalone is asked below.
         m_dataBean.setCaller( (m_caller == null) ? "" : m_caller);

         if (environment == null)
         {
            environment = new DBU_Environment(new Context(null, null).getCciContext(),
                                              m_dataBean.isStandalone() ? 3 : 2 );
         }

      // Show a splash screen with a progress bar while creating the RunSQL form, unless
      // started from within iSeries Navigator.
         if ((m_caller == null) || (!m_caller.equals("opnav")))
         {
            m_dataBean.setIsInitialStandAloneSession(true);
            m_splashDialog = new JWindow();
            m_splashDialog.getContentPane().setLayout(new BorderLayout());
            Font splashFont = new Font("Dialog", Font.PLAIN, 20);
            JLabel label = new JLabel(environment.
                                      getString("LOADING_RUN_SQL_SCRIPTS"));
            label.setFont(splashFont);
            m_splashDialog.getContentPane().add("North", label);
            m_progress = new JProgressBar();
            m_progress.setStringPainted(true);
            m_progress.setFont(splashFont);
            // The maximum is progressSteps (8), which matches the eight advanceProgress calls made
            // in a stand alone start: two in the constructor and six in displayRunSQLPanel. If a
            // step is added, raise progressSteps as well. Calls beyond the maximum are ignored
            // rather than overflowing the bar.
            m_progress.setMaximum(progressSteps);
            m_progress.setValue(0);
            m_splashDialog.getContentPane().add("South", m_progress);
            m_splashDialog.pack();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int x = screenSize.width / 2;
            int y = screenSize.height / 2;
            int halfWidth = m_splashDialog.getSize().width / 2;
            int halfHeight = m_splashDialog.getSize().height / 2;
            // Centers the splash on the screen. For example, on a 1280x1024 screen a 400x60 splash
            // is placed at (640-200, 512-30) = (440, 482).
            m_splashDialog.setLocation(x - halfWidth, y - halfHeight);
            m_splashDialog.show();
         }

      // Connect to the initial DB first, before displaying the window.

         try
         {
            // A failed connection is only reported. The window still opens, and displayRunSQLPanel
            // then shows the "not established" message.
            m_dataBean.getConnectionManager().connectToDatabase(initialSystem, initialProfile,
               initialPassword);
         }
         catch (Exception x)
         {
            DBU_Message.sendErrorMessage(x, environment, null);
         }

         advanceProgress();

         if (scriptLocation != null)
         {
            m_Doc = new DBS_Document(m_dataBean, DBS_DocumentSource.create(scriptLocation, m_dataBean));

            // The document loads on its own thread, so the panel is built while the script is
            // still being read.
            new Thread(m_Doc).start();
         }
         else
         {
            // initialCommand is used only when there is no script location.
            if (initialCommand != null)
            {
               m_Doc = new DBS_Document(m_dataBean, initialCommand);

               new Thread(m_Doc).start();
            }
            else
            {
               m_Doc = new DBS_Document(m_dataBean);
            }
         }

         advanceProgress();

         displayRunSQLPanel(m_Doc, m_dataBean.getConnectionManager().getEnvironment());
      }
      catch (Exception x)
      {
         DBU_Tools.trace("Error starting Run SQL Scripts", x);
         // Tells the main program to exit. The splash is disposed so it does not stay on screen
         // after the failure.
         DBS_RunSQLMain.m_exitMain = true;
         if (m_splashDialog != null)
         {
            m_splashDialog.dispose();
         }
         return;
      }
   }

   public DBS_RunSQL(ObjectName objName, DBU_Environment environment)
   {
      try
      {
         // Marking the caller as "opnav" means no splash is shown and a cancel does not notify the
         // stand alone termination manager.
         m_caller = "opnav"; // Indicate DBS_RunSQL started from within iSeries Navigator.

         String initialSystem = objName.getSystemName();
         String initialDoc = null;

         if (environment == null)
         {
            environment = new DBU_Environment(new Context(null, null).getCciContext(),
				    2 );
         }

         // Connect to the initial DB first, before displaying the window.
         try
         {
            m_dataBean.getConnectionManager().connectToDatabase(initialSystem, null, null);
         }
         catch (Exception x)
         {
            DBU_Message.sendErrorMessage(x, environment, null);
         }

         initialDoc = "file://" + initialSystem
                    + UINeutralHelpers.buildIFSPath(objName);

         if (initialDoc != null)
         {
            m_Doc = new DBS_Document(m_dataBean, DBS_DocumentSource.create(initialDoc, m_dataBean));

            new Thread(m_Doc).start();
         }
         else
         {
            m_Doc = new DBS_Document(m_dataBean);
         }

         displayRunSQLPanel(m_Doc, m_dataBean.getConnectionManager().getEnvironment());

      }
      catch (Exception x)
      {
         DBU_Tools.trace("Error starting Run SQL Scripts from an IFS file.", x);
      }
   }

   public DBS_RunSQL(DBU_Environment environment)
   {
      // Null command and caption give an empty document whose title is left unchanged.
      this(environment, null, null);
   }

   /** Starts DBS_RunSQL with a specific set of preformatted text
    * in the input area.
    * @param initialCommand initial command to display (may be null)
    * @param caption title to use for the document.  If this is null, the
    * document's title is not changed.  */
   public DBS_RunSQL(DBU_Environment environment, String initialCommand, String caption)
   {
      m_caller = "opnav"; // Indicate DBS_RunSQL started from within iSeries Navigator.

      try
      {
         // Reuses the connection described by the environment passed in, instead of opening a new
         // connection from system and profile.
         m_dataBean.getConnectionManager().connectToSame(environment, null);
      }
      catch (Exception x)
      {
         DBU_Message.sendErrorMessage(x, environment, null);
      }

      if (initialCommand != null)
      {
         m_Doc = new DBS_Document(m_dataBean, initialCommand);
         new Thread(m_Doc).start();
      }
      else
      {
         m_Doc = new DBS_Document(m_dataBean);
      }

      // The caption is applied after the document exists but before the panel reads its title.
      if (caption != null) { m_Doc.setTitle(caption); }

      displayRunSQLPanel(m_Doc, m_dataBean.getConnectionManager().getEnvironment());
   }

   /** Display the main panel, supplying delegate managers, listeners and menu options.
    * @param doc the initial document
    * @param environment the environment of the connection
    */
   private void displayRunSQLPanel(DBS_Document doc, DBU_Environment environment)
   {
	   
	   Dimension panelSize = new Dimension();

	      String fontName = "none found";
	      int fontSize = 12;
	      
	      RegistryNode myNode = DBU_Environment.getOrCreateRegistryNode(environment.getCciContext(), "DataBase/Run SQL Scripts/Preferences");
	      
	      // Window size and font come from the saved preferences, with defaults of 800x600 and
	      // size 12.
	      panelSize.width = myNode.getIntValue("RunSQLWidth", 800);
	      panelSize.height = myNode.getIntValue("RunSQLHeight", 600);
	      // default font first
	      fontName = (String)myNode.getObjectValue("Font", "none found");
	            
	      // "none found" is the default passed above, so it means no font was saved.
	      if (fontName.equals("none found"))
	      {
	           // No saved font; ask the native side for one.
	           dbujnicaller fontInfo = new dbujnicaller();
	           fontInfo.CQuickviewOrOpenCall("", "", "", "", 98);
	           fontName = (String)fontInfo.m_vJNIReturnsContainer.elementAt(0);
	      }
	      
	      fontSize = myNode.getIntValue("FontSize",12);

      try
      {
         m_pm = new DynamicPanelManager("com.ibm.as400.opnav.dbrunsql.DBS",
                                        "MainPanel",
                                        new DataBean[] {m_dataBean},
                                        panelSize);
      }
      catch (DisplayManagerException e)
      {
         // There is no parent window yet, so the message is shown without one.
         e.displayUserMessage(null);

         // The panel could not be created; a stand alone session exits.
         if (m_dataBean.isInitialStandAloneSession())
         {
            // Only a stand alone session asks main to exit. A window hosted by iSeries Navigator
            // just returns, leaving m_pm unusable and no cancel listener registered.
            DBS_RunSQLMain.m_exitMain = true;
         }

         return;  // we don't want to run the stuff below.
      }

      advanceProgress();

      // Closing the window must not end the JVM, because the window may be hosted by iSeries
      // Navigator.
      m_pm.setExitOnClose(false);

      // Delegate manager for screen halves separated by splitter
      SplitPaneManager splitPanePm =
         (SplitPaneManager)m_pm.getDelegateManager("InputOutputSplitPane");
      // Get the input area panel manager
      PanelManager inputPm =
         (PanelManager)splitPanePm.getDelegateManager("InputArea");

      // Add a caret listener and a focus listener to the input text area.
      JTextArea inputTextArea =
         (JTextArea)inputPm.getComponent("InputTextArea");
      DBS_CaretListener inputCL = new DBS_CaretListener(m_pm, inputTextArea);
      inputTextArea.getCaret().addChangeListener(inputCL);
      inputTextArea.addFocusListener(inputCL);

      // Get the panel manager for the output area.
      PanelManager outputPm =
         (PanelManager)splitPanePm.getDelegateManager("OutputArea");

      // From this panel manager, retrieve the tabbed pane manager that controls
      // the output tabs.
      TabbedPaneManager tpm =
         (TabbedPaneManager)outputPm.getDelegateManager("OutputTabs");

      // From the tabbed pane manager get the messages text area.
      JTextArea outputTextArea = (JTextArea)tpm.getComponent("MessagesTab.MessagesTextArea");
      
      // Keeps the input area's current style but applies the saved font name and size. The same
      // font is shared by the data bean, both text areas and the output tabs.
      Font desiredFont = new Font(fontName, inputTextArea.getFont().getStyle(), fontSize);
      m_dataBean.setFont(desiredFont);
      inputTextArea.setFont(desiredFont);
      outputTextArea.setFont(desiredFont);
      tpm.getTabbedPane().setFont(desiredFont);
        
      // Add a caret listener and a focus listener to the messages text area and the tabs.
      DBS_CaretListener outputCL = new DBS_CaretListener(m_pm, outputTextArea);
      outputTextArea.getCaret().addChangeListener(outputCL);
      outputTextArea.addFocusListener(outputCL);
      tpm.getTabbedPane().addFocusListener(new DBS_CaretListener(m_pm, tpm.getTabbedPane()));

      advanceProgress();

      // Set up the input area for the active document
      m_dataBean.setPanelManager(m_pm);
      // The panel manager is set on the data bean before the document is bound to the input area.
      m_dataBean.setCurrentDocument(doc, inputTextArea);
      advanceProgress();

      // Mouse handling for the input text area
      inputTextArea.addMouseListener(new DBS_MouseAdapter(m_pm, "InputTextArea", m_dataBean));

      m_dataBean.setTitle(environment);

      m_dataBean.setDefaultMenuOptions();

      // Initialize file menu and options menu defaults.
      m_dataBean.setFileAndOptionsMenuDefaultInfo();
      
      // Add the document to the recent files list.
      if (!doc.isUntitledDocument() && doc.isExistingPCFile())
      {         
         DBU_Tools.trace("Adding " + doc.getDisplayName() + " to recent files list");
         DBS_FileMenuActions fileMenuActions = new DBS_FileMenuActions(m_pm.getMenuManager("FileMenu"));
         // The name is passed in the form the recent files list displays it.
         fileMenuActions.updateFilesInMenu(doc.getRecentFileDisplayName()); // use the name as the recent files list displays it
      }
      
      
      advanceProgress();

      // Add a menu listener to the monitor menu.
      MenuManager monitorMenuManager = m_pm.getMenuManager("MonitorMenu");
      monitorMenuManager.getMenu().addMenuListener(new DBS_MonitorMenuActions(monitorMenuManager));

      // The "Allow Save Results" option is added to the options menu.
      String allowSaveResultsText =
         DBU_Tools.preparePostMRIFreezeTextForDisplay("Allow Save Results", environment);

      String tooltip =
         DBU_Tools.preparePostMRIFreezeTextForDisplay("Indicate whether or not to display the Save Results action in the result pane context menu.  Results already open at the time of selecting the option will not be affected.  Results returned on stored procedure calls are also not affected.  Selecting this option requires the use of scrollable cursors, regardless of the JDBC settings.  Please be aware that enabling this option may significantly affect performance.", environment);

      MenuManager optionsMenuManager = m_pm.getMenuManager("OptionsMenu");

      JCheckBoxMenuItem allowSaveResultsOption = new JCheckBoxMenuItem(allowSaveResultsText);
      allowSaveResultsOption.setName("Options_EnableSaveResults");
      allowSaveResultsOption.setActionCommand("Options_EnableSaveResults");
      allowSaveResultsOption.setToolTipText(DBU_Tools.formatHintText(tooltip, 75, 10, environment));
      allowSaveResultsOption.setFont( (optionsMenuManager.getMenu()).getFont());
      allowSaveResultsOption.addActionListener(new DBS_OptionsMenuActions(optionsMenuManager));

     
      (optionsMenuManager.getMenu()).addSeparator();
      (optionsMenuManager.getMenu()).add(allowSaveResultsOption);


      // Cancel button action
      m_cancelListener = new LocalCancelListener();
      // The same listener handles both the panel's cancel and a termination request. Both arrive
      // as a "CANCEL" action.
      m_pm.addCancelListener(m_cancelListener);
      TerminationManager.addTerminationListener(m_cancelListener);

      advanceProgress();

      m_pm.setMinimumWindowSize(400, 500);

      boolean connected = m_dataBean.getConnectionManager().isConnected();
      advanceProgress();

      String theMsg = null;
      if (connected)
      {
         // The SQL flagger state is set only when a connection exists.
         DBS_OptionsMenuActions.setSQLFlaggerState(environment, m_dataBean, m_pm, true);

         // The order of these values must match the placeholders {0} to {3} in the
         // DATABASE_CONNECTION_ESTABLISHED text.
         String[] parms = {
                          environment.getDatabaseName(),
                          environment.getSystemName(),
                          DBU_Tools.upperFirstCharOnly(environment.getUserID()),
                          environment.getServerJob().getQualifiedJobName(0, false, true, true)};

         theMsg = MessageFormat.format(environment.getString("DATABASE_CONNECTION_ESTABLISHED"),
                                       parms);
      }
      else
      {
         theMsg = environment.getString("DATABASE_CONNECTION_NOT_ESTABLISHED");
      }

      // Show the connection status in the messages area.
      outputTextArea.append (theMsg + "\n\n");

      // The splash is removed only now, just before the main window appears, so the two are never
      // both hidden.
      if (m_splashDialog != null)
      {
         m_splashDialog.dispose();
      }

      m_pm.setVisible(true);
      // Focus is requested after the window is visible.
      m_pm.getWindow().requestFocus();
   }

   /** Advance the splash screen progress bar by one step, up to its maximum */
   private void advanceProgress()
   {
      if (m_progress != null)
      {
         // Values past the maximum are not set, so extra calls leave the bar full.
         int current = m_progress.getValue() + 1;

         if (current <= m_progress.getMaximum())
         {
            m_progress.setValue(current);
         }
      }
   }

   /** Gets the copyright
    * @return the copyright
    */
   public static String getCopyright()
   {
      return "Program number: 5761-XE1 (C)Copyright Acme Software 1999, 2007";
   }

}
