/* Stand-in for the host system's JDBC statement: reports where a syntax error is. */
package com.ibm.as400.access;

import java.sql.SQLException;
import java.sql.Statement;

/** A statement on the host database. */
public interface AS400JDBCStatement extends Statement
{
   /** The 1-based offset of the token in error after a syntax error (SQL state 42601), else 0. */
   int getPositionOfSyntaxError() throws SQLException;
}
