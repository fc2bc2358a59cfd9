/* Stand-in for the host system's job log: lists the messages of a server job's log. */
package com.ibm.as400.access;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** The log of one job; lists start at a message key. */
public class JobLog
{
   private StandInHost.ServerJob m_job;
   private byte[] m_startKey = MessageQueue.OLDEST;

   /** The log of the job number/user/name; throws IllegalArgumentException when there is no such job. */
   public JobLog(AS400 system, String name, String user, String number)
   {
      m_job = StandInHost.findJob(system.getSystemName(), number);
      if (m_job == null)
      {
         throw new IllegalArgumentException("Job " + number + "/" + user + "/" + name + " not found.");
      }
   }

   /** Sets where lists start: MessageQueue.NEWEST, MessageQueue.OLDEST or a message's key. */
   public void setStartingMessageKey(byte[] key)
   {
      m_startKey = key;
   }

   /**
    * Lists up to number messages, oldest first, from offset messages past the starting key.
    * NEWEST lies just after the newest message, OLDEST just before the oldest one, so
    * (NEWEST, -1, 1) gives the newest message and (key, 1, n) the messages after key.
    */
   public QueuedMessage[] getMessages(int offset, int number)
   {
      QueuedMessage[] all = m_job.messages();
      int pos = all.length;
      if (!Arrays.equals(m_startKey, MessageQueue.NEWEST))
      {
         int key = ByteBuffer.wrap(m_startKey).getInt();
         for (pos = -1; pos + 1 < all.length && ByteBuffer.wrap(all[pos + 1].getKey()).getInt() <= key; pos++)
         {
         }
      }
      int from = Math.max(0, pos + offset);
      return Arrays.copyOfRange(all, Math.min(from, all.length), Math.min(all.length, from + number));
   }

   /** The number of messages in the log. */
   public int getLength()
   {
      return m_job.messages().length;
   }

   /** Ends the list; nothing is held. */
   public void close()
   {
   }
}
