/*
 * Starts the Run SQL Scripts window in several ways: connected, with a bad user, with a script, or
 * with a command. It then checks what the window shows, how it closes and which options it keeps
 * for the next start. Each test starts and exits its own windows, and a second start in the same
 * test reads back what the first one saved.
 */
package com.ibm.as400.opnav.dbrunsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/** Starting the window stand alone, leaving it, and its options. */
class DBS_StartTest
{
   @Test
   void startConnectedShowsTheConnectionAndTheSystemInTheTitle()
   {
      DBS_TestWindow w = DBS_TestWindow.start();
      // The first message names the database and the system, then the job as six digits, QUSER and
      // QZDASOINIT.
      assertTrue(w.messages().matches("(?s)Connected to relational database " + w.m_system + " on " + w.m_system
         + " as Tester - \\d{6}/QUSER/QZDASOINIT.*"), w.messages());
      assertTrue(w.m_frame.getTitle().contains(w.m_system));
      w.exit();
   }

   @Test
   void startWithAnEmptyUserReportsTheErrorAndStillOpens()
   {
      List<Window> before = Arrays.asList(Window.getWindows());
      // main runs on its own thread so that this thread can answer the dialog shown for the empty
      // user.
      new Thread(() -> DBS_RunSQLMain.main(new String[] { "-system", "NOUSER", "-user", "" })).start();
      DBS_TestWindow.press(DBS_TestWindow.dialog(""), "OK");
      // The window still opens, and newFrame picks it out from the windows that were open before.
      DBS_TestWindow w = new DBS_TestWindow(DBS_TestWindow.newFrame(before), "NOUSER");
      assertTrue(w.messages().contains(DBS_TestWindow.text("DATABASE_CONNECTION_NOT_ESTABLISHED")), w.messages());
      w.exit();
   }

   @Test
   void startWithAScriptShowsItAndKeepsItInTheRecentFiles() throws Exception
   {
      File script = File.createTempFile("start", ".sql");
      Files.writeString(script.toPath(), "VALUES 1;\n");
      DBS_TestWindow w = DBS_TestWindow.start(script.getPath());
      DBS_TestWindow.waitFor(() -> w.editor().getText().equals("VALUES 1;\n"));
      assertTrue(w.m_frame.getTitle().startsWith(script.getName()));
      w.exit();
      // A new start lists the script first among the recent files, so the list is kept between
      // starts.
      DBS_TestWindow next = DBS_TestWindow.start();
      assertTrue(((JMenuItem) next.get("File_Recent1")).getText().endsWith(script.getPath()));
      next.exit();
   }

   @Test
   void startWithACommandPutsItInTheEditor()
   {
      DBS_TestWindow w = DBS_TestWindow.start("-command", "SELECT * FROM T");
      DBS_TestWindow.waitFor(() -> w.editor().getText().equals("SELECT * FROM T"));
      w.exit();
   }

   @Test
   void exitAsksToSaveChangesAndClosesTheWindow()
   {
      DBS_TestWindow w = DBS_TestWindow.start();
      // The edited text makes Exit ask to save; after No, a frame that is no longer displayable
      // shows the window was disposed.
      w.setText("VALUES 2");
      w.click("File_Exit");
      DBS_TestWindow.press(DBS_TestWindow.dialog("Run SQL Scripts"), "No");
      DBS_TestWindow.waitFor(() -> !w.m_frame.isDisplayable());
   }

   @Test
   void closeButtonClosesTheWindow()
   {
      DBS_TestWindow w = DBS_TestWindow.start();
      // A window-closing event acts like the title bar's close button; nothing was typed, so no
      // save question has to be answered.
      DBS_TestWindow.onEdt(() -> w.m_frame.dispatchEvent(new WindowEvent(w.m_frame, WindowEvent.WINDOW_CLOSING)));
      DBS_TestWindow.waitFor(() -> !w.m_frame.isDisplayable());
   }

   @Test
   void optionsHaveTheirDefaultsAndAreRestoredAtTheNextStart()
   {
      DBS_TestWindow w = DBS_TestWindow.start();
      for (String option : DBS_RunSQLDataBean.SAVED_OPTIONS)
      {
         // Of the saved options, only Stop on error and Smart statement selection are on by
         // default.
         assertEquals(option.endsWith("StopOnError") || option.endsWith("SmartStatementSelection"), w.selected(option), option);
      }
      // The Enable Save Results item must exist as well.
      assertNotNull(w.get("Options_EnableSaveResults"));
      w.click("Options_DeferRunHistory");
      w.exit();
      DBS_TestWindow next = DBS_TestWindow.start();
      // The option turned on before exit is on again at the next start; turning it off restores
      // the default for later tests.
      assertTrue(next.selected("Options_DeferRunHistory"));
      next.click("Options_DeferRunHistory");
      assertFalse(next.selected("Options_DeferRunHistory"));
      next.exit();
   }
}
