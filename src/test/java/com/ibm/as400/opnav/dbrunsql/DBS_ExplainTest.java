/*
 * Drives the Run SQL Scripts window through its Visual Explain actions and its SQL performance
 * monitor menu, then reads back what the explain window or the monitor statements window shows.
 * JUnit creates a new instance for each test, so each test gets a fresh window in w, and close
 * exits it afterwards. The window helper collects a window's text and then disposes it, so the
 * next lookup by name finds the window of the next explain and not an old one. The monitor helper
 * pulls the monitor's name out of that text so tests can query it or compare it.
 */
package com.ibm.as400.opnav.dbrunsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Visual Explain and SQL performance monitors. */
class DBS_ExplainTest
{
   /**
    * Component name of the window that Explain, Run and Explain, and Explain While Running open;
    * window looks it up by this name.
    */
   static final String EXPLAIN_WINDOW = "VisualExplainWindow";

   DBS_TestWindow w = DBS_TestWindow.start();

   @AfterEach
   void close()
   {
      w.exit();
   }

   static String window(String name)
   {
      // Takes the first showing window whose name equals the argument, found through
      // DBS_TestWindow.waitFor, so a window that has not appeared yet is retried rather than
      // missed.
      Window frame = DBS_TestWindow.waitFor(() -> Arrays.stream(Window.getWindows()).filter(window -> window.isShowing() && name.equals(window.getName())).findFirst().orElse(null));
      Component area = DBS_TestWindow.find(frame, "VisualExplainText");
      // The monitor statements window has no text area, so its text starts empty and holds only
      // table rows.
      String text = area != null ? ((JTextArea) area).getText() : "";
      JTable table = (JTable) DBS_TestWindow.find(frame, "MonitorStatementsTable");
      // Column 2 of each row holds the statement text, one per line; a single CALL row gives "CALL
      // P1()\n".
      for (int i = 0; table != null && i < table.getRowCount(); i++) { text += table.getValueAt(i, 2) + "\n"; }
      // Disposing on the event thread removes the window from the isShowing filter used by later
      // lookups.
      DBS_TestWindow.onEdt(frame::dispose);
      return text;
   }

   static String monitor(String explain)
   {
      // Keeps the first run of non-blank characters after "Monitor: ", so "...\nMonitor:
      // QTEMP.M1\nMonitor deleted" gives "QTEMP.M1"; text without that label does not match and
      // comes back unchanged.
      return explain.replaceAll("(?s).*Monitor: (\\S+).*", "$1");
   }

   static Object message(String title)
   {
      Dialog dialog = DBS_TestWindow.dialog(title);
      // The dialog's first content component is its JOptionPane, whose message is read before OK
      // closes the dialog.
      Object text = ((JOptionPane) ((JDialog) dialog).getContentPane().getComponent(0)).getMessage();
      DBS_TestWindow.press(dialog, "OK");
      return text;
   }

   String monitorMenu()
   {
      JMenu menu = (JMenu) w.get("MonitorMenu");
      // Selecting and then deselecting the menu fires its menu listeners, which lets the Start and
      // End items refresh their enabled state before they are read.
      DBS_TestWindow.onEdt(() -> { menu.setSelected(true); menu.setSelected(false); });
      // Gives "true false" when only Start is enabled and "false true" while a monitor is running.
      return w.get("Monitor_Start").isEnabled() + " " + w.get("Monitor_End").isEnabled();
   }

   @Test
   void explainFindsTheStatementInATemporaryMonitorWithoutRunningIt()
   {
      w.run("Run_All", "CREATE TABLE T (A INT);\nINSERT INTO T VALUES 1;");
      // Dividing by zero would fail if the statement ran, so an output that holds only the echoed
      // statement shows that Explain did not run it.
      String out = w.run("VisualExplain_Explain", "SELECT A / 0\n FROM T");
      String ve = window(EXPLAIN_WINDOW);
      // Explain alone keeps its temporary monitor in QUSRSYS and reports a 32-digit hexadecimal
      // join id.
      assertTrue(ve.matches("(?s)Action: EXPLAIN_ONLY\nStatement: SELECT A / 0\n FROM T\nJoin id \\(QQJFLD\\): [0-9A-F]{32}\nMonitor: QUSRSYS\\..*"), ve);
      assertEquals("> SELECT A / 0\n FROM T\n\n", out);
      // The first SELECT shows the table still works; querying the monitor then fails with state
      // 42704 because the temporary monitor no longer exists.
      assertTrue(w.run("Run_All", "SELECT * FROM T;\nSELECT * FROM " + monitor(ve)).matches("(?s)> SELECT \\* FROM T\n\n" + DBS_TestWindow.text("STATEMENT_RAN_SUCCESSFULLY") + ".*42704.*"));
   }

