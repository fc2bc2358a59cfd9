package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.access.AS400;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Where a script is read from and saved to: a file on the PC, or a file in the integrated
 * file system of a host system, written "file://SYSTEM/path".
 */
public class DBS_DocumentSource
{
   private static final String HOST_FILE_PREFIX = "file://";

   /** The location as given */
   private String m_location;

   /** The file that holds the script */
   private File m_file;

   /** Whether the file is on the PC */
   private boolean m_isPCFile;

   private DBS_DocumentSource(String location, File file, boolean isPCFile)
   {
      m_location = location;
      m_file = file;
      m_isPCFile = isPCFile;
   }

   /** Creates the source for a location.
    * @param location a PC file path, or file://SYSTEM/path for a file of a host system
    * @param dataBean the data bean of the window */
   public static DBS_DocumentSource create(String location, DBS_RunSQLDataBean dataBean) throws Exception
   {
      if (location.startsWith(HOST_FILE_PREFIX))
      {
         String rest = location.substring(HOST_FILE_PREFIX.length());
         int slash = rest.indexOf('/');
         AS400 system = new AS400(rest.substring(0, slash), null, null);
         return new DBS_DocumentSource(location, system.getIFSFile(rest.substring(slash)), false);
      }
      File file = new File(location).getAbsoluteFile();
      return new DBS_DocumentSource(file.getPath(), file, true);
   }

   /** Reads the whole script. */
   public String read() throws Exception
   {
      return new String(Files.readAllBytes(m_file.toPath()), StandardCharsets.UTF_8);
   }

   /** Writes the whole script. */
   public void write(String text) throws Exception
   {
      Files.write(m_file.toPath(), text.getBytes(StandardCharsets.UTF_8));
   }

   public String getLocation() { return m_location; }

   public String getDisplayName() { return m_file.getName(); }

   public boolean isExistingPCFile() { return m_isPCFile && m_file.isFile(); }
}
