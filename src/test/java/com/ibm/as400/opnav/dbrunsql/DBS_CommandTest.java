/*
 * Tests of cl: host commands, syntax check, the job-log options and the static formatter of
 * command messages. Most tests run a script and match the messages text. Option clicks are paired
 * so each test leaves the option as it found it.
 */
package com.ibm.as400.opnav.dbrunsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.Arrays;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.opnav.dbutil.DBU_Environment;
import com.ibm.as400.vaccess.SQLResultSetTablePane;
import com.ibm.registry.RegistryNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Host commands, syntax check and the job log. */
class DBS_CommandTest
{
   static final String DEBUG = "Options_IncludeDebugMessagesInJobLog", PORTABILITY = "Options_CheckSQLPortability";

   DBS_TestWindow w = DBS_TestWindow.start();

   @AfterEach
   void close()
   {
      w.exit();
   }

   /**
    * Selects the whole text, runs a syntax check and returns only the messages added by it. Their
    * length is measured before the click.
    */
   String check(String script)
   {
      w.setText(script);
      DBS_TestWindow.onEdt(() -> w.editor().selectAll());
      int before = w.messages().length();
      w.click("Run_SyntaxCheck");
      DBS_TestWindow.waitForRun();
      return w.messages().substring(before);
   }

   @Test
   void aCommandListsItsMessagesAndAnUnknownOneFails()
   {
      // NOSUCHCMD fails, and with stop on error on by default, VALUES 2 is never run.
      String out = w.run("Run_All", "cl: CHGQRYA QRYTIMLMT(30);\nVALUES 1;\ncl: NOSUCHCMD;\nVALUES 2;");
      assertTrue(out.contains("> cl: CHGQRYA QRYTIMLMT(30)\n\nCPC4301: Query attributes changed.\n\n") && out.contains("> VALUES 1"), out);
      assertTrue(out.contains("CPD0030: Command NOSUCHCMD in library *LIBL not found.\n"), out);
      assertTrue(out.contains(DBS_TestWindow.text("PROCESSING_ENDED_DUE_TO_STATEMENT_ERROR")) && !out.contains("> VALUES 2"), out);
   }

   @Test
   void withDeferredHistoryACommandFailureIsAnError()
   {
      // With run history deferred, a command shows the generic success text instead of its message
      // list, and a failure shows a short error line.
      w.click("Options_DeferRunHistory");
      String out = w.run("Run_All", "cl: CHGQRYA QRYTIMLMT(30);\ncl: NOSUCHCMD;");
      w.click("Options_DeferRunHistory");
      assertTrue(out.contains("> cl: CHGQRYA QRYTIMLMT(30)\n\n" + DBS_TestWindow.text("STATEMENT_RAN_SUCCESSFULLY")), out);
      assertTrue(out.contains("> cl: NOSUCHCMD\n\nErrors occurred in command.\n\n" + DBS_TestWindow.text("PROCESSING_ENDED_DUE_TO_STATEMENT_ERROR")), out);
   }

   @Test
   void syntaxCheckOfAStatementOnlyPreparesIt()
   {
      w.run("Run_All", "CREATE TABLE T (A INT);");
      String out = check("INSERT INTO T VALUES 1;\nSELECT * FORM T;");
      assertTrue(out.contains("> INSERT INTO T VALUES 1\n\nSyntax check successful\n\n> SELECT * FORM T\n\nSQL State: 42601"), out);
      w.run("Run_All", "SELECT COUNT(*) FROM T;");
      // The syntax check only prepared the INSERT, so the table is still empty and COUNT is 0.
      assertEquals(0L, DBS_RunSQLDataBean.getJTableFromResultGrid((SQLResultSetTablePane) w.tabs().getComponentAt(1)).getValueAt(0, 0));
   }

