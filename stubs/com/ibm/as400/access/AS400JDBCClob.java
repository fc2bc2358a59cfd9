/* Stand-in for the host system's JDBC Clob type. */
package com.ibm.as400.access;

import java.sql.Clob;

/** A CLOB value from the host database. */
public interface AS400JDBCClob extends Clob
{
}
