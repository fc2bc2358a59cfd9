/* Stand-in for the database utilities' native platform calls: answers the platform's monospaced font. */
package com.ibm.as400.opnav.dbutil;

import java.awt.Font;
import java.util.Vector;

/** Asks the platform for information; the answers are put into m_vJNIReturnsContainer. */
public class dbujnicaller
{
   /** The answers of the last call. */
   public Vector m_vJNIReturnsContainer = new Vector();

   /** Request 98 answers the name of the platform's monospaced font. */
   public void CQuickviewOrOpenCall(String arg1, String arg2, String arg3, String arg4, int request)
   {
      m_vJNIReturnsContainer.clear();
      m_vJNIReturnsContainer.addElement(Font.MONOSPACED);
   }
}
