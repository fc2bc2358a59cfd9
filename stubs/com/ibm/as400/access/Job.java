/* Stand-in for the host system's job object: a server job named by system, name, user and number. */
package com.ibm.as400.access;

/** A job on a host system. */
public class Job
{
   private AS400 m_system;
   private String m_name;
   private String m_user;
   private String m_number;

   /** Names the job number/user/name on the system. */
   public Job(AS400 system, String name, String user, String number)
   {
      m_system = system;
      m_name = name;
      m_user = user;
      m_number = number;
   }

   /** The job's log. */
   public JobLog getJobLog()
   {
      return new JobLog(m_system, m_name, m_user, m_number);
   }
}
