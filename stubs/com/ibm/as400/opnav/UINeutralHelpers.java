/* Stand-in for the console's helper functions: builds file system paths from object names. */
package com.ibm.as400.opnav;

/** Helpers for object names. */
public class UINeutralHelpers
{
   /** The object's integrated file system path, starting with "/". */
   public static String buildIFSPath(ObjectName name)
   {
      return name.getPath().startsWith("/") ? name.getPath() : "/" + name.getPath();
   }
}
