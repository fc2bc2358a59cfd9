/* Stand-in for the desktop panel framework: finds the parts of a built panel by name. */
package com.ibm.as400.ui.framework.java;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

/** Manages one panel: its named components, menus and the managers of nested panes. */
public class PanelManager
{
   /** The window that holds the panel */
   final Window m_window;

   /** Components by name; components inside a tab are named "Tab.Component" */
   final Map<String, Component> m_components = new HashMap<>();

   /** Managers of nested panels, split panes and tabbed panes, by name */
   final Map<String, Object> m_delegates = new HashMap<>();

   /** Menu managers by menu name */
   final Map<String, MenuManager> m_menus = new HashMap<>();

   /** Creates a manager for a panel shown in the given window. */
   PanelManager(Window window)
   {
      m_window = window;
   }

   /** @return the manager of the nested pane with the given name, or null */
   public Object getDelegateManager(String name)
   {
      return m_delegates.get(name);
   }

   /** @return the component with the given name, or null */
   public Component getComponent(String name)
   {
      return m_components.get(name);
   }

   /** @return the manager of the menu with the given name, or null */
   public MenuManager getMenuManager(String name)
   {
      return m_menus.get(name);
   }

   /** @return the window that holds the panel */
   public Window getWindow()
   {
      return m_window;
   }

   /** @return the tool bar button (a JButton) with the given name, or null */
   public Object getToolBarButton(String name)
   {
      return m_components.get(name);
   }

   /** Shows or removes the wait cursor on the window. */
   public void setWaitPending(boolean wait)
   {
      m_window.setCursor(Cursor.getPredefinedCursor(wait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
   }

   /** Disposes the window. */
   public void dispose()
   {
      m_window.dispose();
   }
}
