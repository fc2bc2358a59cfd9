/*
 * Exercises the File and Edit commands of the Run SQL Scripts window on real temporary files and
 * the system clipboard, and the popup menu on the editor. It also covers the two ways a hosting
 * console opens the window: with a host file that needs sign-on, and with an already connected
 * environment. File dialogs are answered through choose, which works directly on the JFileChooser
 * inside the dialog. The hosted windows are found by comparing the windows that were open before
 * and after they start.
 */
package com.ibm.as400.opnav.dbrunsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.as400.access.AS400JDBCDataSource;
import com.ibm.as400.opnav.ObjectName;
import com.ibm.as400.opnav.cci.Context;
import com.ibm.as400.opnav.dbutil.DBU_Environment;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The File and Edit menus, the context menu and the hosted starts. */
class DBS_FileEditTest
{
   DBS_TestWindow w = DBS_TestWindow.start();

   @AfterEach
   void close()
   {
      w.exit();
   }

   /** Answers the file chooser dialog with a file. */
   static void choose(String title, File file)
   {
      // The chooser is the first component of the dialog's content pane; selecting a file and
      // approving it on the event thread acts like the user pressing the approve button.
      JFileChooser chooser = (JFileChooser) ((JDialog) DBS_TestWindow.dialog(title)).getContentPane().getComponent(0);
      DBS_TestWindow.onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
      // Lets the window finish handling the approved file before the caller checks the result.
      DBS_TestWindow.idle();
   }

   static String clipboard() throws Exception
   {
      // Reads the clipboard as plain text; throws if the clipboard holds no string.
      return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
   }

   @Test
   void newOpenRecentSaveAndPrintWorkOnScriptFiles() throws Exception
   {
      File script = File.createTempFile("open", ".sql");
      Files.writeString(script.toPath(), "VALUES 1;\n");
      w.setText("VALUES 2;");
      w.click("ToolbarNew");
      // The editor holds unsaved text, so New asks whether to save it; answering No discards the
      // text.
      DBS_TestWindow.press(DBS_TestWindow.dialog("Run SQL Scripts"), "No");
      DBS_TestWindow.idle();
      assertEquals("", w.editor().getText());
      assertTrue(w.m_frame.getTitle().startsWith("Untitled - "));
      w.click("ToolbarOpen");
      // Opening the script puts it at the top of the recent files list.
      choose("Open", script);
      assertEquals("VALUES 1;\n", w.editor().getText());
      assertTrue(((JMenuItem) w.get("File_Recent1")).getText().endsWith(script.getPath()));
      w.setText("VALUES 3;");
      // The open script already has a file, so Save writes to that file without showing a dialog.
      w.click("ToolbarSave");
      assertEquals("VALUES 3;", Files.readString(script.toPath()));
      w.click("File_New");
      // The recent entry reopens the script and shows the text just saved.
      w.click("File_Recent1");
      assertEquals("VALUES 3;", w.editor().getText());
      w.click("File_New");
      w.setText("VALUES 4;");
      // An untitled script has no file, so File_Save asks for one; this name is the script's path
      // with a second ".sql" added.
      File saved = new File(script.getPath() + ".sql");
      w.click("File_Save");
      choose("Save", saved);
      assertEquals("VALUES 4;", Files.readString(saved.toPath()));
      assertTrue(w.m_frame.getTitle().startsWith(saved.getName()));
      w.click("ToolbarPrint");
      Dialog print = DBS_TestWindow.dialog("");
      // A "Print" dialog is cancelled; any other dialog that printing shows is closed with OK.
      DBS_TestWindow.press(print, print.getTitle().equals("Print") ? "Cancel" : "OK");
   }

