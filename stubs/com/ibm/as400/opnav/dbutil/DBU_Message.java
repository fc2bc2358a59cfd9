/* Stand-in for the database utilities' message dialogs. */
package com.ibm.as400.opnav.dbutil;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Shows messages in modal dialogs over the given parent; the caller waits until the dialog is closed. */
public class DBU_Message
{
   /** Shows text; type is a JOptionPane message type (0 error, 1 information). */
   public static void sendMessageWithOkButton(String text, int type, DBU_Environment env, Component parent)
   {
      show(parent, text, type == JOptionPane.ERROR_MESSAGE ? "Error" : "Message", type);
   }

   /** Shows the error's message (SQL state and vendor code for SQL errors). */
   public static void sendErrorMessage(Throwable error, DBU_Environment env, Component parent)
   {
      show(parent, DBU_Tools.formatExceptionMessage(error, env), "Error", JOptionPane.ERROR_MESSAGE);
   }

   /** Shows text; the stand-in offers no job log button. */
   public static void sendMessageWithJoblogOkButtons(String text, DBU_Environment env, Component parent)
   {
      show(parent, text, "Message", JOptionPane.INFORMATION_MESSAGE);
   }

   private static void show(Component parent, String text, String title, int type)
   {
      Runnable dialog = () -> JOptionPane.showMessageDialog(parent, text, title, type);
      if (SwingUtilities.isEventDispatchThread())
      {
         dialog.run();
         return;
      }
      try
      {
         SwingUtilities.invokeAndWait(dialog);
      }
      catch (InterruptedException | InvocationTargetException e)
      {
         DBU_Tools.trace("Error showing a message", e);
      }
   }
}
