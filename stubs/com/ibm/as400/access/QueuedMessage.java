/* Stand-in for the host system's queued message: a job log message with its key. */
package com.ibm.as400.access;

/** A message in a job log. */
public class QueuedMessage extends AS400Message
{
   private byte[] m_key;

   QueuedMessage(String id, String text, byte[] key)
   {
      super(id, text);
      m_key = key;
   }

   /** The key of the message in its log; keys grow with time. */
   public byte[] getKey()
   {
      return m_key;
   }
}
