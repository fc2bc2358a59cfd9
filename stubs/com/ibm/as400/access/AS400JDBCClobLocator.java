/* Stand-in for the host system's JDBC CLOB locator. */
package com.ibm.as400.access;

import java.sql.Clob;

/** A CLOB value that stays on the host until it is read. */
public interface AS400JDBCClobLocator extends Clob
{
}
