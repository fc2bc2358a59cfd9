package com.ibm.as400.opnav.dbrunsql;

/** Starts Run SQL Scripts stand alone.
 * Usage: DBS_RunSQLMain [-system S] [-user U] [-password P] [-command "SQL text"] [script path]
 */
public class DBS_RunSQLMain
{
   /** Set when the window could not be started; main then ends with a failure status */
   public static boolean m_exitMain = false;

   public static void main(String[] args)
   {
      String system = null, user = null, password = null, command = null, script = null;
      for (int i = 0; i < args.length; ++i)
      {
         if (args[i].equals("-system") && i + 1 < args.length) { system = args[++i]; }
         else if (args[i].equals("-user") && i + 1 < args.length) { user = args[++i]; }
         else if (args[i].equals("-password") && i + 1 < args.length) { password = args[++i]; }
         else if (args[i].equals("-command") && i + 1 < args.length) { command = args[++i]; }
         else { script = args[i]; }
      }
      new DBS_RunSQL(script, system, user, command, null, null, password, null, null, null, null);
      if (m_exitMain)
      {
         System.exit(1);
      }
   }
}
