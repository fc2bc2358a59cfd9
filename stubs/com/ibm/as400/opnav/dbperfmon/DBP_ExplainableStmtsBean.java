/* Stand-in for the host database's explainable statements data: builds the query over a monitor table. */
package com.ibm.as400.opnav.dbperfmon;

/** Query support for the explainable statements of a monitor. */
public class DBP_ExplainableStmtsBean
{
   /**
    * Returns a SELECT over the monitor's statement rows, newest first by orderColumn. Column 1 is the
    * join field, column 10 the time and column 13 the statement text.
    */
   public static String getExplainableStatementsQuery(String schema, String table, String separator, String orderColumn,
                                                      boolean unused1, boolean unused2)
   {
      return "SELECT QQJFLD, QQRID, QQJNUM, NULL, NULL, NULL, NULL, NULL, NULL, QQTIME, NULL, NULL, QQ1000 FROM "
         + schema + separator + table + " WHERE QQRID = 1000 ORDER BY " + orderColumn + " DESC";
   }
}
