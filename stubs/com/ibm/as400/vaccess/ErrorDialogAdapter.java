/* Stand-in for the host system's visual access components: shows errors in a dialog. */
package com.ibm.as400.vaccess;

import java.awt.Component;

import javax.swing.JOptionPane;

/** Shows each error in an error message dialog. */
public class ErrorDialogAdapter implements ErrorListener
{
   /** The parent of the dialogs */
   private final Component m_parent;

   /** @param parent the parent of the dialogs */
   public ErrorDialogAdapter(Component parent)
   {
      m_parent = parent;
   }

   /** Shows the error's message. */
   public void errorOccurred(Exception e)
   {
      JOptionPane.showMessageDialog(m_parent, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
   }
}
