package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.ui.framework.java.PanelManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/** The context menu of the input area: the Edit menu's Cut, Copy, Paste and Prompt. */
public class DBS_MouseAdapter extends MouseAdapter
{
   /** The Edit menu items that the context menu offers */
   private static final String[] ITEMS = { "Edit_Cut", "Edit_Copy", "Edit_Paste", "Edit_Prompt" };

   private PanelManager m_pm;
   private String m_componentName;
   private DBS_RunSQLDataBean m_dataBean;

   public DBS_MouseAdapter(PanelManager pm, String componentName, DBS_RunSQLDataBean dataBean)
   {
      m_pm = pm;
      m_componentName = componentName;
      m_dataBean = dataBean;
   }

   public void mousePressed(MouseEvent e) { showContextMenu(e); }

   public void mouseReleased(MouseEvent e) { showContextMenu(e); }

   /** Shows the context menu; each of its items clicks the Edit menu item of the same name. */
   private void showContextMenu(MouseEvent e)
   {
      if (!e.isPopupTrigger() || m_dataBean.getControlsDisabled()) { return; }
      JPopupMenu menu = new JPopupMenu();
      menu.setName(m_componentName + "ContextMenu");
      for (int i = 0; i < ITEMS.length; ++i)
      {
         final JMenuItem editItem = m_pm.getMenuManager("EditMenu").getMenuItem(ITEMS[i]);
         JMenuItem item = new JMenuItem(editItem.getText());
         item.setName(ITEMS[i]);
         item.setEnabled(editItem.isEnabled());
         item.addActionListener(ae -> editItem.doClick());
         menu.add(item);
      }
      menu.show(e.getComponent(), e.getX(), e.getY());
   }
}
