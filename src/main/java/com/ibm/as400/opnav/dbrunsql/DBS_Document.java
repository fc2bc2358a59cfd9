package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.opnav.dbutil.DBU_Tools;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** The script shown in the input area.  It loads its text on its own thread (run) and
 * splits it into statements.  A statement ends at a ';' that is outside string literals,
 * quoted identifiers and comments ('--' to the end of the line, nested slash-star comments).
 */
public class DBS_Document extends PlainDocument implements Runnable
{
   /** The data bean of the window that shows the document */
   private DBS_RunSQLDataBean m_dataBean;

   /** Where the script comes from and is saved to; null for an untitled script */
   private DBS_DocumentSource m_source = null;

   /** The initial text, used when there is no source */
   private String m_initialText = null;

   /** The title set by the caller, if any */
   private String m_title = null;

   /** Whether the text changed since it was loaded or saved */
   private boolean m_modified = false;

   /** Offset, in the text last stripped, of its first character that is not whitespace or comment */
   private int m_firstInterestingPosition = 0;

   /** Creates an empty untitled document. */
   public DBS_Document(DBS_RunSQLDataBean dataBean)
   {
      m_dataBean = dataBean;
      addDocumentListener(new DocumentListener()
      {
         public void insertUpdate(DocumentEvent e) { m_modified = true; }
         public void removeUpdate(DocumentEvent e) { m_modified = true; }
         public void changedUpdate(DocumentEvent e) { }
      });
   }

   /** Creates an untitled document that loads the given text. */
   public DBS_Document(DBS_RunSQLDataBean dataBean, String initialText)
   {
      this(dataBean);
      m_initialText = initialText;
   }

   /** Creates a document that loads the script from the given source. */
   public DBS_Document(DBS_RunSQLDataBean dataBean, DBS_DocumentSource source)
   {
      this(dataBean);
      m_source = source;
   }

   /** Loads the text of the document. */
   public void run()
   {
      try
      {
         String text = (m_source != null) ? m_source.read() : m_initialText;
         replace(0, getLength(), text, null);
         m_modified = false;
      }
      catch (Exception e)
      {
         DBU_Tools.trace("Error loading the script", e);
      }
   }

   /** Writes the text to the document's source.
    * @param source the source to write to, which becomes the document's source */
   public void save(DBS_DocumentSource source) throws Exception
   {
      source.write(getText(0, getLength()));
      m_source = source;
      m_title = null;
      m_modified = false;
   }

   public DBS_DocumentSource getSource() { return m_source; }

   public boolean isModified() { return m_modified; }

   public void setTitle(String title) { m_title = title; }

   public boolean isUntitledDocument() { return m_source == null; }

   public boolean isExistingPCFile() { return m_source != null && m_source.isExistingPCFile(); }

   /** The name shown in the window title. */
   public String getDisplayName()
   {
      if (m_title != null) { return m_title; }
      return (m_source != null) ? m_source.getDisplayName() : m_dataBean.getEnvironment().getString("UNTITLED");
   }

   /** The name kept in the recent files list, which opens the document again. */
   public String getRecentFileDisplayName() { return m_source.getLocation(); }

   /** Returns the statement that contains the given position, scanning from a statement
    * boundary.  The statement runs from the boundary to just past its ';' (or to the end
    * of the text); the last statement also contains the end of the text.
    * @param position the document offset
    * @param parseFrom a statement boundary at or before position
    * @return the statement, or null when no text is left after parseFrom */
   public DBS_StatementObject getStatementIncluding(int position, int parseFrom)
   {
      String text;
      try
      {
         text = getText(0, getLength());
      }
      catch (BadLocationException e)
      {
         return null;
      }
      int start = parseFrom;
      while (start < text.length())
      {
         int end = findStatementEnd(text, start);
         if (end > position || end == text.length())
         {
            String statement = text.substring(start, end);
            String stripped = stripCommentsAndWhitespace(statement, false, true, false);
            boolean isDrop = stripped.length() > 4 && stripped.substring(0, 4).equalsIgnoreCase("DROP")
               && Character.isWhitespace(stripped.charAt(4));
            return new DBS_StatementObject(statement, start, end, statement.length(), stripped, isDrop);
         }
         start = end;
      }
      return null;
   }

   /** Removes the comments, the leading whitespace and the trailing whitespace and ';' of a
    * statement; everything else is kept exactly.  DBS_RunObject.highLightError maps error
    * positions back with this same rule.  The flags are those of the callers' two forms
    * (running and prompting); both forms strip by the one rule.
    * @return the stripped text */
   public String stripCommentsAndWhitespace(String text, boolean forPrompt, boolean forRun, boolean keepCommandPrefix)
   {
      StringBuffer stripped = new StringBuffer(text.length());
      m_firstInterestingPosition = -1;
      int i = 0;
      while (i < text.length())
      {
         int end = endOfToken(text, i);
         if (text.startsWith("--", i) || text.startsWith("/*", i))
         {
            i = end;
            continue;
         }
         if (end == i && stripped.length() == 0 && text.charAt(i) <= 0x20)
         {
            i++;
            continue;
         }
         if (m_firstInterestingPosition < 0) { m_firstInterestingPosition = i; }
         end = Math.max(end, i + 1);
         stripped.append(text, i, end);
         i = end;
      }
      if (m_firstInterestingPosition < 0) { m_firstInterestingPosition = text.length(); }
      int len = stripped.length();
      while (len > 0 && (stripped.charAt(len - 1) <= 0x20 || stripped.charAt(len - 1) == ';')) { len--; }
      stripped.setLength(len);
      return stripped.toString();
   }

   /** The offset, in the text last given to stripCommentsAndWhitespace, of its first
    * character that is not whitespace or comment. */
   public int getFirstInterestingPositionInStatement() { return m_firstInterestingPosition; }

   /** Returns the offset just past the ';' that ends the statement starting at start, or the
    * length of the text. */
   private static int findStatementEnd(String text, int start)
   {
      int i = start;
      while (i < text.length())
      {
         int end = endOfToken(text, i);
         if (end > i) { i = end; continue; }
         if (text.charAt(i) == ';') { return i + 1; }
         i++;
      }
      return i;
   }

   /** Returns the offset just past the comment, string literal or quoted identifier that
    * starts at i, or i when none starts there. */
   private static int endOfToken(String text, int i)
   {
      if (text.startsWith("--", i))
      {
         int end = text.indexOf('\n', i);
         return (end < 0) ? text.length() : end + 1;
      }
      if (text.startsWith("/*", i))
      {
         int level = 0;
         while (i < text.length())
         {
            if (text.startsWith("/*", i)) { level++; i += 2; }
            else if (text.startsWith("*/", i)) { i += 2; if (--level == 0) { return i; } }
            else { i++; }
         }
         return i;
      }
      char c = text.charAt(i);
      if (c == '\'' || c == '"')
      {
         int end = text.indexOf(c, i + 1);
         return (end < 0) ? text.length() : end + 1;
      }
      return i;
   }
}
