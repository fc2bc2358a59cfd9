/* Stand-in for the database utilities' tool functions: tracing, formatting and host commands. */
package com.ibm.as400.opnav.dbutil;

import com.ibm.as400.access.AS400JDBCConnection;
import com.ibm.as400.access.AS400Message;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Static helpers of the database tools. */
public class DBU_Tools
{
   private static final Logger LOG = Logger.getLogger("com.ibm.as400.opnav.dbutil");

   /** Traces text (java.util.logging, level FINE). */
   public static void trace(String text)
   {
      LOG.fine(text);
   }

   /** Traces text and an exception. */
   public static void trace(String text, Throwable e)
   {
      LOG.log(Level.FINE, text, e);
   }

   /** Traces text followed by the bytes in hex, a space after every group of bytes. */
   public static void traceHex(String text, byte[] bytes, int group)
   {
      if (LOG.isLoggable(Level.FINE))
      {
         StringBuilder hex = new StringBuilder(text);
         for (int i = 0; bytes != null && i < bytes.length; i++)
         {
            hex.append(i % group == 0 ? " " : "").append(String.format("%02X", bytes[i]));
         }
         LOG.fine(hex.toString());
      }
   }

   /** A size in bytes for display, e.g. "31.97 KB" with 2 decimals. */
   public static String generateDisplaySize(BigDecimal size, int decimals, DBU_Environment env)
   {
      String[] units = {"bytes", "KB", "MB", "GB", "TB"};
      int unit = 0;
      BigDecimal kilo = BigDecimal.valueOf(1024);
      while (size.compareTo(kilo) >= 0 && unit < units.length - 1)
      {
         size = size.divide(kilo);
         unit++;
      }
      return size.setScale(unit == 0 ? 0 : decimals, RoundingMode.HALF_UP).toPlainString() + " " + units[unit];
   }

   /** "SQL State: s\nVendor Code: c\nMessage: m" for SQL errors and warnings, else the message. */
   public static String formatExceptionMessage(Throwable e, DBU_Environment env)
   {
      if (e instanceof SQLException)
      {
         SQLException sqle = (SQLException) e;
         return "SQL State: " + sqle.getSQLState() + "\nVendor Code: " + sqle.getErrorCode() + "\nMessage: " + sqle.getMessage();
      }
      return e.getMessage() != null ? e.getMessage() : e.toString();
   }

   /** Runs a command in the connection's server job; throws with the escape message's text when it fails. */
   public static void callCLCommand(String command, DBU_Environment env) throws Exception
   {
      Object[] result = callCLCommandWithJobLog(command, env, null, null);
      AS400Message[] msgs = (AS400Message[]) result[1];
      if (!((Boolean) result[0]).booleanValue())
      {
         throw new Exception(msgs[msgs.length - 1].getText());
      }
   }

   /** Runs a command in the connection's server job: {Boolean success, AS400Message[] the command's messages}. */
   public static Object[] callCLCommandWithJobLog(String command, DBU_Environment env, Object unused, Object unused2) throws Exception
   {
      return ((AS400JDBCConnection) env.getConnection()).runCommand(command);
   }

   /** Checks a command's shape: null when it is fine, else the messages. */
   public static AS400Message[] checkCLCommandSyntax(String command, DBU_Environment env) throws Exception
   {
      return ((AS400JDBCConnection) env.getConnection()).checkCommandSyntax(command);
   }

   /** schema.name */
   public static String formatObjectNameForSQL(String name, String schema, DBU_Environment env)
   {
      return schema + env.getSeparator() + name;
   }

   /** Text added after the translated texts were fixed, ready for display: the text itself. */
   public static String preparePostMRIFreezeTextForDisplay(String text, DBU_Environment env)
   {
      return text;
   }

   /** The text as an html tool tip, wrapped at width characters, at most maxLines lines ("..." when cut). */
   public static String formatHintText(String text, int width, int maxLines, DBU_Environment env)
   {
      StringBuilder html = new StringBuilder("<html>");
      StringBuilder line = new StringBuilder();
      int lines = 0;
      for (String word : text.split("\\s+"))
      {
         if (line.length() > 0 && line.length() + 1 + word.length() > width)
         {
            if (++lines == maxLines)
            {
               return html.append(line).append(" ...</html>").toString();
            }
            html.append(line).append("<br>");
            line.setLength(0);
         }
         line.append(line.length() > 0 ? " " : "").append(word.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
      }
      return html.append(line).append("</html>").toString();
   }

   /** The text with its first character in upper case and the rest in lower case. */
   public static String upperFirstCharOnly(String text)
   {
      return text.isEmpty() ? text : text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
   }
}
