/* Stand-in for the host system's JDBC parameter metadata. */
package com.ibm.as400.access;

import java.sql.ParameterMetaData;

/** Parameter metadata of a host statement, numbered like the statement's parameters. */
public interface AS400JDBCParameterMetaData extends ParameterMetaData
{
}
