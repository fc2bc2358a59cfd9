package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.ui.framework.java.PanelManager;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/** Follows the caret and the focus of a component of the window: the Cut and Copy actions
 * are enabled by its selection, and the component that last had the focus is the one that
 * Copy copies from.
 */
public class DBS_CaretListener implements ChangeListener, FocusListener
{
   private PanelManager m_pm;
   private JComponent m_component;

   public DBS_CaretListener(PanelManager pm, JComponent component)
   {
      m_pm = pm;
      m_component = component;
   }

   public void stateChanged(ChangeEvent e)
   {
      if (m_component.hasFocus()) { enableActions(); }
   }

   public void focusGained(FocusEvent e)
   {
      DBS_RunSQLDataBean bean = DBS_RunSQLDataBean.getRunSQLDataBeanInstance(m_pm, false);
      if (bean != null) { bean.setLastFocusedComponent(m_component); }
      enableActions();
   }

   public void focusLost(FocusEvent e) { }

   /** Enables Copy when the component has a selection, and Cut when it is the editor. */
   private void enableActions()
   {
      boolean selected = false, editable = false;
      if (m_component instanceof JTextComponent)
      {
         JTextComponent text = (JTextComponent) m_component;
         selected = text.getSelectionStart() != text.getSelectionEnd();
         editable = text.isEditable();
      }
      else if (m_component instanceof JTable)
      {
         selected = ((JTable) m_component).getSelectedRowCount() > 0;
      }
      m_pm.getMenuManager("EditMenu").getMenuItem("Edit_Copy").setEnabled(selected);
      m_pm.getMenuManager("EditMenu").getMenuItem("Edit_Cut").setEnabled(selected && editable);
      ((JButton) m_pm.getToolBarButton("ToolbarCopy")).setEnabled(selected);
      ((JButton) m_pm.getToolBarButton("ToolbarCut")).setEnabled(selected && editable);
   }
}
