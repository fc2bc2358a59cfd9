package com.ibm.as400.opnav.dbrunsql;

/** One statement of a script: its text as written, where it lies in the document, and
 * its stripped form (the text that is executed).
 */
public class DBS_StatementObject
{
   private String m_statement;
   private int m_startingOffset;
   private int m_endingOffset;
   private String m_strippedStatement;
   private boolean m_isDropStmt;

   /** Creates a statement object.
    * @param statement the statement as written, with its leading text and its ending ';'
    * @param startingOffset the document offset of the statement's first character
    * @param endingOffset the document offset just past the statement
    * @param length the length of the statement text (the text itself tells it)
    * @param strippedStatement the statement without comments, outer whitespace and ';'
    * @param isDropStmt whether the statement is a DROP
    */
   public DBS_StatementObject(String statement, int startingOffset, int endingOffset, int length,
                              String strippedStatement, boolean isDropStmt)
   {
      m_statement = statement;
      m_startingOffset = startingOffset;
      m_endingOffset = endingOffset;
      m_strippedStatement = strippedStatement;
      m_isDropStmt = isDropStmt;
   }

   public String getStatement() { return m_statement; }

   public String getStrippedStatement() { return m_strippedStatement; }

   public void setStrippedStatement(String strippedStatement) { m_strippedStatement = strippedStatement; }

   public int getStartingOffset() { return m_startingOffset; }

   public int getEndingOffset() { return m_endingOffset; }

   public boolean isDropStmt() { return m_isDropStmt; }
}
