/*
 * Runs scripts through the Run menu and checks the messages text, the result tabs and the editor
 * selection afterwards. Options are saved and restored at the next start, as DBS_StartTest shows,
 * so tests that flip an option click it again at the end to keep later starts on the defaults.
 * LONG_QUERY gives a statement that runs long enough to be stopped or cancelled while it is
 * running.
 */
package com.ibm.as400.opnav.dbrunsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.as400.opnav.dbutil.DBU_Environment;

import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Running statements: Run All, Run From Selected, Run Selected, errors, stop and cancel. */
class DBS_RunTest
{
   DBS_TestWindow w = DBS_TestWindow.start();

   @AfterEach
   void close()
   {
      w.exit();
   }

   @Test
   void runAllRunsEveryStatementAndReportsRows()
   {
      // The UPDATE ends in a line comment, which the echo leaves out, and it updates both rows of
      // T1.
      String out = w.run("Run_All", "CREATE TABLE T1 (A INT);\nINSERT INTO T1 VALUES 1, 2;\nUPDATE T1 SET A = 3 -- all\n;");
      assertTrue(out.contains("> CREATE TABLE T1 (A INT)\n\n" + DBS_TestWindow.text("STATEMENT_RAN_SUCCESSFULLY")), out);
      assertTrue(out.contains("> INSERT INTO T1 VALUES 1, 2\n\n2 rows affected"), out);
      assertTrue(out.contains("> UPDATE T1 SET A = 3\n\n2 rows affected"), out);
   }

   @Test
   void aSelectOpensAResultTabThatTheNextRunReplaces()
   {
      // Two statements on one line are still split at the semicolon.
      w.run("Run_All", "CREATE TABLE T2 (A INT, B VARCHAR(5)); INSERT INTO T2 VALUES (1, 'x'), (2, 'y');");
      w.run("Run_All", "SELECT * FROM T2 ORDER BY A;");
      // Tab 0 plus one result tab.
      assertEquals(2, w.tabs().getTabCount());
      assertEquals("SELECT * FROM T2 ORDER BY A", w.tabs().getTitleAt(1));
      JTable table = DBS_RunSQLDataBean.getJTableFromResultGrid((com.ibm.as400.vaccess.SQLResultSetTablePane) w.tabs().getComponentAt(1));
      // Row 1, column 1 of the grid is 'y' because the rows are sorted by A.
      assertEquals("y", table.getValueAt(1, 1));
      w.run("Run_All", "CREATE TABLE T3 (A INT);\nVALUES 7;");
      // The CREATE gives no result, and the VALUES result replaces the earlier tab instead of
      // adding another.
      assertEquals(2, w.tabs().getTabCount());
      assertEquals("VALUES 7", w.tabs().getTitleAt(1));
   }

   @Test
   void resultsInASeparateWindowRememberItsSize()
   {
      // With this option on, the result opens in its own frame and no tab is added.
      w.click("Options_DisplayResultsInSeparateWindow");
      w.run("Run_All", "VALUES 5;");
      Frame results = DBS_TestWindow.waitFor(() -> {
         for (Frame f : Frame.getFrames()) { if (f.isShowing() && f.getTitle().startsWith("VALUES 5 - ")) { return f; } }
         return null;
      });
      assertEquals(1, w.tabs().getTabCount());
      // Closing the frame at 321 by 234 saves its width under SeparateResultsWidth.
      DBS_TestWindow.onEdt(() -> { results.setSize(321, 234); results.dispatchEvent(new WindowEvent(results, WindowEvent.WINDOW_CLOSING)); });
      assertEquals(321, DBU_Environment.getOrCreateRegistryNode(null, DBS_RunSQLDataBean.PREFERENCES_NODE)
         .getIntValue("SeparateResultsWidth", 0));
      w.click("Options_DisplayResultsInSeparateWindow");
   }

