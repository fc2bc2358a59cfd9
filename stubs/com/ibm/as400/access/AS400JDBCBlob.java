/* Stand-in for the host system's JDBC Blob type. */
package com.ibm.as400.access;

import java.sql.Blob;

/** A BLOB value from the host database. */
public interface AS400JDBCBlob extends Blob
{
}
