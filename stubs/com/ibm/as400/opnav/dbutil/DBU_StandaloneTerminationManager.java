/* Stand-in for the database utilities' stand-alone termination manager: notes that the stand-alone session ends. */
package com.ibm.as400.opnav.dbutil;

/** Knows whether the stand-alone session was told to end. */
public class DBU_StandaloneTerminationManager
{
   private static volatile boolean s_terminationNotified;

   /** Records that the stand-alone session is ending; listeners are not called and the JVM keeps running. */
   public static void notifyTermination()
   {
      s_terminationNotified = true;
   }

   /** Whether notifyTermination was called. */
   public static boolean isTerminationNotified()
   {
      return s_terminationNotified;
   }
}
