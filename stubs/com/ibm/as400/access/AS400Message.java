/* Stand-in for the host system's message: a message id and its text. */
package com.ibm.as400.access;

/** A message that the host sent. */
public class AS400Message
{
   private String m_id;
   private String m_text;

   /** A message with the given id (e.g. CPF0006) and text. */
   public AS400Message(String id, String text)
   {
      m_id = id;
      m_text = text;
   }

   /** The message id. */
   public String getID()
   {
      return m_id;
   }

   /** The message text. */
   public String getText()
   {
      return m_text;
   }
}
