/* Stand-in for the host system's sign-on object: one signed-on system and user. */
package com.ibm.as400.access;

import java.io.File;

/** A host system that a user signed on to. */
public class AS400
{
   private String m_systemName;
   private String m_userId;

   /** Names the system and the user; the password is not kept. */
   public AS400(String system, String user, String password)
   {
      m_systemName = system;
      m_userId = user;
   }

   /** The system name as given at sign-on. */
   public String getSystemName()
   {
      return m_systemName;
   }

   /** The user profile name. */
   public String getUserId()
   {
      return m_userId;
   }

   /** The release of the system, V7R1M0. */
   public int getVRM()
   {
      return 0x070100;
   }

   /** The local file that holds the given path of the system's integrated file system. */
   public File getIFSFile(String path)
   {
      return new File(new File(StandInHost.systemFolder(m_systemName), "ifs"), path);
   }
}
