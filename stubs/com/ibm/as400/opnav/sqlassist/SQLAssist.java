/* Stand-in for the host system's SQL statement builder: a dialog to edit one statement. */
package com.ibm.as400.opnav.sqlassist;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Builds a statement: a modal dialog whose text starts as the given statement. */
public class SQLAssist
{
   /** The statement, edited when the user pressed OK */
   private String m_sql;

   /** Whether the user cancelled the dialog */
   private boolean m_cancelled;

   /** Shows the modal dialog.
    * @param parent the parent component (may be null)
    * @param sql the statement to start with
    * @return true once the dialog was shown */
   public boolean show(Component parent, String sql)
   {
      m_sql = sql;
      m_cancelled = true;
      JDialog d = new JDialog(JOptionPane.getFrameForComponent(parent), "Statement builder", true);
      d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      JTextArea text = new JTextArea(sql, 10, 60);
      text.setName("SQLAssistText");
      JButton ok = new JButton("OK");
      ok.setName("OK");
      ok.addActionListener(e ->
      {
         m_sql = text.getText();
         m_cancelled = false;
         d.dispose();
      });
      JButton cancel = new JButton("Cancel");
      cancel.setName("Cancel");
      cancel.addActionListener(e -> d.dispose());
      JPanel buttons = new JPanel();
      buttons.add(ok);
      buttons.add(cancel);
      d.add(new JScrollPane(text), BorderLayout.CENTER);
      d.add(buttons, BorderLayout.SOUTH);
      d.pack();
      d.setLocationRelativeTo(parent);
      d.setVisible(true);
      return true;
   }

   /** @return whether the user cancelled the dialog */
   public boolean isCancelled()
   {
      return m_cancelled;
   }

   /** @return this builder, which holds the statement model */
   public SQLAssist getSQLModel()
   {
      return this;
   }

   /** @return this builder, which holds the statement */
   public SQLAssist getSQLStatement()
   {
      return this;
   }

   /** @return the statement */
   public String getSQL()
   {
      return m_sql;
   }
}
