/* Stand-in for the desktop panel framework: manager of one menu of a panel. */
package com.ibm.as400.ui.framework.java;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** Manages one menu of a panel and finds its items by name. */
public class MenuManager
{
   /** The panel manager that owns the menu */
   private final PanelManager m_pm;

   /** The managed menu */
   private final JMenu m_menu;

   /** Creates the manager of a menu owned by the given panel manager. */
   MenuManager(PanelManager pm, JMenu menu)
   {
      m_pm = pm;
      m_menu = menu;
   }

   /** @return the managed menu */
   public JMenu getMenu()
   {
      return m_menu;
   }

   /** @return the item of this menu with the given name, or null */
   public JMenuItem getMenuItem(String name)
   {
      for (Component c : m_menu.getMenuComponents())
      {
         if (name.equals(c.getName()))
         {
            return (JMenuItem) c;
         }
      }
      return null;
   }

   /** @return the panel manager that owns the menu */
   public PanelManager getPanelManager()
   {
      return m_pm;
   }
}
