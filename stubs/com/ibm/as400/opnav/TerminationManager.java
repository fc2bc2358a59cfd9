/* Stand-in for the console's termination manager: keeps the listeners told when the console ends. */
package com.ibm.as400.opnav;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners that the console sends a "CANCEL" action when it ends. */
public class TerminationManager
{
   private static final List<ActionListener> s_listeners = new CopyOnWriteArrayList<>();

   /** Adds a listener. */
   public static void addTerminationListener(ActionListener listener)
   {
      s_listeners.add(listener);
   }

   /** Removes a listener. */
   public static void removeTerminationListener(ActionListener listener)
   {
      s_listeners.remove(listener);
   }

   /** The listeners now registered. */
   public static ActionListener[] getTerminationListeners()
   {
      return s_listeners.toArray(new ActionListener[0]);
   }
}
