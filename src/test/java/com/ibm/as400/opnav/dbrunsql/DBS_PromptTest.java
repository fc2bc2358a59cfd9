/*
 * Checks Edit > Prompt at chosen caret positions. The statement or command at the caret is shown
 * in a prompter; OK writes the prompter's new text back in its place, and Cancel leaves the editor
 * unchanged. The prompt helper returns what the prompter first showed, read before the new text is
 * typed in.
 */
package com.ibm.as400.opnav.dbrunsql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dialog;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Edit > Prompt on a statement, a command and an empty position. */
class DBS_PromptTest
{
   DBS_TestWindow w = DBS_TestWindow.start();

   @AfterEach
   void close()
   {
      w.exit();
   }

   /** Prompts at a caret position, sets the prompter's text and presses the button.
    * @return the text the prompter showed */
   String prompt(int caret, String title, String field, String text, String button)
   {
      DBS_TestWindow.onEdt(() -> w.editor().setCaretPosition(caret));
      w.click("Edit_Prompt");
      Dialog d = DBS_TestWindow.dialog(title);
      JTextComponent input = (JTextComponent) DBS_TestWindow.find(d, field);
      String shown = input.getText();
      DBS_TestWindow.onEdt(() -> input.setText(text));
      DBS_TestWindow.press(d, button);
      // Waits for any work the button started to finish before the caller reads the editor.
      DBS_TestWindow.waitForRun();
      return shown;
   }

   @Test
   void promptOnAStatementReplacesItWithTheBuiltOne()
   {
      w.setText("VALUES 1;  SELECT * FROM T  ;\nVALUES 3;");
      // Offset 14 falls inside "SELECT", so the prompter shows that statement without its
      // surrounding spaces or semicolon, and OK replaces only that part.
      assertEquals("SELECT * FROM T", prompt(14, "Statement builder", "SQLAssistText", "SELECT A FROM T", "OK"));
      assertEquals("VALUES 1;  SELECT A FROM T  ;\nVALUES 3;", w.editor().getText());
      assertEquals("SELECT A FROM T", prompt(14, "Statement builder", "SQLAssistText", "VALUES 9", "Cancel"));
      assertEquals("VALUES 1;  SELECT A FROM T  ;\nVALUES 3;", w.editor().getText());
   }

   @Test
   void promptOnACommandWritesTheNewCommandBack()
   {
      w.setText("cl: CHGQRYA QRYTIMLMT(5);\nVALUES 1;");
      // The prompter shows the command without the "cl: " prefix, and the new command is written
      // back after the prefix.
      assertEquals("CHGQRYA QRYTIMLMT(5)", prompt(5, "Prompt command", "CommandText", "CHGQRYA QRYTIMLMT(*NOMAX)", "OK"));
      assertEquals("cl: CHGQRYA QRYTIMLMT(*NOMAX);\nVALUES 1;", w.editor().getText());
      prompt(5, "Prompt command", "CommandText", "ENDDBG", "Cancel");
      assertEquals("cl: CHGQRYA QRYTIMLMT(*NOMAX);\nVALUES 1;", w.editor().getText());
   }

   @Test
   void promptOnAnEmptyPositionInsertsANewStatement()
   {
      // An empty editor gives an empty prompter, and the built statement is inserted with a
      // semicolon.
      assertEquals("", prompt(0, "Statement builder", "SQLAssistText", "VALUES 1", "OK"));
      assertEquals("VALUES 1;", w.editor().getText());
      w.setText("VALUES 1;\n-- note\n");
      // Offset 12 lies in the comment line after the only statement, so the prompter is empty, and
      // the new statement replaces the newline and comment that follow "VALUES 1;".
      assertEquals("", prompt(12, "Statement builder", "SQLAssistText", "VALUES 2", "OK"));
      assertEquals("VALUES 1;VALUES 2;", w.editor().getText());
      // Smart statement selection is on by default, so this click turns it off and the last click
      // turns it back on; offset 18 is the end of the text, so the statement is appended.
      w.click("Options_SmartStatementSelection");
      assertEquals("", prompt(18, "Statement builder", "SQLAssistText", "VALUES 3", "OK"));
      assertEquals("VALUES 1;VALUES 2;VALUES 3;", w.editor().getText());
      w.click("Options_SmartStatementSelection");
   }
}
