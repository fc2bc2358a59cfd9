/* Stand-in for the desktop panel framework: the error raised when a panel cannot be built. */
package com.ibm.as400.ui.framework.java;

import java.awt.Frame;

import javax.swing.JOptionPane;

/** A panel could not be built from its definition. */
public class DisplayManagerException extends Exception
{
   /** Creates the exception.
    * @param message what went wrong
    * @param cause the underlying error (may be null) */
   public DisplayManagerException(String message, Throwable cause)
   {
      super(message, cause);
   }

   /** Shows the message in an error dialog.
    * @param parent the parent frame (may be null) */
   public void displayUserMessage(Frame parent)
   {
      JOptionPane.showMessageDialog(parent, getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
   }
}