   @Test
   void runFromSelectedAndRunSelectedChooseTheirStatements()
   {
      w.setText("VALUES 1;\nVALUES 2;\nVALUES 3;");
      // Offset 13 is inside the second line, so Run Selected runs only "VALUES 2".
      DBS_TestWindow.onEdt(() -> w.editor().setCaretPosition(13));
      w.click("Run_Selected");
      DBS_TestWindow.waitForRun();
      assertTrue(w.messages().contains("> VALUES 2") && !w.messages().matches("(?s).*> VALUES [13].*"), w.messages());
      // Offsets 10 to 19 cover "VALUES 2;"; Run From Selected runs from there to the end, so the
      // messages now hold "VALUES 2" twice, followed by "VALUES 3".
      DBS_TestWindow.onEdt(() -> w.editor().select(10, 19));
      w.click("Run_FromSelected");
      DBS_TestWindow.waitForRun();
      assertTrue(w.messages().matches("(?s).*> VALUES 2.*> VALUES 2.*> VALUES 3.*") && !w.messages().contains("> VALUES 1"), w.messages());
      // Smart statement selection is on by default; with it off, the selected text from 0 to 8,
      // "VALUES 1", is run as written.
      w.click("Options_SmartStatementSelection");
      DBS_TestWindow.onEdt(() -> w.editor().select(0, 8));
      w.click("Run_Selected");
      DBS_TestWindow.waitForRun();
      assertTrue(w.messages().contains("> VALUES 1"), w.messages());
      w.click("Options_SmartStatementSelection");
   }

   @Test
   void anErrorStopsTheRunAndSelectsTheBadToken()
   {
      // FORM in place of FROM fails with syntax state 42601; Stop on error is on by default, so
      // the run ends there and the bad token is selected in the editor.
      String out = w.run("Run_All", "VALUES 1;\nSELECT * FORM X;\nVALUES 2;");
      assertTrue(out.contains("SQL State: 42601"), out);
      assertTrue(out.contains(DBS_TestWindow.text("PROCESSING_ENDED_DUE_TO_STATEMENT_ERROR")), out);
      assertFalse(out.contains("> VALUES 2"), out);
      assertEquals("FORM", w.editor().getSelectedText());
   }

   @Test
   void withoutStopOnErrorTheRunGoesOn()
   {
      // Stop on error is on by default, so this click turns it off, and the run goes on after
      // state 42704.
      w.click("Options_StopOnError");
      String out = w.run("Run_All", "SELECT * FROM NOSUCHTABLE;\nVALUES 2;");
      assertTrue(out.contains("SQL State: 42704"), out);
      assertTrue(out.contains("> VALUES 2"), out);
      w.click("Options_StopOnError");
   }

   @Test
   void ignoringState42704LetsAFailedDropGoOn()
   {
      // With this option on, state 42704 is still reported but does not stop the run, even though
      // Stop on error stays on.
      w.click("Options_IgnoreSQLState42704");
      String out = w.run("Run_All", "DROP TABLE NOSUCHTABLE;\nVALUES 2;");
      assertTrue(out.contains("SQL State: 42704") && out.contains("> VALUES 2"), out);
      w.click("Options_IgnoreSQLState42704");
   }

   @Test
   void stopAfterCurrentEndsTheRunAfterTheRunningStatement()
   {
      w.setText(DBS_TestWindow.LONG_QUERY + ";\nVALUES 2;");
      w.click("Run_All");
      // The run is under way once Stop After Current is enabled and Run All is disabled.
      DBS_TestWindow.waitFor(() -> w.get("Run_StopAfterCurrent").isEnabled() && !w.get("Run_All").isEnabled());
      w.click("Run_StopAfterCurrent");
      // The running statement is cancelled so that it ends; state 57014 shows the cancel, and the
      // statement after it is not run.
      w.click("Run_CancelRequest");
      DBS_TestWindow.waitForRun();
      assertTrue(w.messages().contains("SQL State: 57014"), w.messages());
      assertFalse(w.messages().contains("> VALUES 2"), w.messages());
      // Cancel is disabled again once no run is active.
      assertFalse(w.get("Run_CancelRequest").isEnabled());
   }

   @Test
   void deferredHistoryShowsTheMessagesAtTheEnd()
   {
      w.click("Options_DeferRunHistory");
      w.setText(DBS_TestWindow.LONG_QUERY + ";\nVALUES 2;");
      int before = w.messages().length();
      w.click("Run_All");
      DBS_TestWindow.waitFor(() -> w.get("Run_CancelRequest").isEnabled());
      // Gives the running statement time to write history; with history deferred, the messages
      // must not have grown.
      DBS_TestWindow.sleep(300);
      assertEquals(before, w.messages().length());
      w.click("Run_CancelRequest");
      DBS_TestWindow.waitForRun();
      // The history, including the cancel state, appears once the run has ended.
      assertTrue(w.messages().contains("57014"));
      w.click("Options_DeferRunHistory");
   }
}
