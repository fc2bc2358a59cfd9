/*
 * Exercises the popup menus of a result grid and of its result tab: saving rows to a CSV file when
 * that option is on, copying selected cells, printing, and moving a result tab into a window of
 * its own. The contextMenu helper opens a popup with a right-button press, lists the texts of its
 * items and clicks one of them. This lets a test both check which items are offered and run one of
 * them.
 */
package com.ibm.as400.opnav.dbrunsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.Arrays;

import javax.print.PrintServiceLookup;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.as400.vaccess.SQLResultSetTablePane;

/** The result grid's context menu and result tabs moved into windows. */
class DBS_ResultGridTest
{
   DBS_TestWindow w = DBS_TestWindow.start();

   @AfterEach
   void close()
   {
      w.exit();
   }

   JTable table()
   {
      // Tab 1 holds the result grid of the last query.
      return DBS_RunSQLDataBean.getJTableFromResultGrid((SQLResultSetTablePane) w.tabs().getComponentAt(1));
   }

   static String contextMenu(Component c, int x, int y, String item)
   {
      // The press is flagged as a popup trigger, which makes the component show its context menu.
      DBS_TestWindow.onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, true, MouseEvent.BUTTON3)));
      JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
      String texts = "";
      for (Component child : menu.getComponents())
      {
         // Children that are not menu items, such as separators, count as an item with empty text.
         JMenuItem menuItem = child instanceof JMenuItem ? (JMenuItem) child : new JMenuItem();
         texts += menuItem.getText() + ";";
         // Clicks are queued on the event thread and run before the menu is hidden, since
         // invokeLater keeps its order; a null item only lists the texts.
         if (menuItem.getText().equals(item)) { SwingUtilities.invokeLater(menuItem::doClick); }
      }
      SwingUtilities.invokeLater(() -> menu.setVisible(false));
      DBS_TestWindow.idle();
      return texts;
   }

   @Test
   void saveResultsWritesEveryRowAsCsvWhenAllowed() throws Exception
   {
      String save = DBS_TestWindow.text("SAVE_RESULTS_MENU");
      w.run("Run_All", "CREATE TABLE T (A INT, B VARCHAR(9));\nINSERT INTO T VALUES (1, 'x'), (2, 'y,z');\nSELECT * FROM T ORDER BY A;");
      // Save Results is off by default, so the grid's menu does not offer it.
      assertFalse(contextMenu(table(), 5, 5, null).contains(save));
      w.click("Options_EnableSaveResults");
      // The query is run again so that a grid is built with the option on.
      w.run("Run_All", "SELECT * FROM T ORDER BY A;");
      contextMenu(table(), 5, 5, save);
      // The chooser may sit in any showing window, so each one is searched for the component named
      // SaveResultsChooser.
      JFileChooser chooser = DBS_TestWindow.waitFor(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
         .map(window -> (JFileChooser) DBS_TestWindow.find(window, "SaveResultsChooser")).filter(found -> found != null).findFirst().orElse(null));
      File file = File.createTempFile("results", ".csv");
      file.deleteOnExit();
      DBS_TestWindow.onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
      DBS_TestWindow.idle();
      // A header line of column names comes first, and the value "y,z" is quoted because it
      // contains a comma.
      assertEquals("A,B\n1,x\n2,\"y,z\"\n", Files.readString(file.toPath()));
      w.click("Options_EnableSaveResults");
   }

   @Test
   void copyCopiesTheSelectedCellsAndPrintAsksForAPrinter() throws Exception
   {
      w.run("Run_All", "VALUES (1, 'x'), (2, 'y');");
      DBS_TestWindow.onEdt(() -> table().setRowSelectionInterval(1, 1));
      contextMenu(table(), 5, 5, DBS_TestWindow.text("Edit_Copy"));
      // Copying row 1 gives its cells separated by a tab.
      assertEquals("2\ty", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
      contextMenu(table(), 5, 5, DBS_TestWindow.text("File_Print"));
      // With no print service, a message is shown instead of the print dialog.
      boolean noPrinter = PrintServiceLookup.lookupPrintServices(null, null).length == 0;
      DBS_TestWindow.press(DBS_TestWindow.dialog(noPrinter ? "Message" : "Print"), noPrinter ? "OK" : "Cancel");
   }

   @Test
   void aResultTabOpensInAWindowThatClosesItsStatement() throws Exception
   {
      w.run("Run_All", "VALUES 7;");
      SQLResultSetTablePane pane = (SQLResultSetTablePane) w.tabs().getComponentAt(1);
      Statement stmt = pane.getResultSet().getStatement();
      Rectangle tab = w.tabs().getBoundsAt(1);
      // A point two pixels inside the tab's bounds aims the press at the result tab.
      contextMenu(w.tabs(), tab.x + 2, tab.y + 2, DBS_TestWindow.text("OPEN_IN_NEW_WINDOW"));
      String title = "VALUES 7 - " + w.m_system + " (" + w.m_system + ")";
      Frame results = DBS_TestWindow.waitFor(() -> Arrays.stream(Frame.getFrames()).filter(frame -> frame.isShowing() && frame.getTitle().equals(title)).findFirst().orElse(null));
      assertEquals(1, w.tabs().getTabCount());
      // The grid itself moves into the new window, and its tab is removed.
      assertTrue(pane.getTopLevelAncestor() == results);
      DBS_TestWindow.onEdt(() -> { results.setSize(345, 210); results.dispatchEvent(new WindowEvent(results, WindowEvent.WINDOW_CLOSING)); });
      // Closing the window closes the result set's statement and saves the window's height of 210
      // in the preferences.
      assertTrue(stmt.isClosed());
      assertEquals(210, new com.ibm.registry.RegistryNode(DBS_RunSQLDataBean.PREFERENCES_NODE).getIntValue("SeparateResultsHeight", 0));
   }
}
