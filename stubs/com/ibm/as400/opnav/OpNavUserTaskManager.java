/* Stand-in for the console's user task manager: the component that a task belongs to. */
package com.ibm.as400.opnav;

import java.awt.Component;

/** Ties a task to the component it was started from. */
public class OpNavUserTaskManager
{
   private Component m_component;

   /** Ties tasks to the component. */
   public OpNavUserTaskManager(Component component)
   {
      m_component = component;
   }

   /** The component the tasks belong to. */
   public Component getComponent()
   {
      return m_component;
   }
}
