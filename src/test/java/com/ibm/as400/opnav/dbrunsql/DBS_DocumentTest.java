/*
 * Unit tests of how DBS_Document splits a script into statements and strips them. They need no
 * window: each document is built on a fresh bean, and its run() is called directly before the
 * statements are read.
 */
package com.ibm.as400.opnav.dbrunsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules by which a script is split into statements and stripped. */
class DBS_DocumentTest
{
   static DBS_Document document(String text)
   {
      DBS_Document doc = new DBS_Document(new DBS_RunSQLDataBean(), text);
      // Parsing runs on the test thread, so the statements exist when the test asks for them.
      doc.run();
      return doc;
   }

   @Test
   void statementsEndAtSemicolonsOutsideStringsIdentifiersAndComments()
   {
      // The semicolons inside the string, the line comment, the nested block comment and the
      // quoted identifier all fail to end a statement. The last DROP ends at the end of the text.
      String text = "VALUES 'a;''b' ;\n-- c;\n/* x /* y; */ ; */ VALUES \"q;\";\nDROP TABLE T";
      DBS_Document doc = document(text);
      List<String> stripped = new ArrayList<>();
      // Walks the statements by asking for the one at the previous statement's ending offset,
      // until none is left.
      for (DBS_StatementObject s = doc.getStatementIncluding(0, 0); s != null; s = doc.getStatementIncluding(s.getEndingOffset(), s.getEndingOffset()))
      {
         assertEquals(text.substring(s.getStartingOffset(), s.getEndingOffset()), s.getStatement());
         stripped.add(s.getStrippedStatement() + (s.isDropStmt() ? " (drop)" : ""));
      }
      assertEquals(List.of("VALUES 'a;''b'", "VALUES \"q;\"", "DROP TABLE T (drop)"), stripped);
      // Offset 20 falls in "-- c;": the first line takes offsets 0 to 16 and the newline is 17. So
      // the comment belongs to the second statement.
      assertEquals("VALUES \"q;\"", doc.getStatementIncluding(20, 0).getStrippedStatement());
      assertEquals("DROP TABLE T", doc.getStatementIncluding(text.length(), 0).getStrippedStatement());
      assertNull(doc.getStatementIncluding(text.length(), text.length()));
   }

   @Test
   void strippingRemovesCommentsAndOuterWhitespaceAndKeepsTheRest()
   {
      DBS_Document doc = document("");
      assertEquals("SELECT  a  FROM t", doc.stripCommentsAndWhitespace("  /*c*/ SELECT  a -- x\n FROM t ;; ", false, true, false));
      assertEquals(8, doc.getFirstInterestingPositionInStatement());
      // "--" inside a string is not a comment.
      assertEquals("cl: DSPLIB '--x'", doc.stripCommentsAndWhitespace("\ncl: DSPLIB '--x'\n", true, false, true));
      assertEquals(1, doc.getFirstInterestingPositionInStatement());
      assertEquals("", doc.stripCommentsAndWhitespace(" -- only a comment", false, true, false));
      assertNull(doc.getStatementIncluding(0, 0));
      // Only the word DROP counts; DROPPED is not a DROP statement.
      assertFalse(document("DROPPED;").getStatementIncluding(0, 0).isDropStmt());
   }
}
