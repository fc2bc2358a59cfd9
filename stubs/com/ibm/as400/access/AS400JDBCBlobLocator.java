/* Stand-in for the host system's JDBC BLOB locator. */
package com.ibm.as400.access;

import java.sql.Blob;

/** A BLOB value that stays on the host until it is read. */
public interface AS400JDBCBlobLocator extends Blob
{
}
