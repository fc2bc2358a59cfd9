/* Stand-in for the host system's visual access components: listener for errors of a component. */
package com.ibm.as400.vaccess;

/** Is told about errors that a component meets. */
public interface ErrorListener
{
   /** Called when an error occurred. */
   void errorOccurred(Exception e);
}
