/*
 * Routes Edit menu commands: Prompt goes to a new DBS_RunObject, while Cut, Copy and Paste fire
 * Swing's shared TransferHandler actions with the target component as the event source, so that
 * component's transfer handler does the clipboard work.
 */
package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.ui.framework.java.MenuManager;
import com.ibm.as400.ui.framework.java.PanelManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

/** The Edit menu: Cut and Paste act on the editor, Copy on the component that last had the
 * focus, Prompt prompts the statement at the caret.
 */
public class DBS_EditMenuActions implements ActionListener
{
   private PanelManager m_pm;

   public DBS_EditMenuActions(MenuManager menuManager)
   {
      m_pm = menuManager.getPanelManager();
   }

   public void actionPerformed(ActionEvent event)
   {
      String item = event.getActionCommand();
      DBS_RunSQLDataBean bean = DBS_RunSQLDataBean.getRunSQLDataBeanInstance(m_pm, false);
      if (item.equals("Edit_Prompt"))
      {
         new DBS_RunObject(m_pm, bean).promptSelected();
         return;
      }
      JComponent target = bean.getInputTextArea();
      // Paste is the fallback, so any command other than Prompt, Cut or Copy pastes into the
      // editor.
      Action action = TransferHandler.getPasteAction();
      if (item.equals("Edit_Cut")) { action = TransferHandler.getCutAction(); }
      else if (item.equals("Edit_Copy"))
      {
         action = TransferHandler.getCopyAction();
         // Copy uses the editor until some component has reported gaining focus.
         if (bean.getLastFocusedComponent() != null) { target = bean.getLastFocusedComponent(); }
      }
      action.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, (String) action.getValue(Action.NAME)));
   }
}
