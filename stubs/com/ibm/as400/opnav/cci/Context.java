/* Stand-in for the console's component context: the context handed to environments and the registry. */
package com.ibm.as400.opnav.cci;

/** The context of a console component; the stand-in is its own context. */
public class Context
{
   /** Creates the context; both arguments are unused. */
   public Context(Object parent, Object data)
   {
   }

   /** The context object itself. */
   public Object getCciContext()
   {
      return this;
   }
}
