/* Stand-in for the desktop panel framework: manager of a split pane and its two panels. */
package com.ibm.as400.ui.framework.java;

import java.awt.Window;

/** Manages a split pane; getDelegateManager gives the manager of each of its panels. */
public class SplitPaneManager extends PanelManager
{
   /** Creates a manager for a split pane shown in the given window. */
   SplitPaneManager(Window window)
   {
      super(window);
   }
}