   @Test
   void syntaxCheckOfACommandChecksItsShape()
   {
      // Turns stop on error off so all five commands are checked, not just those before the first
      // failure.
      w.click("Options_StopOnError");
      // A qualified name, nested parentheses and a ')' inside quotes pass. An unbalanced
      // parenthesis, a name starting with a digit, a value outside KEYWORD(value) and an unclosed
      // quote each fail.
      String out = check("cl: QSYS/NOSUCHCMD A(*NOMAX) B('a)b' (1));\ncl: CHGQRYA QRYTIMLMT(30;\ncl: 1ABC;\ncl: CHGQRYA QRYTIMLMT 30;\ncl: CHGQRYA X('30)");
      w.click("Options_StopOnError");
      assertTrue(out.contains("(1))\n\nSyntax check successful\n\n> cl: CHGQRYA QRYTIMLMT(30\n\nCPD0013: Parentheses not balanced.\nCPF0006: Errors occurred in command.\n"), out);
      assertTrue(out.contains("> cl: 1ABC\n\nCPD0013: Command name not valid.\n") && out.contains("30\n\nCPD0013: Parameter at position 10 is not in the form KEYWORD(value).\n"), out);
      assertTrue(out.endsWith("> cl: CHGQRYA X('30)\n\nCPD0013: Closing quote missing.\nCPF0006: Errors occurred in command.\n\n"), out);
   }

   @Test
   void portabilityListsTheJobLogMessagesOfEachStatement()
   {
      w.click(PORTABILITY);
      // STRDBG makes the job log carry a debug line for every later statement, which the
      // portability option then lists under that statement.
      String out = w.run("Run_All", "cl: STRDBG UPDPROD(*YES);\nVALUES 1;\nSELECT * FROM NOPE;");
      w.click(PORTABILITY);
      assertTrue(out.contains("> VALUES 1\n\nCPI4300: Debug: processing statement VALUES 1\n\n" + DBS_TestWindow.text("STATEMENT_RAN_SUCCESSFULLY")), out);
      assertTrue(out.contains("> SELECT * FROM NOPE\n\nCPI4300: Debug: processing statement SELECT * FROM NOPE\n\nSQL State: 42704"), out);
      // With the option off again, no job log messages are listed.
      assertFalse(w.run("Run_All", "VALUES 2;").contains("CPI4300"));
   }

   @Test
   void debugMessagesOptionStartsAndEndsDebugMode()
   {
      // A value that is not a boolean string. Boolean.valueOf reads "user" as false when the
      // preferences are restored, so the item stays unselected.
      RegistryNode node = DBU_Environment.getOrCreateRegistryNode(null, DBS_RunSQLDataBean.PREFERENCES_NODE);
      node.putObjectValue(DEBUG, "user");
      w.click(PORTABILITY);
      assertTrue(w.run("VisualExplain_RunAndExplain", "VALUES 42").contains("CPI4300: Debug: processing statement VALUES 42\n"));
      // Polls until a showing window named VisualExplainWindow appears, then disposes it on the
      // event thread.
      Window ve = DBS_TestWindow.waitFor(() -> Arrays.stream(Window.getWindows()).filter(x -> x.isShowing() && "VisualExplainWindow".equals(x.getName())).findAny().orElse(null));
      DBS_TestWindow.onEdt(ve::dispose);
      assertFalse(w.selected(DEBUG));
      // Running did not overwrite the stored preference.
      assertEquals("user", node.getObjectValue(DEBUG, null));
      // Selecting the option makes a plain run include the debug lines; deselecting it stops them.
      w.click(DEBUG);
      assertTrue(w.run("Run_All", "VALUES 1;").contains("CPI4300: Debug: processing statement VALUES 1\n"));
      w.click(DEBUG);
      assertFalse(w.run("Run_All", "VALUES 2;").contains("CPI4300"));
      w.click(PORTABILITY);
   }

   @Test
   void commandMessagesLeaveOutSQL0443AndStopAtTheCap()
   {
      // 101 messages; M1 is replaced by SQL0443, which the formatter leaves out.
      AS400Message[] m = new AS400Message[101];
      for (int i = 0; i < m.length; i++) { m[i] = new AS400Message(i == 1 ? "SQL0443" : "M" + i, "t" + i); }
      String all = DBS_RunObject.formatCLCommandMessages(m, false);
      // The list stops at the cap: M100 is shown only by its id and "...".
      assertTrue(all.startsWith("M0: t0\nM2: t2\n") && all.endsWith("M99: t99\nM100 ...\n\n"), all);
      // With true, the last message is dropped as well: of M0, SQL0443 and M2 only M0 remains, and
      // a lone M0 gives the empty string.
      assertEquals("M0: t0\n\n", DBS_RunObject.formatCLCommandMessages(Arrays.copyOf(m, 3), true));
      assertEquals("", DBS_RunObject.formatCLCommandMessages(Arrays.copyOf(m, 1), true));
   }
}
