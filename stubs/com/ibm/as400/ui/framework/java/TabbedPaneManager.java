/* Stand-in for the desktop panel framework: manager of a tabbed pane. */
package com.ibm.as400.ui.framework.java;

import java.awt.Window;

import javax.swing.JTabbedPane;

/** Manages a tabbed pane; getComponent finds a tab's component as "Tab.Component". */
public class TabbedPaneManager extends PanelManager
{
   /** The managed tabbed pane */
   private final JTabbedPane m_tabbedPane;

   /** Creates a manager for a tabbed pane shown in the given window. */
   TabbedPaneManager(Window window, JTabbedPane tabbedPane)
   {
      super(window);
      m_tabbedPane = tabbedPane;
   }

   /** @return the managed tabbed pane */
   public JTabbedPane getTabbedPane()
   {
      return m_tabbedPane;
   }
}
