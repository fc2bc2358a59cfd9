/* Stand-in for the host system's message queue: the special starting keys of a message list. */
package com.ibm.as400.access;

/** Message list positions. */
public class MessageQueue
{
   /** Starts a list at the newest message. */
   public static final byte[] NEWEST = {-1, -1, -1, -1};
   /** Starts a list before the oldest message. */
   public static final byte[] OLDEST = {0, 0, 0, 0};
}
