/*
 * End-to-end tests of CALL statements run through a test window. Each test checks the messages
 * text or the result tabs: the return code, output parameters numbered by position, a decimal
 * comma, LOB values with their sizes, one tab per result set, unknown procedures, and comments
 * stripped from a selected call.
 */
package com.ibm.as400.opnav.dbrunsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import com.ibm.as400.access.AS400JDBCDataSource;
import com.ibm.as400.ui.framework.java.PanelManager;
import com.ibm.as400.vaccess.SQLResultSetTablePane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** CALL statements with parameters and result sets. */
class DBS_CallTest
{
   /**
    * JUnit Jupiter makes a new test instance for each test method, so every test starts its own
    * window, and close exits it.
    */
   DBS_TestWindow w = DBS_TestWindow.start();

   @AfterEach
   void close()
   {
      w.exit();
   }

   @Test
   void aCallReportsTheReturnCodeAndEachOutputParameter()
   {
      String out = w.run("Run_All", "CREATE SCHEMA LIB;\nCREATE PROCEDURE LIB.P(IN A INT, OUT B INT, INOUT C VARCHAR(9)) SET B = A * 2;\nCALL LIB.P(21, ?, 'x');");
      // Numbering is by position: the IN parameter #1 is not listed, B = 21 * 2 = 42 is #2, and
      // the INOUT 'x' is #3.
      assertTrue(out.contains("> CALL LIB.P(21, ?, 'x')\n\nReturn Code = 0\n\nOutput Parameter #2 = 42\nOutput Parameter #3 = x\n\n"), out);
   }

   @Test
   void nullAndDecimalCommaArgumentsAreBound()
   {
      // The test window exposes only its frame, so its panel manager is found by searching the
      // static bean map for the one whose window is that frame.
      Object pm = DBS_RunSQLDataBean.m_beans.keySet().stream().filter(k -> ((PanelManager) k).getWindow() == w.m_frame).findAny().get();
      // With a comma as decimal separator, "1,25" is read as the single value 1.25, giving B =
      // 2.50. The null call takes COALESCE's -1, shown as -1.00.
      DBS_RunSQLDataBean.getRunSQLDataBeanInstance((PanelManager) pm, false).getConnectionManager().getCurrentDataSource().setDecimalSeparator(",");
      String out = w.run("Run_All", "CREATE PROCEDURE D(IN A DECIMAL(5,2), OUT B DECIMAL(6,2)) SET B = COALESCE(A * 2, -1);\nCALL D(1,25 , ?);\nCALL D(null, ?);");
      assertTrue(out.contains("Output Parameter #2 = 2.50\n") && out.contains("Output Parameter #2 = -1.00\n"), out);
   }

   @Test
   void lobOutputParametersAreShownAndLongOnesTruncated()
   {
      String out = w.run("Run_All", "CREATE PROCEDURE L(OUT C CLOB(99K)) SET C = REPEAT('ab', 20000);\nCREATE PROCEDURE B(OUT B BLOB(9)) SET B = X'0102';\nCALL L(?);\nCALL B(?);");
      // The CLOB holds 40000 characters (40000 / 1024 = 39.06 KB). Only 32740 are shown, 16370
      // "ab" pairs (31.97 KB), before the next message. The BLOB is shown in hex.
      assertTrue(out.contains("Output Parameter #1 (31.97 KB / 39.06 KB CLOB) = " + "ab".repeat(16370) + "\n\nStatement") && out.contains("Output Parameter #1 = 0102\n"), out);
   }

   @Test
   void eachResultSetOfAProcedureOpensATab() throws Exception
   {
      // The procedure is created over a direct JDBC connection, so the window's run holds only the
      // CALL.
      try (Connection c = new AS400JDBCDataSource(w.m_system, "tester", "pw").getConnection())
      {
         c.createStatement().execute("CREATE PROCEDURE R() READS SQL DATA DYNAMIC RESULT SETS 2 BEGIN ATOMIC DECLARE C1 CURSOR WITH RETURN FOR VALUES 1;"
            + " DECLARE C2 CURSOR WITH RETURN FOR VALUES ('a'), ('b'); OPEN C1; OPEN C2; END");
      }
      w.run("Run_All", "CALL R();");
      // The messages tab plus one tab for each of the two result sets.
      assertEquals(3, w.tabs().getTabCount());
      // Row 1 of the second result set, in tab 2, is 'b'.
      assertEquals("b", DBS_RunSQLDataBean.getJTableFromResultGrid((SQLResultSetTablePane) w.tabs().getComponentAt(2)).getValueAt(1, 0));
   }

   @Test
   void anUnknownProcedureIsRunAsWritten()
   {
      // Clicking toggles the option; the second click turns it back.
      w.click("Options_CheckSQLPortability");
      // STRDBG makes the job log report each statement as it is processed. The output shows the
      // unknown CALL went to the server as written and failed with 42704.
      String out = w.run("Run_All", "cl: STRDBG;\nCALL NOPE('a');");
      w.click("Options_CheckSQLPortability");
      assertTrue(out.contains("Debug: processing statement CALL NOPE('a')\n") && out.contains("SQL State: 42704"), out);
   }

   @Test
   void aSelectedCallLosesItsCommentsAndItsLiteralArgumentsBecomeMarkers()
   {
      // Toggles smart statement selection away from its default, so Run Selected takes exactly the
      // selected text.
      w.click("Options_SmartStatementSelection");
      w.run("Run_All", "CREATE PROCEDURE T(IN A VARCHAR(9), IN B INT, OUT C VARCHAR(20), INOUT D INT) SET C = A || B || COALESCE(D, 5);");
      // After stripping: 'a''b' is a'b, the block comment hides 'x', 1, MOD(17, 10) is 7, and the
      // line comment hides , 'y'. So C = a'b || 7 || COALESCE(null, 5) = a'b75, and D comes back
      // null.
      w.setText("-- fill C\nCALL T('a''b' /* 'x', 1 */, MOD(17, 10) -- , 'y'\n, ?, null)");
      DBS_TestWindow.onEdt(() -> w.editor().selectAll());
      w.click("Run_Selected");
      // A click returns before the run ends, unlike w.run, so the test waits here.
      DBS_TestWindow.waitForRun();
      w.click("Options_SmartStatementSelection");
      assertTrue(w.messages().contains("Output Parameter #3 = a'b75\nOutput Parameter #4 = null\n"), w.messages());
   }
}
