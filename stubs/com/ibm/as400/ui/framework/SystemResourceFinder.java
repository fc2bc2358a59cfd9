/* Stand-in for the desktop panel framework: finds images on the class path. */
package com.ibm.as400.ui.framework;

import javax.swing.ImageIcon;

/** Loads resources from the class path. */
public class SystemResourceFinder
{
   /** @return the image at the given class path location */
   public static ImageIcon getImageResource(String path)
   {
      return new ImageIcon(SystemResourceFinder.class.getClassLoader().getResource(path));
   }
}