   @Test
   void runAndExplainRunsTheStatementAndExplainsIt()
   {
      assertTrue(w.run("VisualExplain_RunAndExplain", "VALUES 42").contains(DBS_TestWindow.text("STATEMENT_RAN_SUCCESSFULLY")));
      assertTrue(window(EXPLAIN_WINDOW).startsWith("Action: EXPLAIN\nStatement: VALUES 42\n"));
      assertEquals("VALUES 42", w.tabs().getTitleAt(1));
   }

   @Test
   void anExplainSharesTheUsersActiveMonitor()
   {
      assertEquals("true false", monitorMenu());
      w.click("Monitor_Start");
      assertEquals("false true", monitorMenu());
      w.run("VisualExplain_Explain", "VALUES 1");
      String ve = window(EXPLAIN_WINDOW);
      // While the user's own monitor is active, the explain reuses it and must not delete it, and
      // the next explain reports the same monitor name.
      assertFalse(ve.contains("Monitor deleted"), ve);
      w.run("VisualExplain_Explain", "VALUES 2");
      assertEquals(monitor(ve), monitor(window(EXPLAIN_WINDOW)));
      w.click("Monitor_End");
      assertEquals("true false", monitorMenu());
      w.run("VisualExplain_Explain", "VALUES 3");
      // Once the user's monitor has ended, the explain again uses a temporary monitor and deletes
      // it afterwards.
      assertTrue(window(EXPLAIN_WINDOW).endsWith("Monitor deleted"));
   }

   @Test
   void aSharedMonitorMatchesTheTextUpToAMarkerButNotAStatementFoundBefore()
   {
      w.click("Monitor_Start");
      w.run("VisualExplain_Explain", "VALUES 1");
      // Template for a hand-made monitor row with three placeholders: the join id in hex, the
      // month of a timestamp far beyond the current time, and the statement text.
      String insert = "INSERT INTO " + monitor(window(EXPLAIN_WINDOW)) + " (QQRID, QQJFLD, QQTIME, QQ1000) VALUES (1000, X'%s', '2999-%s-01 00:00:00', '%s');";
      // The stored text differs from the next statement in case, spacing and tabs, and ends in a
      // parameter marker where the statement has a literal, so the match must ignore these to find
      // join id 0A.
      w.run("Run_All", "CREATE TABLE T (A INT);\n" + String.format(insert, "0A", "01", "select  *  from\tt where a = ?"));
      w.run("VisualExplain_Explain", "SELECT * FROM T WHERE A = 5");
      assertTrue(window(EXPLAIN_WINDOW).contains("Join id (QQJFLD): 0A\n"));
      // A second row, later in time and for another statement, is added before the same statement
      // is explained again.
      w.run("Run_All", String.format(insert, "0B", "02", "VALUES 2"));
      w.setText("SELECT * FROM T WHERE A = 5");
      // Clicking instead of calling w.run leaves the test free to read the error dialog;
      // waitForRun then waits for the run to end after the dialog is dismissed.
      w.click("VisualExplain_Explain");
      // The row with join id 0A was already found by the earlier explain, so this time no row
      // matches and the explain fails with no data.
      assertEquals(DBS_TestWindow.text("VISUAL_EXPLAIN_FAILED_NO_DATA_FULL_OPEN"), message("Error"));
      DBS_TestWindow.waitForRun();
   }

