/* Stand-in for the host system's command prompter: a dialog to edit one command. */
package com.ibm.as400.opnav;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Prompts a host command in a modal dialog. */
public class CommandPrompter
{
   /** Shows the modal dialog.
    * @param parent the parent component (may be null)
    * @param command the command to start with
    * @return the edited command, or null when cancelled */
   public static String prompt(Component parent, String command)
   {
      String[] result = new String[1];
      JDialog d = new JDialog(JOptionPane.getFrameForComponent(parent), "Prompt command", true);
      d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      JTextField text = new JTextField(command.trim(), 60);
      text.setName("CommandText");
      JButton ok = new JButton("OK");
      ok.setName("OK");
      ok.addActionListener(e ->
      {
         result[0] = text.getText();
         d.dispose();
      });
      JButton cancel = new JButton("Cancel");
      cancel.setName("Cancel");
      cancel.addActionListener(e -> d.dispose());
      JPanel buttons = new JPanel();
      buttons.add(ok);
      buttons.add(cancel);
      d.add(text, BorderLayout.CENTER);
      d.add(buttons, BorderLayout.SOUTH);
      d.pack();
      d.setLocationRelativeTo(parent);
      d.setVisible(true);
      return result[0];
   }
}
