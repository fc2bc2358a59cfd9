/* Stand-in for the host system: sign-on, server jobs, job logs, command processor and database monitors over HSQLDB. */
package com.ibm.as400.access;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in host. Each system keeps its data in folder &lt;base&gt;/&lt;SYSTEM&gt; (base: system property
 * standin.host.dir, default ~/.standin-host): an HSQLDB file database in DB2 syntax mode in db/ and the
 * integrated file system in ifs/. Every connection runs in its own server job nnnnnn/QUSER/QZDASOINIT and is
 * an AS400JDBCConnection proxy over HSQLDB that reports errors with the host's SQL states.
 * <p>
 * Host operations, on AS400JDBCConnection (they act on the connection's system and server job):
 * <pre>
 * Object[] runCommand(String command)                    {Boolean success, AS400Message[] messages}; CHGQRYA QRYTIMLMT(n|*SYSVAL|*NOMAX),
 *                                                        STRDBG UPDPROD(*YES|*NO), ENDDBG, optionally QSYS/-qualified
 * AS400Message[] checkCommandSyntax(String command)      null when the shape NAME KEYWORD(value)... is fine
 * void hideStatementsFromUserPerfMon(boolean hide)       the job's statements are not recorded by monitors
 * void createMonitorTable(String schema, String table)   creates table (QQRID INTEGER, QQJFLD VARBINARY(16), QQTIME
 *                                                        TIMESTAMP, QQ1000 CLOB, QQJNUM CHAR(6)) and schema if missing
 * void startMonitor(String schema, String table, String jobNumber)  creates the table; one row per statement of that job
 * void endMonitor(String schema, String table)
 * boolean isMonitorActive(String schema, String table)
 * String getRunningStatement(String jobNumber)           the statement that job runs right now, or null
 * </pre>
 */
public final class StandInHost
{
   private static final Map<String, ServerJob> s_jobs = new ConcurrentHashMap<>();
   /** Active monitors: SYSTEM|SCHEMA.TABLE -> numbers of the monitored jobs. */
   private static final Map<String, Set<String>> s_monitors = new ConcurrentHashMap<>();
   private static final AtomicInteger s_jobNumber = new AtomicInteger(100000 + (int) Math.floorMod(System.nanoTime(), 800000L));
   private static final AtomicInteger s_messageKey = new AtomicInteger();
   private static final Pattern RETURN_CALL = Pattern.compile("\\s*\\{?\\s*\\?\\s*=\\s*(call\\b.*?)\\s*\\}?\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
   private static final Pattern QUERY = Pattern.compile("(\\s|\\(|--[^\\n]*\\n?|/\\*.*?\\*/)*(select|values|with)\\b", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
   private static final Pattern COMMAND = Pattern.compile("\\s*(?:([A-Z$#@][A-Z0-9_$#@]*)/)?([A-Z$#@][A-Z0-9_$#@]*)(?=\\s|\\(|$)", Pattern.CASE_INSENSITIVE);
   private static final Pattern KEYWORD = Pattern.compile("([A-Z][A-Z0-9]*)\\(", Pattern.CASE_INSENSITIVE);

   private StandInHost()
   {
   }

   /** The folder of the system's data. */
   static File systemFolder(String system)
   {
      return new File(System.getProperty("standin.host.dir", System.getProperty("user.home") + "/.standin-host"), system.toUpperCase(Locale.ROOT));
   }

   /** Opens a plain connection to the system's database; it closes (shutdown) with its last connection. */
   private static Connection openDatabase(String system) throws SQLException
   {
      return DriverManager.getConnection("jdbc:hsqldb:file:" + new File(systemFolder(system), "db/host").getPath()
         + ";sql.syntax_db2=true;shutdown=true", "SA", "");
   }

   /** Signs on: any non-empty system and user; the connection runs in a new server job. */
   static Connection connect(String system, String user, String password) throws SQLException
   {
      if (system == null || system.trim().isEmpty() || user == null || user.trim().isEmpty())
      {
         throw new SQLException("Sign-on failed: a system name and a user ID are required.", "08001");
      }
      ServerJob job = new ServerJob(new AS400(system.trim(), user.trim().toUpperCase(Locale.ROOT), password),
         String.valueOf(s_jobNumber.getAndIncrement()));
      ConnectionHandler handler = new ConnectionHandler(job, openDatabase(system.trim()));
      s_jobs.put(job.m_key, job);
      return (Connection) proxy(handler, AS400JDBCConnection.class);
   }

   /** The server job with that number on the system, or null. */
   static ServerJob findJob(String system, String number)
   {
      return s_jobs.get(system.toUpperCase(Locale.ROOT) + "/" + number);
   }

   private static Object proxy(Handler handler, Class<?>... types)
   {
      handler.m_proxy = Proxy.newProxyInstance(StandInHost.class.getClassLoader(), types, handler);
      return handler.m_proxy;
   }

   private static String monitorKey(ServerJob job, String schema, String table)
   {
      return job.m_systemKey + "|" + (schema + "." + table).toUpperCase(Locale.ROOT);
   }

   /** Parses "[QSYS/]NAME KEYWORD(value)..." into name[0] and parms; returns what is wrong, or null. */
   private static String parse(String command, String[] name, Map<String, String> parms)
   {
      Matcher m = COMMAND.matcher(command);
      if (!m.lookingAt())
      {
         return "Command name not valid.";
      }
      name[0] = (m.group(1) == null || m.group(1).equalsIgnoreCase("QSYS") ? "" : m.group(1) + "/") + m.group(2).toUpperCase(Locale.ROOT);
      for (int i = m.end(); true; )
      {
         while (i < command.length() && Character.isWhitespace(command.charAt(i)))
         {
            i++;
         }
         if (i == command.length())
         {
            return null;
         }
         Matcher k = KEYWORD.matcher(command).region(i, command.length());
         if (!k.lookingAt())
         {
            return "Parameter at position " + (i + 1) + " is not in the form KEYWORD(value).";
         }
         int depth = 1;
         char quote = 0;
         for (i = k.end(); i < command.length() && depth > 0; i++)
         {
            char c = command.charAt(i);
            if (quote != 0)
            {
               quote = c == quote ? 0 : quote;
            }
            else if (c == '\'' || c == '"')
            {
               quote = c;
            }
            else
            {
               depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            }
         }
         if (quote != 0 || depth > 0)
         {
            return quote != 0 ? "Closing quote missing." : "Parentheses not balanced.";
         }
         parms.put(k.group(1).toUpperCase(Locale.ROOT), command.substring(k.end(), i - 1).trim().toUpperCase(Locale.ROOT));
      }
   }

   /** Index of the first occurrence of token in sql that by itself makes the text up to it fail with message. */
   private static int syntaxErrorPosition(Connection db, String sql, String token, String message)
   {
      int found = -1;
      for (int i = 0; token.length() > 0 && i + token.length() <= sql.length(); i++)
      {
         int end = i + token.length();
         if (sql.regionMatches(true, i, token, 0, token.length())
            && !(i > 0 && isNamePart(sql.charAt(i - 1)) && isNamePart(token.charAt(0)))
            && !(end < sql.length() && isNamePart(sql.charAt(end)) && isNamePart(token.charAt(token.length() - 1))))
         {
            found = i;
            try
            {
               db.prepareStatement(sql.substring(0, end)).close();
            }
            catch (SQLException e)
            {
               if (hsqlText(e).equals(message))
               {
                  return i;
               }
            }
         }
      }
      return found;
   }

   private static boolean isNamePart(char c)
   {
      return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@';
   }

   /** HSQLDB's message without the statement it appends. */
   private static String hsqlText(SQLException e)
   {
      String text = String.valueOf(e.getMessage());
      return text.contains(" in statement [") ? text.substring(0, text.indexOf(" in statement [")) : text;
   }

   /** A server job: its system, number, job log, query attributes, debug mode and running statement. */
   static final class ServerJob
   {
      final AS400 m_system;
      final String m_number;
      final String m_systemKey;
      final String m_key;
      private final List<QueuedMessage> m_log = new ArrayList<>();
      volatile int m_queryTimeLimit = -1;
      volatile boolean m_debug;
      volatile boolean m_hide;
      volatile String m_runningStatement;

      ServerJob(AS400 system, String number)
      {
         m_system = system;
         m_number = number;
         m_systemKey = system.getSystemName().toUpperCase(Locale.ROOT);
         m_key = m_systemKey + "/" + number;
      }

      synchronized AS400Message log(String id, String text)
      {
         QueuedMessage msg = new QueuedMessage(id, text, ByteBuffer.allocate(4).putInt(s_messageKey.incrementAndGet()).array());
         m_log.add(msg);
         return msg;
      }

      synchronized QueuedMessage[] messages()
      {
         return m_log.toArray(new QueuedMessage[0]);
      }

      /** Runs a command of the command processor. */
      Object[] runCommand(String command)
      {
         String[] name = new String[1];
         Map<String, String> parms = new LinkedHashMap<>();
         String error = parse(command, name, parms);
         List<AS400Message> msgs = new ArrayList<>();
         if (name[0] != null && !name[0].matches("CHGQRYA|STRDBG|ENDDBG"))
         {
            msgs.add(log("CPD0030", "Command " + name[0] + " in library *LIBL not found."));
         }
         else if (error != null)
         {
            msgs.add(log("CPD0013", error));
         }
         else
         {
            String value = parms.remove(name[0].equals("CHGQRYA") ? "QRYTIMLMT" : "UPDPROD");
            if (!parms.isEmpty() || name[0].equals("CHGQRYA") && (value == null || !value.matches("\\d{1,9}|\\*SYSVAL|\\*NOMAX"))
               || name[0].equals("STRDBG") && value != null && !value.matches("\\*YES|\\*NO") || name[0].equals("ENDDBG") && value != null)
            {
               msgs.add(log("CPD0043", "Parameters not valid for command " + name[0] + "."));
            }
            else if (name[0].equals("CHGQRYA"))
            {
               m_queryTimeLimit = value.startsWith("*") ? -1 : Integer.parseInt(value);
               msgs.add(log("CPC4301", "Query attributes changed."));
            }
            else
            {
               m_debug = name[0].equals("STRDBG");
               msgs.add(log(m_debug ? "CPC1901" : "CPC1902", m_debug ? "Debug mode started." : "Debug mode ended."));
            }
         }
         boolean ok = msgs.get(0).getID().startsWith("CPC");
         if (!ok)
         {
            msgs.add(log("CPF0006", "Errors occurred in command."));
         }
         return new Object[] {Boolean.valueOf(ok), msgs.toArray(new AS400Message[0])};
      }

      /** A statement starts: the debug message, the monitors' rows (unless hidden), the running statement. */
      void starting(String sql)
      {
         m_runningStatement = sql;
         if (m_debug)
         {
            log("CPI4300", "Debug: processing statement " + sql.trim());
         }
         for (Map.Entry<String, Set<String>> mon : s_monitors.entrySet())
         {
            if (!m_hide && mon.getKey().startsWith(m_systemKey + "|") && mon.getValue().contains(m_number))
            {
               UUID id = UUID.randomUUID();
               try (Connection db = openDatabase(m_system.getSystemName());
                    PreparedStatement ps = db.prepareStatement("INSERT INTO " + mon.getKey().substring(mon.getKey().indexOf('|') + 1)
                       + " (QQRID, QQJFLD, QQTIME, QQ1000, QQJNUM) VALUES (1000, ?, ?, ?, ?)"))
               {
                  ps.setBytes(1, ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array());
                  ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                  ps.setString(3, sql);
                  ps.setString(4, m_number);
                  ps.executeUpdate();
               }
               catch (SQLException e)
               {
                  s_monitors.remove(mon.getKey());
               }
            }
         }
      }

      /**
       * Turns an HSQLDB error into the host's (states 42704, 42601, 57014, else HSQLDB's) and logs it.
       * A syntax error in sql sets the statement's error position.
       */
      SQLException hostError(SQLException e, Connection db, String sql, StatementHandler stmt)
      {
         String state = e.getSQLState();
         String text = hsqlText(e);
         int code = e.getErrorCode();
         if (stmt != null && stmt.m_cancelled)
         {
            state = "57014";
            code = -952;
            text = "Processing of the SQL statement ended by a cancel request.";
         }
         else if ("42501".equals(state))
         {
            state = "42704";
            code = -204;
            text = text.substring(text.lastIndexOf(": ") + 2) + " not found.";
         }
         else if (state != null && (state.startsWith("4258") || state.startsWith("4259")))
         {
            String token = state.equals("42590") ? null : text.substring(text.indexOf(": ") + 2).split(" required: | : line: ")[0];
            if (stmt != null && sql != null)
            {
               stmt.m_syntaxErrorPosition = token == null ? sql.stripTrailing().length() + 1 : syntaxErrorPosition(db, sql, token, text) + 1;
            }
            state = "42601";
            code = -104;
            text = token == null ? "Unexpected end of statement." : "Token " + token + " was not valid.";
         }
         String id = String.format("SQL%04d", Math.abs(code) % 10000);
         log(id, text);
         return new SQLException("[" + id + "] " + text, state, code, e);
      }
   }

   /** Base of the proxies: delegates to the HSQLDB object and turns its errors into the host's. */
   private abstract static class Handler implements InvocationHandler
   {
      final ServerJob m_job;
      final Object m_target;
      Object m_proxy;

      Handler(ServerJob job, Object target)
      {
         m_job = job;
         m_target = target;
      }

      public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
      {
         if (m.getDeclaringClass() == Object.class)
         {
            return m.getName().equals("equals") ? Boolean.valueOf(proxy == args[0])
               : m.getName().equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy)) : m_target.toString();
         }
         return handle(m, args);
      }

      abstract Object handle(Method m, Object[] args) throws Throwable;

      /** Calls the HSQLDB method; the result sets and LOBs it returns are wrapped. */
      Object call(Method m, Object[] args, String sql, StatementHandler stmt) throws Throwable
      {
         Object result;
         try
         {
            result = m.invoke(m_target, args);
         }
         catch (InvocationTargetException e)
         {
            if (e.getCause() instanceof SQLException)
            {
               throw m_job.hostError((SQLException) e.getCause(), stmt == null ? null : ((Statement) m_target).getConnection(), sql, stmt);
            }
            throw e.getCause();
         }
         Object wrapped = !(result instanceof ResultSet || result instanceof Clob || result instanceof Blob) ? result
            : proxy(new ResultHandler(m_job, result, this instanceof ResultHandler ? ((ResultHandler) this).m_statement : m_proxy),
               result instanceof ResultSet ? ResultSet.class : result instanceof Clob ? AS400JDBCClob.class : AS400JDBCBlob.class);
         return m.getReturnType().isInstance(wrapped) ? wrapped : result;
      }
   }

   /** The connection: the server job's host operations and statements that act like the host's. */
   private static final class ConnectionHandler extends Handler
   {
      ConnectionHandler(ServerJob job, Connection db)
      {
         super(job, db);
      }

      Object handle(Method m, Object[] args) throws Throwable
      {
         String key = args != null && args.length == 2 && args[1] instanceof String ? monitorKey(m_job, (String) args[0], (String) args[1]) : null;
         switch (m.getName())
         {
            case "getServerJobIdentifier":
               return String.format("%-10s%-10s%6s", "QZDASOINIT", "QUSER", m_job.m_number);
            case "getSystem":
               return m_job.m_system;
            case "runCommand":
               return m_job.runCommand((String) args[0]);
            case "checkCommandSyntax":
               String error = parse((String) args[0], new String[1], new LinkedHashMap<>());
               return error == null ? null : new AS400Message[] {new AS400Message("CPD0013", error), new AS400Message("CPF0006", "Errors occurred in command.")};
            case "hideStatementsFromUserPerfMon":
               m_job.m_hide = ((Boolean) args[0]).booleanValue();
               return null;
            case "createMonitorTable":
            case "startMonitor":
               try (Connection db = openDatabase(m_job.m_system.getSystemName()); Statement s = db.createStatement())
               {
                  s.execute("CREATE SCHEMA IF NOT EXISTS " + args[0]);
                  s.execute("CREATE TABLE IF NOT EXISTS " + args[0] + "." + args[1]
                     + " (QQRID INTEGER, QQJFLD VARBINARY(16), QQTIME TIMESTAMP, QQ1000 CLOB, QQJNUM CHAR(6))");
               }
               if (args.length == 3)
               {
                  s_monitors.computeIfAbsent(monitorKey(m_job, (String) args[0], (String) args[1]), k -> ConcurrentHashMap.newKeySet()).add((String) args[2]);
               }
               return null;
            case "endMonitor":
               s_monitors.remove(key);
               return null;
            case "isMonitorActive":
               return Boolean.valueOf(s_monitors.containsKey(key));
            case "getRunningStatement":
               ServerJob other = findJob(m_job.m_system.getSystemName(), (String) args[0]);
               return other == null ? null : other.m_runningStatement;
            case "createStatement":
               return proxy(new StatementHandler(m_job, call(m, args, null, null), null, false, m_proxy), AS400JDBCStatement.class);
            case "prepareStatement":
               return proxy(new StatementHandler(m_job, call(m, args, null, null), (String) args[0], false, m_proxy), PreparedStatement.class, AS400JDBCStatement.class);
            case "prepareCall":
               Matcher rc = RETURN_CALL.matcher((String) args[0]);
               boolean hasReturnValue = rc.matches();
               if (hasReturnValue)
               {
                  args = args.clone();
                  args[0] = rc.group(1);
               }
               return proxy(new StatementHandler(m_job, call(m, args, null, null), (String) args[0], hasReturnValue, m_proxy), AS400JDBCCallableStatement.class);
            default:
               return call(m, args, null, null);
         }
      }
   }

   /**
    * A statement: runs statements in the server job (monitors, debug messages, query time limit 0 -> 57005),
    * cancels (57014) and, for "?=CALL", answers parameter 1 itself (return value 0) and shifts the others by one.
    */
   private static final class StatementHandler extends Handler
   {
      private final String m_sql;
      private final boolean m_hasReturnValue;
      private final Object m_connection;
      volatile boolean m_cancelled;
      private volatile boolean m_executing;
      int m_syntaxErrorPosition;

      StatementHandler(ServerJob job, Object target, String sql, boolean hasReturnValue, Object connection)
      {
         super(job, target);
         m_sql = sql;
         m_hasReturnValue = hasReturnValue;
         m_connection = connection;
      }

      Object handle(Method m, Object[] args) throws Throwable
      {
         String name = m.getName();
         boolean indexed = (m.getDeclaringClass() == PreparedStatement.class || m.getDeclaringClass() == CallableStatement.class)
            && args != null && args[0] instanceof Integer;
         if (name.equals("getPositionOfSyntaxError"))
         {
            return Integer.valueOf(m_syntaxErrorPosition);
         }
         if (name.equals("getConnection"))
         {
            return m_connection;
         }
         if (name.equals("cancel"))
         {
            synchronized (this)
            {
               m_cancelled = true;
               if (m_executing)
               {
                  abort(true);
               }
            }
            return null;
         }
         if (indexed && m_hasReturnValue)
         {
            int index = ((Integer) args[0]).intValue();
            if (index == 1)
            {
               return returnValue(m.getReturnType());
            }
            args = args.clone();
            args[0] = Integer.valueOf(index - 1);
         }
         if (indexed && name.equals("registerOutParameter") && args[1].equals(Integer.valueOf(Types.NULL)))
         {
            args[1] = Integer.valueOf(((PreparedStatement) m_target).getParameterMetaData().getParameterType(((Integer) args[0]).intValue()));
         }
         if (name.equals("getParameterMetaData"))
         {
            return proxy(new ParameterMetaDataHandler(m_job, call(m, args, null, null), m_hasReturnValue), AS400JDBCParameterMetaData.class);
         }
         if (!name.startsWith("execute") || name.endsWith("Batch"))
         {
            return call(m, args, null, null);
         }
         String sql = args == null ? m_sql : (String) args[0];
         m_cancelled = false;
         m_syntaxErrorPosition = 0;
         m_job.starting(sql);
         m_executing = true;
         try
         {
            if (m_job.m_queryTimeLimit == 0 && QUERY.matcher(sql).lookingAt())
            {
               m_job.log("SQL0666", "Query not run: the query time limit of 0 seconds does not allow it.");
               throw new SQLException("[SQL0666] Query not run: the query time limit of 0 seconds does not allow it.", "57005", -666);
            }
            return call(m, args, sql, this);
         }
         finally
         {
            synchronized (this)
            {
               m_executing = false;
               if (m_cancelled)
               {
                  abort(false);
               }
               m_cancelled = false;
            }
            m_job.m_runningStatement = null;
         }
      }

      /** The return value of a procedure after a normal end, 0, as the getter's type. */
      private static Object returnValue(Class<?> type)
      {
         Object[] zeros = {"0", Long.valueOf(0), BigDecimal.ZERO, Double.valueOf(0), null};
         int i = Arrays.asList(String.class, long.class, BigDecimal.class, double.class, void.class).indexOf(type);
         return i < 0 ? Integer.valueOf(0) : zeros[i];
      }

      /**
       * Sets or clears the abort flag of the HSQLDB session, which ends its running statement. HSQLDB's own
       * cancel ends only statements of an open transaction (and waits for a query to end), so it is not used.
       */
      private void abort(boolean on) throws Exception
      {
         Object db = ((Handler) Proxy.getInvocationHandler(m_connection)).m_target;
         Field session = db.getClass().getDeclaredField("sessionProxy");
         session.setAccessible(true);
         Object target = session.get(db);
         Field abortAction = target.getClass().getDeclaredField("abortAction");
         abortAction.setAccessible(true);
         abortAction.setBoolean(target, on);
      }
   }

   /** Parameter metadata; for "?=CALL" parameter 1 is the INTEGER return value and the others shift by one. */
   private static final class ParameterMetaDataHandler extends Handler
   {
      private final boolean m_hasReturnValue;

      ParameterMetaDataHandler(ServerJob job, Object target, boolean hasReturnValue)
      {
         super(job, target);
         m_hasReturnValue = hasReturnValue;
      }

      Object handle(Method m, Object[] args) throws Throwable
      {
         if (!m_hasReturnValue || m.getDeclaringClass() != ParameterMetaData.class)
         {
            return call(m, args, null, null);
         }
         if (args == null)
         {
            return Integer.valueOf(((ParameterMetaData) m_target).getParameterCount() + 1);
         }
         int index = ((Integer) args[0]).intValue();
         if (index > 1)
         {
            return call(m, new Object[] {Integer.valueOf(index - 1)}, null, null);
         }
         switch (m.getName())
         {
            case "getParameterMode":
               return Integer.valueOf(ParameterMetaData.parameterModeOut);
            case "getParameterType":
               return Integer.valueOf(Types.INTEGER);
            case "getParameterTypeName":
               return "INTEGER";
            case "getParameterClassName":
               return Integer.class.getName();
            case "getPrecision":
               return Integer.valueOf(10);
            case "isNullable":
               return Integer.valueOf(ParameterMetaData.parameterNoNulls);
            case "isSigned":
               return Boolean.TRUE;
            default:
               return Integer.valueOf(0);
         }
      }
   }

   /** A result set or LOB: a result set's statement is the host statement, its LOBs are the host's types. */
   private static final class ResultHandler extends Handler
   {
      final Object m_statement;

      ResultHandler(ServerJob job, Object target, Object statement)
      {
         super(job, target);
         m_statement = statement;
      }

      Object handle(Method m, Object[] args) throws Throwable
      {
         return m.getName().equals("getStatement") ? m_statement : call(m, args, null, null);
      }
   }
}
