/* Stand-in for the database utilities' job: a server job's name, user and number. */
package com.ibm.as400.opnav.dbutil;

/** A job on the host. */
public class DBU_Job
{
   private String m_name;
   private String m_user;
   private String m_number;

   /** The job number/user/name. */
   public DBU_Job(String name, String user, String number)
   {
      m_name = name;
      m_user = user;
      m_number = number;
   }

   /** The job name. */
   public String getJobName()
   {
      return m_name;
   }

   /** The job user. */
   public String getJobUser()
   {
      return m_user;
   }

   /** The job number. */
   public String getJobNumber()
   {
      return m_number;
   }

   /** The qualified job name number/user/name; the stand-in has only this form. */
   public String getQualifiedJobName(int format, boolean quoted, boolean trimmed, boolean forDisplay)
   {
      return m_number + "/" + m_user + "/" + m_name;
   }
}
