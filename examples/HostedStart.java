import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JDBCDataSource;
import com.ibm.as400.opnav.ObjectName;
import com.ibm.as400.opnav.cci.Context;
import com.ibm.as400.opnav.dbrunsql.DBS_RunSQL;
import com.ibm.as400.opnav.dbutil.DBU_Environment;

import java.io.File;
import java.nio.file.Files;

/** Does the hosting console's part in starting Run SQL Scripts: it opens a script file that
 * lies in a system's integrated file system, and a statement on a connection it already has.
 * Usage: HostedStart [system [user [password]]]
 */
public class HostedStart
{
   public static void main(String[] args) throws Exception
   {
      String system = (args.length > 0) ? args[0] : "MYSYS";
      String user = (args.length > 1) ? args[1] : "alice";
      String password = (args.length > 2) ? args[2] : "secret";

      // A script in the system's file system; the console names no user, so a sign-on dialog asks
      File script = new AS400(system, null, null).getIFSFile("/home/hosted.sql");
      script.getParentFile().mkdirs();
      Files.writeString(script.toPath(), "VALUES CURRENT_DATE;\n");
      new DBS_RunSQL(new ObjectName(system, "/home/hosted.sql"), null);

      // A statement on the console's own connection
      DBU_Environment environment = new DBU_Environment(new Context(null, null).getCciContext(),
         new AS400JDBCDataSource(system, user, password), true, false, null, 2);
      new DBS_RunSQL(environment, "SELECT * FROM INFORMATION_SCHEMA.SCHEMATA", "Schemas of " + system);
   }
}
