/* Stand-in for the host system's JDBC callable statement. */
package com.ibm.as400.access;

import java.sql.CallableStatement;

/** A procedure call; with "?=CALL" parameter 1 is the procedure's return value. */
public interface AS400JDBCCallableStatement extends CallableStatement, AS400JDBCStatement
{
}