   @Test
   void cutCopyAndPasteActOnTheFocusedSelection() throws Exception
   {
      w.setText("VALUES 1;");
      DBS_TestWindow.onEdt(() -> w.editor().requestFocusInWindow());
      DBS_TestWindow.waitFor(() -> w.editor().hasFocus());
      DBS_TestWindow.idle();
      // With focus in the editor but nothing selected, Copy is disabled.
      assertFalse(w.get("ToolbarCopy").isEnabled());
      // Offsets 0 to 6 select "VALUES", which Cut removes, leaving " 1;".
      DBS_TestWindow.onEdt(() -> w.editor().select(0, 6));
      assertTrue(w.get("Edit_Cut").isEnabled());
      w.click("ToolbarCut");
      assertEquals(" 1;", w.editor().getText());
      // Offset 3 is the end of " 1;", so Paste appends the cut text there.
      DBS_TestWindow.onEdt(() -> w.editor().setCaretPosition(3));
      w.click("ToolbarPaste");
      assertEquals(" 1;VALUES", w.editor().getText());
      DBS_TestWindow.onEdt(() -> w.messagesArea().requestFocusInWindow());
      DBS_TestWindow.waitFor(() -> w.messagesArea().hasFocus());
      // The first nine characters of the messages are "Connected"; Cut stays disabled there while
      // Copy still works.
      DBS_TestWindow.onEdt(() -> w.messagesArea().select(0, 9));
      assertFalse(w.get("Edit_Cut").isEnabled());
      w.click("ToolbarCopy");
      assertEquals("Connected", clipboard());
   }

   @Test
   void theEditorsContextMenuOffersTheEditActionsAndPrompt() throws Exception
   {
      w.setText("VALUES 1;");
      for (String item : new String[] { "Edit_Copy", "Edit_Prompt" })
      {
         // Each pass selects "VALUES" and sends a right-button press flagged as a popup trigger,
         // which opens the editor's context menu.
         DBS_TestWindow.onEdt(() -> {
            w.editor().select(0, 6);
            w.editor().dispatchEvent(new MouseEvent(w.editor(), MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
         });
         // The popup that has just opened is the first element of the menu selection path.
         JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
         DBS_TestWindow.press(menu, item);
      }
      // The Copy pass put "VALUES" on the clipboard, and the Prompt pass opened the statement
      // builder that is cancelled next.
      assertEquals("VALUES", clipboard());
      DBS_TestWindow.press(DBS_TestWindow.dialog("Statement builder"), "Cancel");
      DBS_TestWindow.waitForRun();
   }

   @Test
   void theHostingConsoleOpensAHostFileAndAConnectedEnvironment() throws Exception
   {
      // The file is placed under the host directory for system HOSTED, matching the path
      // /home/a.sql passed below.
      File file = new File(DBS_TestWindow.HOST_DIR, "HOSTED/ifs/home/a.sql");
      file.getParentFile().mkdirs();
      Files.writeString(file.toPath(), "VALUES 5;");
      List<Window> before = Arrays.asList(Window.getWindows());
      // Runs on its own thread because the sign-on dialog it shows must be answered from this test
      // thread.
      new Thread(() -> new DBS_RunSQL(new ObjectName("HOSTED", "/home/a.sql"), null)).start();
      Dialog signOn = DBS_TestWindow.dialog(DBS_TestWindow.text("SIGN_ON_TITLE"));
      DBS_TestWindow.onEdt(() -> ((JTextField) DBS_TestWindow.find(signOn, "SignOnUser")).setText("tester"));
      DBS_TestWindow.press(signOn, "OK");
      // newFrame picks out the frame that was not in the before list.
      DBS_TestWindow hosted = new DBS_TestWindow(DBS_TestWindow.newFrame(before), "HOSTED");
      DBS_TestWindow.waitFor(() -> hosted.editor().getText().equals("VALUES 5;"));
      assertTrue(hosted.messages().startsWith("Connected to relational database HOSTED"));
      hosted.exit();
      before = Arrays.asList(Window.getWindows());
      // This environment already carries a data source with user and password, so no sign-on is
      // answered here; the text and caption show up in the editor and the title.
      new DBS_RunSQL(new DBU_Environment(new Context(null, null).getCciContext(), new AS400JDBCDataSource("HOSTED", "tester", "pw"), true, false, null, 2), "VALUES 6", "Caption");
      DBS_TestWindow second = new DBS_TestWindow(DBS_TestWindow.newFrame(before), "HOSTED");
      DBS_TestWindow.waitFor(() -> second.editor().getText().equals("VALUES 6"));
      assertTrue(second.m_frame.getTitle().startsWith("Caption - HOSTED"));
      second.exit();
   }
}
