/* Stand-in for the console's object name: a file in a system's integrated file system. */
package com.ibm.as400.opnav;

/** Names an object on a system by its path. */
public class ObjectName
{
   private String m_systemName;
   private String m_path;

   /** Names the object at path on system. */
   public ObjectName(String system, String path)
   {
      m_systemName = system;
      m_path = path;
   }

   /** The system name. */
   public String getSystemName()
   {
      return m_systemName;
   }

   /** The object's path. */
   public String getPath()
   {
      return m_path;
   }
}