   @Test
   void explainOfACallListsTheMonitorsStatements()
   {
      w.run("Run_All", "CREATE TABLE T (A INT);\nCREATE PROCEDURE P1() MODIFIES SQL DATA INSERT INTO T VALUES (1);");
      w.run("VisualExplain_Explain", "CALL P1()");
      // A CALL opens the monitor statements window instead of the explain window, and only the
      // CALL itself is listed.
      assertEquals("CALL P1()\n", window("MonitorStatementsWindow"));
   }

   @Test
   void explainWhileRunningExplainsTheRunningStatement()
   {
      // LONG_QUERY is joined with the one-row table ONE so that the statement keeps running while
      // it is explained.
      String query = DBS_TestWindow.LONG_QUERY + ", ONE";
      w.run("Run_All", "CREATE TABLE ONE (N INT);\nINSERT INTO ONE VALUES 1;");
      w.setText(query);
      w.click("VisualExplain_ExplainWhileRunning");
      String explained = "Action: EXPLAIN_WHILE_RUNNING\nStatement: " + query + "\n";
      // Explain While Running keeps its monitor in QTEMP.
      assertTrue(window(EXPLAIN_WINDOW).matches("(?s)" + java.util.regex.Pattern.quote(explained) + ".*Monitor: QTEMP\\..*"));
      w.click("Run_CancelRequest");
      DBS_TestWindow.waitForRun();
      w.click("Run_All");
      // Both buttons must be enabled, meaning the statement is running, before the explain can
      // attach to it.
      DBS_TestWindow.waitFor(() -> w.get("Run_CancelRequest").isEnabled() && w.get("VisualExplain_ExplainWhileRunning").isEnabled());
      w.click("VisualExplain_ExplainWhileRunning");
      assertTrue(window(EXPLAIN_WINDOW).startsWith(explained));
      w.click("Run_CancelRequest");
      DBS_TestWindow.waitForRun();
      w.setText("VALUES 1");
      w.click("VisualExplain_ExplainWhileRunning");
      // A statement that is not running when it is explained leaves nothing to find in the job, so
      // an error is shown.
      assertEquals(DBS_TestWindow.text("NO_SQL_FOUND_IN_CURRENT_JOB"), message("Error"));
      DBS_TestWindow.waitForRun();
   }

   @Test
   void explainWhileRunningOfACallExplainsItOnce()
   {
      // The procedure cross joins catalog views so that the CALL runs long enough to be explained
      // while it is running.
      w.run("Run_All", "CREATE PROCEDURE LP(OUT C INT) READS SQL DATA SET C = (SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS A,"
         + " INFORMATION_SCHEMA.COLUMNS B, INFORMATION_SCHEMA.SCHEMATA S, INFORMATION_SCHEMA.SCHEMATA S2, INFORMATION_SCHEMA.SCHEMATA S3);");
      w.setText("CALL LP(?)");
      w.click("VisualExplain_ExplainWhileRunning");
      assertTrue(window(EXPLAIN_WINDOW).startsWith("Action: EXPLAIN_WHILE_RUNNING\nStatement: CALL LP(?)\n"));
      DBS_TestWindow.waitForRun();
      // The call must still finish normally, with return code 0, after being explained.
      assertTrue(w.messages().contains("Return Code = 0"), w.messages());
   }

   @Test
   void aMonitorThatCannotStartStopsTheRun()
   {
      // The session is switched to a newly created user; the following assertions check that the
      // monitor then fails to start.
      w.run("Run_All", "CREATE USER GUEST PASSWORD '';\nSET SESSION AUTHORIZATION 'GUEST';");
      w.setText("VALUES 1");
      w.click("VisualExplain_RunAndExplain");
      assertEquals(DBS_TestWindow.text("MONITOR_START_FAILED"), message("Message"));
      DBS_TestWindow.waitForRun();
      // The run stops after echoing the statement, so no result follows and no result tab is
      // added.
      assertTrue(w.messages().endsWith("> VALUES 1\n\n"));
      assertEquals(1, w.tabs().getTabCount());
      w.click("Monitor_Start");
      // Starting a monitor by hand fails the same way, shown in an Error dialog, and the menu
      // keeps only Start enabled.
      assertEquals(DBS_TestWindow.text("MONITOR_START_FAILED"), message("Error"));
      assertEquals("true false", monitorMenu());
   }
}
