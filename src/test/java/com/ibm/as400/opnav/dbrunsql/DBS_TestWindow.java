package com.ibm.as400.opnav.dbrunsql;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Starts Run SQL Scripts windows the way a user does and reads them, for the tests. Each
 * window gets a system of its own, so each test has its own database. */
class DBS_TestWindow
{
   static final File HOST_DIR;

   /** A query that runs for a long time */
   static final String LONG_QUERY = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS A, INFORMATION_SCHEMA.COLUMNS B, INFORMATION_SCHEMA.COLUMNS C";
   static int s_systems = 0;

   static
   {
      try
      {
         HOST_DIR = Files.createTempDirectory("standin-host").toFile();
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);
      }
      System.setProperty("standin.host.dir", HOST_DIR.getPath());
      String root = "standin-test-" + System.nanoTime();
      System.setProperty("standin.registry.root", root);
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
         try { Preferences.userRoot().node(root).removeNode(); } catch (Exception e) { }
      }));
   }

   final JFrame m_frame;
   final String m_system;

   DBS_TestWindow(JFrame frame, String system)
   {
      m_frame = frame;
      m_system = system;
   }

   /** Starts DBS_RunSQLMain connected to a new system, with more arguments if given. */
   static DBS_TestWindow start(String... args)
   {
      String system = "SYS" + (++s_systems);
      String[] all = Arrays.copyOf(new String[] { "-system", system, "-user", "tester", "-password", "pw" }, 6 + args.length);
      System.arraycopy(args, 0, all, 6, args.length);
      return startWith(system, all);
   }

   /** Starts DBS_RunSQLMain with exactly these arguments. */
   static DBS_TestWindow startWith(String system, String... args)
   {
      List<Window> before = Arrays.asList(Window.getWindows());
      DBS_RunSQLMain.main(args);
      return new DBS_TestWindow(newFrame(before), system);
   }

   /** Waits for a main window that was not there before. */
   static JFrame newFrame(List<Window> before)
   {
      return waitFor(() -> {
         for (Window w : Window.getWindows())
         {
            if (!before.contains(w) && w.isShowing() && find(w, "InputTextArea") != null) { return (JFrame) w; }
         }
         return null;
      });
   }

   /** Polls until the supplier answers something, for at most 20 seconds. */
   static <T> T waitFor(Supplier<T> supplier)
   {
      for (int i = 0; i < 400; ++i)
      {
         T value = supplier.get();
         if (value != null && !Boolean.FALSE.equals(value)) { return value; }
         sleep(50);
      }
      throw new AssertionError("timed out");
   }

   static void sleep(long ms)
   {
      try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
   }

   /** Finds a component by name in a container and its menus. */
   static Component find(Component root, String name)
   {
      if (name.equals(root.getName())) { return root; }
      Component[] children = (root instanceof javax.swing.JMenu) ? ((javax.swing.JMenu) root).getMenuComponents()
         : (root instanceof Container) ? ((Container) root).getComponents() : new Component[0];
      for (Component child : children)
      {
         Component found = find(child, name);
         if (found != null) { return found; }
      }
      if (root instanceof JFrame && ((JFrame) root).getJMenuBar() != null) { return find(((JFrame) root).getJMenuBar(), name); }
      return null;
   }

   /** A text of the window's bundle. */
   static String text(String key)
   {
      return java.util.ResourceBundle.getBundle("com.ibm.as400.opnav.dbrunsql.DBS").getString(key);
   }

   Component get(String name) { return find(m_frame, name); }

   JTextArea editor() { return (JTextArea) get("InputTextArea"); }

   JTextArea messagesArea() { return (JTextArea) get("MessagesTextArea"); }

   String messages() { return messagesArea().getText(); }

   JTabbedPane tabs() { return (JTabbedPane) get("OutputTabs"); }

   boolean selected(String item) { return ((AbstractButton) get(item)).isSelected(); }

   /** Clicks a menu item or button by name without waiting for it (it may open a modal dialog). */
   void click(String name)
   {
      AbstractButton button = (AbstractButton) get(name);
      SwingUtilities.invokeLater(button::doClick);
      idle();
   }

   /** Puts a script into the editor. */
   void setText(String text)
   {
      onEdt(() -> { editor().setText(text); editor().setCaretPosition(0); });
   }

   /** Runs a script with a Run menu item and waits for the run to end. */
   String run(String item, String script)
   {
      setText(script);
      int before = messages().length();
      click(item);
      waitForRun();
      return messages().substring(before);
   }

   /** Waits until no statement thread runs. */
   static void waitForRun()
   {
      sleep(100);
      waitFor(() -> Thread.getAllStackTraces().keySet().stream()
         .noneMatch(t -> t.getName().equals("Run_SQL_Scripts_Statement_Thread")));
      idle();
   }

   /** Waits until the event queue has handled what is queued now. */
   static void idle()
   {
      onEdt(() -> { });
   }

   static void onEdt(Runnable r)
   {
      try { SwingUtilities.invokeAndWait(r); } catch (Exception e) { throw new RuntimeException(e); }
   }

   /** Waits for a modal dialog whose title contains the text. */
   static Dialog dialog(String title)
   {
      return waitFor(() -> {
         for (Window w : Window.getWindows())
         {
            if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().contains(title)) { return (Dialog) w; }
         }
         return null;
      });
   }

   /** Clicks the button with the given text or name in a window. */
   static void press(Container window, String button)
   {
      AbstractButton b = (AbstractButton) findButton(window, button);
      onEdt(b::doClick);
   }

   private static Component findButton(Component root, String text)
   {
      if (root instanceof AbstractButton && (text.equals(root.getName()) || text.equals(((AbstractButton) root).getText()))) { return root; }
      if (root instanceof Container)
      {
         for (Component child : ((Container) root).getComponents())
         {
            Component found = findButton(child, text);
            if (found != null) { return found; }
         }
      }
      return null;
   }

   /** Closes the window through File > Exit, leaving unsaved changes unsaved. */
   void exit()
   {
      boolean modified = ((DBS_Document) editor().getDocument()).isModified();
      click("File_Exit");
      if (modified)
      {
         press(waitFor(() -> Arrays.stream(m_frame.getOwnedWindows()).filter(x -> x instanceof Dialog && x.isShowing()).findFirst().orElse(null)), "No");
      }
   }
}
