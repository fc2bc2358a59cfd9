/* Stand-in for the host system's visual access components: a grid showing a result set. */
package com.ibm.as400.vaccess;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** A panel with a table (named "ResultTable") that shows the rows of a result set. */
public class SQLResultSetTablePane extends JPanel
{
   /** The result set shown */
   private final ResultSet m_resultSet;

   /** The table showing the rows */
   private final JTable m_table = new JTable();

   /** Listeners told about errors while loading */
   private final List<ErrorListener> m_errorListeners = new ArrayList<>();

   /** Creates the pane; load() reads the rows.
    * @param resultSet the result set to show
    * @param loadResults not used by the stand-in */
   public SQLResultSetTablePane(ResultSet resultSet, boolean loadResults)
   {
      super(new BorderLayout());
      m_resultSet = resultSet;
      m_table.setName("ResultTable");
      add(new JScrollPane(m_table), BorderLayout.CENTER);
      // The pane's focus listeners hear when its table gets the focus.
      m_table.addFocusListener(new FocusAdapter()
      {
         public void focusGained(FocusEvent e)
         {
            for (FocusListener listener : getFocusListeners())
            {
               listener.focusGained(e);
            }
         }
      });
   }

   /** Adds a listener that is told about errors while loading. */
   public void addErrorListener(ErrorListener listener)
   {
      m_errorListeners.add(listener);
   }

   /** Reads the column labels and all rows of the result set into the table. */
   public void load()
   {
      try
      {
         ResultSetMetaData md = m_resultSet.getMetaData();
         int n = md.getColumnCount();
         DefaultTableModel model = new DefaultTableModel()
         {
            public boolean isCellEditable(int row, int column)
            {
               return false;
            }
         };
         for (int i = 1; i <= n; i++)
         {
            model.addColumn(md.getColumnLabel(i));
         }
         while (m_resultSet.next())
         {
            Object[] row = new Object[n];
            for (int i = 0; i < n; i++)
            {
               row[i] = m_resultSet.getObject(i + 1);
            }
            model.addRow(row);
         }
         m_table.setModel(model);
      }
      catch (SQLException e)
      {
         for (ErrorListener l : m_errorListeners)
         {
            l.errorOccurred(e);
         }
      }
   }

   /** @return the result set shown */
   public ResultSet getResultSet()
   {
      return m_resultSet;
   }
}
