package com.ibm.as400.opnav.dbrunsql;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JDBCBlob;
import com.ibm.as400.access.AS400JDBCBlobLocator;
import com.ibm.as400.access.AS400JDBCCallableStatement;
import com.ibm.as400.access.AS400JDBCClob;
import com.ibm.as400.access.AS400JDBCClobLocator;
import com.ibm.as400.access.AS400JDBCConnection;
import com.ibm.as400.access.AS400JDBCParameterMetaData;
import com.ibm.as400.access.AS400JDBCStatement;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobLog;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.QueuedMessage;
import com.ibm.as400.opnav.OpNavUserTaskManager;
import com.ibm.as400.opnav.dbfunction.DBF_ResultSetConverter;
import com.ibm.as400.opnav.dbfunction.DBP_Statements;
import com.ibm.as400.opnav.dbperfmon.DBP_ExplainableStmts;
import com.ibm.as400.opnav.dbperfmon.DBP_ExplainableStmtsBean;
import com.ibm.as400.opnav.dbutil.DBU_Constants;
import com.ibm.as400.opnav.dbutil.DBU_Environment;
import com.ibm.as400.opnav.dbutil.DBU_Job;
import com.ibm.as400.opnav.dbutil.DBU_Message;
import com.ibm.as400.opnav.dbutil.DBU_PerfMonitorDetailed;
import com.ibm.as400.opnav.dbutil.DBU_PerfMonitorSPCaller;
import com.ibm.as400.opnav.dbutil.DBU_PerfMonitorTools;
import com.ibm.as400.opnav.dbutil.DBU_PlanCacheSPCaller;
import com.ibm.as400.opnav.dbutil.DBU_PlanCacheSnapshot;
import com.ibm.as400.opnav.dbutil.DBU_Tools;
import com.ibm.as400.opnav.dbve.DBV_App;
import com.ibm.as400.ui.framework.SystemResourceFinder;
import com.ibm.as400.ui.framework.java.MenuManager;
import com.ibm.as400.ui.framework.java.PanelManager;
import com.ibm.as400.ui.framework.java.SplitPaneManager;
import com.ibm.as400.ui.framework.java.TabbedPaneManager;
import com.ibm.as400.vaccess.ErrorDialogAdapter;
import com.ibm.as400.vaccess.SQLResultSetTablePane;
import com.ibm.registry.RegistryNode;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;

public class DBS_RunObject
{

	/**
	 * Sentinel values are compared by reference (== and !=) throughout, so a literal argument
	 * whose text happens to equal one of these strings is never mistaken for it. Always add the
	 * constant itself, never a copy.
	 */
	private final String NULL_PARAMETER = " user specified 'null' ";
	private final String NON_PARAMETERIZED_PARAMETER = " this parm was not parameterized";

	/**
	 * Run type codes stored in m_runType. The public codes are passed to runVisualExplain by
	 * callers.
	 */
	private static final int  RUNALL = 1, RUNFROMSELECTED = 2, RUNSELECTED = 3, CHECKSYNTAX = 4;
	
	public static final int  EXPLAINONLY = 5, RUNANDEXPLAIN = 6, EXPLAINWHILERUNNING = 7 ;
	
	public static final int PROMPTSELECTED = 8;
	
	/**
	 * SQL text limits. 32768 characters apply before V5R4 and 2097152 from V5R4; longer text is
	 * executed in stripped form.
	 */
	public static final int SQL_STMT_LIMIT_32K = 32*1024;
	public static final int SQL_STMT_LIMIT_2M = 2*1024*1024;
	
	private JTextArea m_inputTextArea;
    private PanelManager m_inputAreaPM;
    private JTextArea m_outputMessagesTextArea;
    private TabbedPaneManager m_outputTabsPM;
    private JTabbedPane m_outputTabbedPane;
    private PanelManager m_MainPM;

	private boolean m_turnDebugOffAfterVE;
	
    DBS_Document m_inputDocument;
    Connection m_connection = null;
    int m_runType = 0, m_positionToStartAt, m_positionToEndAt;
    boolean m_smartStatementSelection;

    String m_statementRanSuccessfully;
    String m_statementRanSuccessfullyWithWarnings;
    
    private DBS_RunSQLDataBean m_dataBean;
    boolean m_stopOnErrors;
    boolean m_ignoreSQLState42704; //drop ignored.
    
    String m_sqlToExecute=null, m_StrippedStmt=null;
    boolean m_displayResultsInSeparateWindow;

    private DBU_Environment m_env = null;
    boolean m_deferMessages;
    
    /** Reference to the active detailed monitor used for Visual Explain, which is either one that already
     * existed and we're sharing, or one created for this SQL statement which we'll need to delete when VE is complete. **/
    private DBU_PerfMonitorDetailed m_VisualExplainMonitor = null; 
    /** Indicates whether we're using a monitor that already existed or one we created. **/
    boolean m_SharingOtherMonitor = false;
    
    /** Message number of starting point in joblog **/
    private int m_startMessageNum = 0;
    /** Message number of ending point in joblog **/
    private int m_endMessageNum = 0;

    /** reference to the server Job object associated with this connection*/
    private Job m_job = null;
    
    private Vector m_parameters;
	/**
	 * This is true only while Visual Explain clicks the debug-messages menu item itself.
	 */
	public static boolean m_doingVE=false;
	
	private boolean m_bStopExplainWhileRunningRequested;
	
    /**
     * All components are looked up by name in the panel layout. The options are read once here,
     * and later changes to those options are not seen by this object.
     */
    public DBS_RunObject(PanelManager MainPM, DBS_RunSQLDataBean dataBean)
    {
        m_MainPM = MainPM;
        m_dataBean = dataBean;
        m_env = m_dataBean.getEnvironment();
        SplitPaneManager sppm = (SplitPaneManager) m_MainPM.getDelegateManager("InputOutputSplitPane");
        m_inputAreaPM = (PanelManager) sppm.getDelegateManager("InputArea");
	    m_inputTextArea = (JTextArea) m_inputAreaPM.getComponent("InputTextArea");
	    m_inputDocument = (DBS_Document) m_inputTextArea.getDocument();
	    m_outputTabsPM = (TabbedPaneManager) ((PanelManager)sppm.getDelegateManager("OutputArea")).getDelegateManager("OutputTabs");
        m_outputMessagesTextArea = (JTextArea) m_outputTabsPM.getComponent("MessagesTab.MessagesTextArea");
        m_outputTabbedPane = m_outputTabsPM.getTabbedPane();
        m_statementRanSuccessfully = m_env.getString("STATEMENT_RAN_SUCCESSFULLY");
        m_statementRanSuccessfullyWithWarnings = m_env.getString("STATEMENT_RAN_SUCCESSFULLY_WITH_WARNINGS");
        
        setOptionMemberVariables();
    }

    private void setOptionMemberVariables(){
		MenuManager menuMgr = m_MainPM.getMenuManager("OptionsMenu");
        if (((JCheckBoxMenuItem) menuMgr.getMenuItem("Options_StopOnError").getComponent()).isSelected())
            { m_stopOnErrors = true; } else { m_stopOnErrors = false; }
        if (((JCheckBoxMenuItem) menuMgr.getMenuItem("Options_IgnoreSQLState42704").getComponent()).isSelected())
            { m_ignoreSQLState42704 = true; } else { m_ignoreSQLState42704 = false; }
        if (((JCheckBoxMenuItem) menuMgr.getMenuItem("Options_SmartStatementSelection").getComponent()).isSelected())
            { m_smartStatementSelection = true; } else { m_smartStatementSelection = false; }
        if (((JCheckBoxMenuItem) menuMgr.getMenuItem("Options_DisplayResultsInSeparateWindow").getComponent()).isSelected())
            { m_displayResultsInSeparateWindow = true; } else { m_displayResultsInSeparateWindow = false; }
        
        m_deferMessages = ((JCheckBoxMenuItem) menuMgr.getMenuItem("Options_DeferRunHistory").getComponent()).isSelected();
    }
    
    public void runSelected()
    {
        if (!getConnection()) return;
        m_runType = RUNSELECTED;

        m_positionToStartAt = m_inputTextArea.getSelectionStart();
        m_positionToEndAt = m_inputTextArea.getSelectionEnd();

        executeStatement();

        return;
    }

	public void runVisualExplain(int action) { 
    	// The run type is set before the connection check, unlike the other run entry points.
    	m_runType = action;

    	if (!getConnection()) return;

    	Statement lastStatementExecuted = m_dataBean.getGlobalSQLStatementBeingExecuted();
    	DBS_RunObject runningObject = m_dataBean.getGlobalRunningObject();
    	// Explain while running with a statement already running in the session explains that
    	// statement through the running object. In every other case, the selection is executed.
    	if (!(m_runType ==EXPLAINWHILERUNNING) || runningObject==null){
	        m_positionToStartAt = m_inputTextArea.getSelectionStart();
	        m_positionToEndAt = m_inputTextArea.getSelectionEnd();
	        executeStatement();
    	} else {
    		
    		if (lastStatementExecuted ==null){
    			String noSQLFoundInCurrentJob = m_env.getString("NO_SQL_FOUND_IN_CURRENT_JOB");
		        DBU_Message.sendMessageWithOkButton(
		                noSQLFoundInCurrentJob, 
		                1,
		                m_env,
		                m_MainPM.getWindow());
		        return;
    		}
    		
    		DBU_Job curJob = m_env.getServerJob();
    		runningObject.callExplainWhileRunning(curJob);
    	}

        return;
    }
    
    public void runFromSelected()
    {
        if (!getConnection()) return;
        m_runType = RUNFROMSELECTED;
        // Running from the selection starts at the start of the selection and runs to the end of
        // the text.
        m_positionToStartAt = m_inputTextArea.getSelectionStart();
        try {
            m_positionToEndAt = m_inputTextArea.getLineEndOffset (m_inputTextArea.getLineCount()-1);
        } catch (BadLocationException ble) {
            DBU_Message.sendErrorMessage (ble, m_env, m_MainPM.getWindow());
        }

        executeStatement();
        return;
    }

    public void runAll()
    {
        if (!getConnection()) return;
        m_runType = RUNALL;
        m_positionToStartAt = 0;
        try {
            m_positionToEndAt = m_inputTextArea.getLineEndOffset (m_inputTextArea.getLineCount()-1);
        } catch (BadLocationException ble) {
            DBU_Message.sendErrorMessage (ble, m_env, m_MainPM.getWindow());
        }

        executeStatement();
        return;
    }

    public void checkSyntax()
    {
        if (!getConnection()) return;
        m_runType = CHECKSYNTAX;

        m_positionToStartAt = m_inputTextArea.getSelectionStart();
        m_positionToEndAt = m_inputTextArea.getSelectionEnd();

        executeStatement();

        return;
    }

    public void promptSelected()
    {
        if (!getConnection()) return;
        m_runType = PROMPTSELECTED;

        m_positionToStartAt = m_inputTextArea.getSelectionStart();
        m_positionToEndAt = m_inputTextArea.getSelectionEnd();

        executeStatement();

        return;
    }

    /**
     * Executes the input SQL statement as a stored procedure call.  Handles input and
     * output parameters, if any.
     * 
     * @param stmt The string of the SQL statement to execute.
     * @param messages The output messages buffer.  Status for return codes and output
     * parameters will be appended to this buffer.
     * @param explainWhileRunning Whether to start explain while running before the call is executed.
     * @return The Statement object.  Returns null if the statement couldn't be prepared
     * because the procedure doesn't exist, so the call can still be attempted in the main
     * SQL execution path (as an external program call).
     */
    private CallableStatement processStoredProcedureRequest(String stmt, StringBuffer messages, boolean explainWhileRunning)
    throws SQLException
    {
    	String parameterizedStmt = parameterizeStmt(stmt.indexOf("("), stmt);

    	AS400JDBCCallableStatement cs = null;

    	try { //preparing proc
	   		m_env.hideStatementsFromUserPerfMon(false);
	
    		// Parameter 1 must always be the return value. A "?=" is added in front unless the
    		// statement already supplies one, so the user's arguments start at parameter 2.
    		if (stmt.startsWith("{?=") || stmt.startsWith("?=")) {
	   			cs = (AS400JDBCCallableStatement) m_connection.prepareCall(parameterizedStmt, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);    		
	    	} else {
	    		// Add a ? to be registered as the return code
    			cs = (AS400JDBCCallableStatement) m_connection.prepareCall("?=" + parameterizedStmt, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);    		
	    	}
    	} catch (SQLException sqle){  //problem preparing proc
	    	DBU_Tools.trace ("Exception preparing the call statement:",sqle);
	    	// SQL state 42704 means the procedure could not be found. Returning null sends the
	    	// CALL through the plain statement path, which can still run a program that has no
	    	// registered procedure.
	    	if (sqle.getSQLState().equals("42704")){
	 	    	DBU_Tools.trace ("It looks like the procedure may not exist.  However, since");
		    	DBU_Tools.trace ("external programs can be called without a registered stored");
		    	DBU_Tools.trace ("procedure, we're not going to rethrow the exception but will");
		    	DBU_Tools.trace ("return null so the call will be attempted again in the main");
		    	DBU_Tools.trace ("statement execution path.");
		    	return null;
    		} 
	    	throw sqle;
    	} //end catch (problem preparing proc)

      	AS400JDBCParameterMetaData pmd = (AS400JDBCParameterMetaData) cs.getParameterMetaData();
		
   		// The return value is always read as an INTEGER from parameter 1, after execution.
   		cs.registerOutParameter(1, Types.INTEGER);
   		
   		// parmNo counts only real markers, while i walks every argument. The two drift apart
   		// whenever an argument was left in the text unchanged.
   		int parmNo = 2;	// The real parameter number in the PreparedStatement (output)
   		for (int i=0; i<m_parameters.size(); ++i) {
   			// i == the index as pulled from the java Vector
   			if (m_parameters.elementAt(i) != NON_PARAMETERIZED_PARAMETER) {
   				// The mode is taken from the server's parameter metadata, not from the text. This
   				// is why literals for OUT-only parameters are not set as input.
   				int mode = pmd.getParameterMode(parmNo);
				if (mode == ParameterMetaData.parameterModeIn || 
						mode == ParameterMetaData.parameterModeInOut) {
					if (m_parameters.elementAt(i) == NULL_PARAMETER) {
		  				// An explicit null argument is bound as SQL NULL, and all other values are
		  				// bound as strings. Any conversion to the parameter's real type is left to
		  				// the driver.
		  				cs.setNull(parmNo, Types.NULL);
					} else {
		  				cs.setObject(parmNo, m_parameters.elementAt(i));
					}
				} 
				if (mode == ParameterMetaData.parameterModeOut || 
					mode == ParameterMetaData.parameterModeInOut) {
					cs.registerOutParameter(parmNo, Types.NULL);
				}
   				parmNo++;
   			}
   		} //end for - setting stored procedure parameters

   		DBU_Tools.trace(">>>>>>>>>>  About to execute CALL statement: " + parameterizedStmt);
   		// The running statement is published before execution so that an explain-while-running
   		// request from another object in the session can find it. It is cleared straight after
   		// execute.
   		m_dataBean.setGlobalSQLStatementBeingExecuted(cs);
		// While the CALL runs, the explain-while-running menu item and button are enabled (on V6R1
		// or later only). They are disabled again once execute returns.
		disableExplainWhileRunningControls(false); //disable controls until executing is set to false.
		if (explainWhileRunning){
			DBU_Job curJob = m_env.getServerJob();
			callExplainWhileRunning(curJob);
		}
		
   		try {
   			cs.execute();
   		} catch (SQLException sqle) {
   			cs.close(); // a failed call has no results to show
   			throw sqle;
   		}
   		disableExplainWhileRunningControls(true);
   		m_dataBean.setGlobalSQLStatementBeingExecuted(null);
   		
		// The return value is assumed to be non-null, because it is registered as an INTEGER
		// output.
		String returnCode = cs.getObject(1).toString();
        messages.append(MessageFormat.format(m_env.getString("RETURN_CODE"), returnCode));
        messages.append("\n\n");

   		parmNo = 2;	// The real parameter number in the callableStatement (output)
        for (int i=0; i<m_parameters.size(); ++i) {
   			// i == the index as pulled from the java Vector
   			if (m_parameters.elementAt(i) != NON_PARAMETERIZED_PARAMETER) {
   				int mode = pmd.getParameterMode(parmNo);
				if (mode == ParameterMetaData.parameterModeOut || 
					mode == ParameterMetaData.parameterModeInOut) {
					// Output parameters are reported by their position in the argument list,
					// counting from 1, not by JDBC parameter number. For example, in CALL P(X, ?),
					// the marker is JDBC parameter 3 but is reported as parameter 2.
					String parmNum = String.valueOf(i+1);
					String value = null;
					Object obj = cs.getObject(parmNo);
					
					if (obj == null) {
						value = null;
					} else if (obj instanceof AS400JDBCClob 
								|| obj instanceof AS400JDBCClobLocator 
								|| obj instanceof AS400JDBCBlob 
								|| obj instanceof AS400JDBCBlobLocator) {
						String lobType = "";
						long lobLen = 0;
						int amountShown = 0;
						boolean isTruncated = false;
						
						try {
							if (obj instanceof AS400JDBCClob || obj instanceof AS400JDBCClobLocator ) {
								Clob clob = (Clob)obj;

								lobType = "CLOB";

								lobLen = clob.length(); 
								// LOB output is capped at 32740 characters or bytes. A
								// 100000-character CLOB shows only its first 32740 characters.
								isTruncated = lobLen > 32740 ? true : false;
					
								// Check to see if we need to truncate.  If so, we won't grab the whole LOB.
								amountShown = isTruncated ? 32740 : (int)clob.length();
								value = clob.getSubString(1, amountShown);
								
							} else if (obj instanceof AS400JDBCBlob || obj instanceof AS400JDBCBlobLocator) {
								Blob blob = (Blob)obj;

								lobType = "BLOB";

								lobLen = blob.length(); 
								isTruncated = lobLen > 32740 ? true : false;
								amountShown = isTruncated ? 32740 : (int)lobLen;
								value = HexFormat.of().withUpperCase().formatHex(blob.getBytes(1, amountShown));
							}
							
							// A truncated LOB is labelled with the shown and total sizes, for
							// example "2 (<shown size> / <total size> CLOB)", formatted by
							// generateDisplaySize.
							if (isTruncated) {
								parmNum += " (";
								parmNum += DBU_Tools.generateDisplaySize(new BigDecimal(amountShown), 2, m_env);
								parmNum += " / ";
								parmNum += DBU_Tools.generateDisplaySize(new BigDecimal(lobLen), 2, m_env);
								parmNum += " " + lobType + ")";
							}
						} catch (Exception e) {
							DBU_Tools.trace("Exception retrieving LOB value", e);
							value = m_env.getString("UNKNOWN");
						}
					} else {
						value = obj.toString();
					}
	
					messages.append(MessageFormat.format(m_env.getString("OUTPUT_PARAMETER"), parmNum, value));
	        		messages.append("\n");
				}
   				parmNo++;
   			}
   		} 
        messages.append("\n"); //extra blank line for looks.
        // The list is dropped once the values have been bound and reported. Each CALL rebuilds it
        // in parameterizeStmt.
        m_parameters = null; // release the memory held by the parameter list
        return (cs);
    } //end processStoredProcedureRequest

    /**
     * Replaces the literal arguments of a CALL statement with parameter markers and collects
     * their values in m_parameters.
     */
    private String parameterizeStmt(int indexOfFirstLeftParen, String stmt) throws SQLException {
    	// Rewrites the literal arguments of a CALL into parameter markers and fills m_parameters
    	// with one entry per argument, in argument order. For example, CALL P('a''b', 12, ?, null)
    	// with a period decimal separator becomes CALL P(?, ?, ?, ?), and m_parameters holds
    	// "a'b", "12", "?" and NULL_PARAMETER. A statement with no left parenthesis is returned
    	// unchanged with an empty list.
    	m_parameters = new Vector();
    	if (indexOfFirstLeftParen == -1) {
    		// This statement is not a stored procedure call - no parameters!
    		return stmt;
    	}
    	final char SINGLE_QUOTE = '\'';
    	
    	// the parameters of the stored procedure.
    	int inCommentLevel=0,inParenthesesLevel=0, inOneLineComment=0, inString=0, inNumericString=0;
    	boolean expectingNextTrueParameter = false; //true if we encounter a comma
    	StringBuffer parameter = null;  //the value of a parameter if it is true and is being gathered.
    	
		StringBuffer retStmt = new StringBuffer(stmt.length());

	    // Everything up to and including the first left parenthesis is copied unchanged. From here
	    // on, each character is either copied or replaced by a single '?'.
	    retStmt.append(stmt.substring(0,indexOfFirstLeftParen+1));
	    // A comma ends a numeric literal only when the decimal separator is a period
	    boolean needToRemapNumericSeparator = m_dataBean.getConnectionManager().getCurrentDataSource().getDecimalSeparator().equals(".");
	    
	    //start looking for the parms right after the first left parentheses.
    	for (int i = indexOfFirstLeftParen+1; i<stmt.length(); i++){
		    // Inside a quoted literal nothing is copied to retStmt, because the whole literal was
		    // already replaced by one '?' when its opening quote was seen. A doubled quote ('')
		    // adds one quote to the value and does not end the literal.
		    if (inString!=0 ){                  //processing chars in a true string
    		    if (stmt.charAt(i) == SINGLE_QUOTE){ //could be the end or could be an embedded single quote
    		        //look ahead to next character for another single quote
    		        //if it is a single quote then we have found an embedded single quote
    		        if ( (i+1)<stmt.length()  &&  ( stmt.charAt(i+1) == SINGLE_QUOTE )){
    		            parameter.append(SINGLE_QUOTE);
    		            ++i;					//also skip the second one
		    		} else { //yes this is the end of the string
	    		        inString = 0;
	    		        m_parameters.add(parameter.toString()); //add the parameter to our list
	    		        expectingNextTrueParameter = true;
		    		}
    			} else {                                      //continue gathering characters
                	parameter.append(stmt.charAt(i));
    			}
    		} else if (inNumericString!=0){
           		//this if catches parts of the number or when it stops
                char c = stmt.charAt(i);
                // A numeric literal ends at whitespace, at ')', at the start of a comment, or at
                // ',' only when the decimal separator is a period. With a comma separator, "1,5"
                // is collected as one value, 1.5.
                if (isWhitespace(stmt,i) || c == ')' || (c==',' && needToRemapNumericSeparator) 
                        || (((i+1) < stmt.length()) && ( stmt.substring(i,i+2).equals("/*")|| stmt.substring(i,i+2).equals("--")))){
                    //Get the literal and add it to the collection of parms.
                    m_parameters.add(parameter.toString()); 
                    inNumericString=0;  //not operating on a numeric parm anymore
                    expectingNextTrueParameter=true; //the number just ended.. we can now expect a next parm.
                    
                    if (c=='/' || c=='-'){
                        --i;  //reprocess the start of a comment, which copies it
                    } else {
                        retStmt.append(c);
                    }

                    // A ')' that ends a number always ends the argument list. Parenthesised
                    // expressions never reach this branch, because they are not numeric literals.
                    if (c==')' ) { 
                        break;  //done processing since at end of parms
                    }
                    //a comma starts the next parameter
                    if (c==','){
                        expectingNextTrueParameter = false;
                    }
                } else {
                    // Collected numbers always use '.' as the decimal point, whatever separator
                    // the user typed. For example, "3,25" is stored as "3.25".
                    if (c==',') {
                        parameter.append('.');
                    } else {
                        parameter.append(stmt.charAt(i));
                    }
                }
		    } else {  //not inside of a string.
		        // Outside a literal, every character is copied first. Later branches then only
		        // adjust the copy, by deleting the last character or overwriting it with '?'.
		        retStmt.append(stmt.charAt(i));
		      if (inCommentLevel>0) {
		          //comments can be nested so look for both delimiters
	    		  if ( (i+1)<stmt.length()  &&  (stmt.substring(i,i+2).equals("*/") ) ){ //reached an end to the comment
	    		      --inCommentLevel;
	    		      ++i;
	    		      retStmt.append(stmt.charAt(i)); //also skip the second one
	    		  } else if ( (i+1)<stmt.length()  &&  (stmt.substring(i,i+2).equals("/*") ) ){ //reached a nested comment
	    		      ++inCommentLevel;	    		      
	    		      ++i; //also skip the second one
	    		      retStmt.append(stmt.charAt(i));
	    		  }
		      } else if (inOneLineComment!=0) {
              	if (stmt.charAt(i) == '\n') {
              	    inOneLineComment = 0;
              	}
		      } else if ( !((stmt.charAt(i) == ')') && inParenthesesLevel>0)  && isWhitespace(stmt,i)){ 
		        //we can ignore whitespace outside of a string.
		      } else if (stmt.charAt(i) == ')'){
			    if ( inParenthesesLevel>0){ 
			        --inParenthesesLevel; //could be a ) at the end of a function embedded in the original query
			    } else if (inParenthesesLevel<=0) { 
			      break; //no more parameters since we hit the final parentheses.
			    }
			  } else {      //anything embedded between parentheses isn't a parameter.
	    		  if ( (i+1)<stmt.length()  &&  (stmt.substring(i,i+2).equals("/*") ) ){  // Multi line comment
	    		      ++inCommentLevel;
	    		      ++i; //also skip the second one
	    		      retStmt.append(stmt.charAt(i));
	    		  } else if ( (i+1)<stmt.length()  &&  (stmt.substring(i,i+2).equals("--") ) ){ // One line comment
	    			  inOneLineComment = 1;
	    		  } else if (expectingNextTrueParameter)	{
					// While skipping the rest of an argument that was not replaced, parentheses
					// are counted so that commas inside a function call such as F(1, 2) do not
					// start a new argument.
					if (stmt.charAt(i) == '(') {
						++inParenthesesLevel;
					}
					// a comma outside of nested parentheses starts the next parameter
					if (inParenthesesLevel<=0 && stmt.charAt(i) == ',') {
					    expectingNextTrueParameter = false;
					}
			    } else {
			    	//potentially creating a new parameter
					  char val = stmt.charAt(i); 
					  // A marker the user typed stays as it is in the statement. It is recorded as
					  // the string "?" so that the argument positions stay aligned with the
					  // parameter numbers.
					  if (val == '?') { //this is a real parameter
					      m_parameters.add("?");
					      expectingNextTrueParameter = true;
					  } else if (val=='\'' || Character.isDigit(val) || val=='+' || val=='-' || ( (val==',') && !needToRemapNumericSeparator) ) {
					      // A quote, digit, sign, or (with a comma decimal separator) a leading
					      // comma starts a literal. The character just copied is swapped for '?',
					      // so each literal takes exactly one marker position.
					      parameter = new StringBuffer(99); //initial capacity, grows as needed
					      if (val=='\'') {
					          inString = 1;
					      } else {
					          inNumericString = 1;
					          if (val==',' ) {
					              parameter.append('.');
					          } else {
				 	              parameter.append(val); 
					          }
					      }
					      retStmt.deleteCharAt(retStmt.length()-1);
					      retStmt.append('?');
					      
					  } else if ((i+3)<stmt.length() && stmt.substring(i,i+4).equalsIgnoreCase("null")) {
			              // Only the first four characters are matched, case-insensitively. The
			              // three characters after the 'n' are skipped, and the copied 'n' is
			              // overwritten with '?'.
			              m_parameters.add(NULL_PARAMETER);
					      retStmt.setCharAt(retStmt.length()-1,'?');
					      i += 3;
					      expectingNextTrueParameter = true;
					  } else {
					      // Any other argument, such as a host variable or an expression, stays in
					      // the statement text as written. It gets a placeholder entry so that the
					      // list still has one entry per argument. The placeholder does not take a
					      // parameter number.
					      m_parameters.add(NON_PARAMETERIZED_PARAMETER);
					      expectingNextTrueParameter = true;//we can expect a real parameter.
					  }
				}
		    }  // end of in string
		  }
	    } 
	    
		return retStmt.toString();
	}

    private boolean isWhitespace(String stmt, int i) {
      char c = stmt.charAt(i);
      if (c==' ' || c == '\t' || c== '\n' || c=='\r') {
          return true;
      } else {
          return false;
      }
    }
    
	//this is the main thread that is used to execute all of 
	//the statements from the input text area.
    private boolean executeStatement()
    {
		class executeStmtThread implements Runnable 
		{		
			public executeStmtThread() {
			}

			public void run()
		    {
				
				disableControlsWhileRunning(true);
				// With smart statement selection off and nothing selected, the prompter opens with
				// empty text. Only a selection (with smart selection off) limits the run to the
				// selected text. Every other case walks the document.
				if (!m_smartStatementSelection &&  m_runType == PROMPTSELECTED && m_inputTextArea.getSelectedText()==null){
					promptStatement("", "", m_positionToStartAt, m_positionToEndAt, false);
				}else if ((m_runType == RUNSELECTED ||  m_runType == EXPLAINONLY || m_runType == RUNANDEXPLAIN ||
						m_runType == EXPLAINWHILERUNNING || m_runType == CHECKSYNTAX ||  m_runType == PROMPTSELECTED )
							&&  (!m_smartStatementSelection &&  m_inputTextArea.getSelectedText()!=null )){
					executeStatementImpl(false);
				} else {
					executeStatementImpl(true);
				}
				
				//block until the explain while running setup is finished.
				while (m_dataBean.isExplainWhileRunningSetupInProgress()){
					try { 
						//Make sure explain while running is finished before setting 
						//disable controls while running back to false.  
						Thread.sleep(500);
					} catch (InterruptedException e) {
						DBU_Tools.trace("Interrupted waiting for explain while running to complete", e);
					}
				}
				// The controls are re-enabled only after any explain-while-running setup has
				// finished. The setup is polled every 500 ms.
				disableControlsWhileRunning(false);
				
		    }
		}
		// The statements run on their own non-daemon thread, which means the program does not exit
		// while a statement is still running.
		Thread t = new Thread(new executeStmtThread(), "Run_SQL_Scripts_Statement_Thread");
		t.setPriority(Thread.MAX_PRIORITY);
		t.setDaemon(false);
		t.start();
		return true;
	}

	private void executeStatementImpl(boolean useDocumentToExecute)
    {
        Statement stmt = null; //the statement to process.
		boolean VisualExplainSetup  = false;
		boolean firstResultSet = true;
		
		StringBuffer messages = null;
		
		Calendar startTime = null, endTime = null; 

		StringBuffer selectedStmt = null;
		
		DBS_StatementObject effectiveStmtObject = null;
		DBS_StatementObject nextStmtObject = null;

	    // Offset from which the next statement is searched. It moves to the end of each statement
	    // as the run proceeds.
	    int currentStartPosition = m_positionToStartAt;
		
		// Published so that explain while running, started from another object, can reach this
		// run.
		m_dataBean.setGlobalRunningObject(this); //update the data bean with the current running object.
		
		//get the first DBS_StmtObject to execute
		if (useDocumentToExecute)
			effectiveStmtObject = m_inputDocument.getStatementIncluding(currentStartPosition, 0);
		else {
		    // Runs exactly the selected text as one statement, whatever it contains.
		    selectedStmt = new StringBuffer(m_inputTextArea.getSelectedText()); //selectedStmt obj available
		    effectiveStmtObject = new DBS_StatementObject(selectedStmt.toString(), m_positionToStartAt, m_positionToEndAt, selectedStmt.length(), selectedStmt.toString(), false);
		}
		
	    //make a best effort to get off of the trailing ;;;;;;; 
	    if (useDocumentToExecute) {
		    try {
			   	// Trailing semicolons and whitespace are trimmed from the end offset. For example,
			   	// for "select 1;;; " the end moves back to just after "1", so no empty statement
			   	// is run.
			   	while ( m_positionToEndAt > this.m_positionToStartAt){
		    		char curtxt = m_inputDocument.getText(m_positionToEndAt-1, 1).charAt(0);
		    		if (curtxt == ';' ){
		    			--m_positionToEndAt;
		    		} else if (curtxt ==' ' || curtxt =='\t' || curtxt =='\n' || curtxt =='\r'){
		    		    --m_positionToEndAt; //eat whitespace
		    		}else {
		    		    //not anymore whitespace or semi colons.
		    		    break;
		    		}
			   	} 
	    	} catch (BadLocationException ble){
	    	}
	    }
	    
		if (m_deferMessages){
			// When messages are deferred, the whole run is shown at once. The buffer is sized to
			// about twice the script length plus 500 characters.
			messages = new StringBuffer ((m_positionToEndAt-m_positionToStartAt)*2+500); //make the buffer big if deferring message display
		} else {
			messages = new StringBuffer (300); //buffer to grow as needed.
		}
		
		// When prompting at an empty or comment-only position, the prompter opens with no text.
		// Setting the statement object to null then skips the loop.
		if (useDocumentToExecute && m_runType == PROMPTSELECTED){
			if (effectiveStmtObject==null){//user must be putting text into a new area or there is no text.
				promptStatement("", "", m_positionToStartAt, m_positionToEndAt, false);
			} else if (effectiveStmtObject.getStrippedStatement().length()<=0){
				//the user could be in a comment
				DBS_StatementObject nextObj = m_inputDocument.getStatementIncluding(effectiveStmtObject.getEndingOffset(), effectiveStmtObject.getEndingOffset());
				if (nextObj == null || effectiveStmtObject.getEndingOffset()>m_positionToEndAt) {
					promptStatement("", "", effectiveStmtObject.getStartingOffset(), effectiveStmtObject.getEndingOffset(), false);
					effectiveStmtObject=null;
				}
			}
		}
		
		//one statement per loop pass
		while ( (currentStartPosition <= m_positionToEndAt) && (effectiveStmtObject != null) && !m_dataBean.getGlobalStopNow())
		{
			try {
				if (useDocumentToExecute) {
					// The statement being run is selected in the editor, so the user can see
					// progress.
					m_inputTextArea.setCaretPosition(effectiveStmtObject.getStartingOffset());
			        m_inputTextArea.moveCaretPosition(effectiveStmtObject.getEndingOffset());
			        m_inputTextArea.getCaret().setSelectionVisible(true);
				}
				
				boolean carriageReturnAdded = false;
				boolean hadSQLState = false;

	            //get the incoming SQL statement
	            m_StrippedStmt = effectiveStmtObject.getStrippedStatement();
	            
	            if (m_StrippedStmt.length()>0){ //don't try to run 0 len statements etc.
				        
		            m_sqlToExecute = effectiveStmtObject.getStatement(); //start with the original
		            
		            // Only one trailing ';' is removed here. The statement object already marks
		            // where the statement ends.
		            if (m_sqlToExecute.length()>0 && m_sqlToExecute.charAt(m_sqlToExecute.length()-1)==';') {
	           		 m_sqlToExecute = m_sqlToExecute.substring(0,m_sqlToExecute.length()-1); //get rid of trailing ; 
		            }
	
		    		// addCarriageReturns returns the same object when nothing was added, so
		    		// comparing references shows whether the text changed.
		    		String conv = addCarriageReturns(m_sqlToExecute);
		    		if (conv!=m_sqlToExecute) {
		    			carriageReturnAdded=true;
		    			m_sqlToExecute=conv;
		    		}
				
					if (m_runType != PROMPTSELECTED) {
			            messages.append("> ");				            
			            messages.append(m_StrippedStmt);
			            messages.append("\n\n");
					}
		            //handling for user specified CL commands.  look for cl: at the beginning
			        if (m_StrippedStmt.length()>3 && m_StrippedStmt.substring(0, 3).equalsIgnoreCase("cl:")) {
			           	// This statement is a CL command to execute
			        	Calendar[] times = processCLCommand(m_StrippedStmt.substring(3), m_sqlToExecute, effectiveStmtObject.getStartingOffset(), effectiveStmtObject.getEndingOffset(), messages);
			        	if (times!=null) {
			        		startTime = times[0]; endTime = times[1];
			        	}
			            // A prompt may have replaced the text in the editor, so the statement
			            // object is read again at the same start offset.
			            if (useDocumentToExecute && m_runType == PROMPTSELECTED){ //the prompt may have replaced the text, get the statement again.
							effectiveStmtObject = m_inputDocument.getStatementIncluding(effectiveStmtObject.getStartingOffset(), 0);
			            }
			        }  else if (m_runType == CHECKSYNTAX){ //don't actually send down the statement if this is a syntax check
						markStartingMessageKey();
			        	
			    		// A syntax check only prepares the statement. Any syntax error is thrown
			    		// as an exception before the success message is added.
			    		m_connection.prepareStatement(m_sqlToExecute).close(); //throws the appropriate exceptions if any before showing success message

			    		printJoblogMessages(messages, false);
			        	messages.append(m_env.getString("SYNTAX_CHECK_SUCCESSFUL"));                
			            messages.append("\n\n");            
			        } else if (m_runType == PROMPTSELECTED){
						promptStatement(m_StrippedStmt, m_sqlToExecute, effectiveStmtObject.getStartingOffset(), effectiveStmtObject.getEndingOffset(), false);
						effectiveStmtObject = m_inputDocument.getStatementIncluding(effectiveStmtObject.getStartingOffset(), 0);
			        } else {
			            boolean processingResultsFailed=false; 
					    // A Visual Explain setup that fails stops execution of this statement. The
					    // start and end times are set to the same moment, giving an elapsed time
					    // of 0 ms.
					    if (m_runType == EXPLAINONLY || m_runType == RUNANDEXPLAIN || m_runType == EXPLAINWHILERUNNING) {
							VisualExplainSetup = VisualExplainSetup();
							if (!VisualExplainSetup) processingResultsFailed=true;
						}
						if (processingResultsFailed) {
						    //make sure the times are set for the elapsed time message
						    startTime = Calendar.getInstance();
						    endTime = startTime;
						} else {
		                    boolean processedStoredProc = false; // Did we handle the logic of running a stored procedure call in a special manner?
							// Text taken from the selection has not yet been stripped. Text from
							// the document was stripped when it was parsed.
							if (!useDocumentToExecute) effectiveStmtObject.setStrippedStatement(m_inputDocument.stripCommentsAndWhitespace(effectiveStmtObject.getStatement(), false, true, false));  //documentToExecute stripped it early
							m_StrippedStmt = effectiveStmtObject.getStrippedStatement();
							markStartingMessageKey();
	                    	try { //createStatement or prepareCall
			                    // Statements that begin with "call" and are longer than four
			                    // characters go through the parameter-handling path first. A null
			                    // return falls back to a plain statement.
			                    if (m_StrippedStmt.length()>4 && m_StrippedStmt.substring(0,4).equalsIgnoreCase("call")) {
				                    startTime = Calendar.getInstance();
	                    			// This statement is a Stored Procedure Call.  Try to do it the smart way.
        					    	stmt = processStoredProcedureRequest (m_StrippedStmt, messages, (VisualExplainSetup && (m_runType ==EXPLAINWHILERUNNING)));
			                    	processedStoredProc = (stmt != null);
			                    	endTime = Calendar.getInstance();
			                    }
	                            if (!processedStoredProc) //  we didn't do the special logic, do the default
	                            {
	                            	// A SELECT ... FOR UPDATE needs an updatable, scroll-sensitive
	                            	// cursor. When results can be saved, the statement is
	                            	// scrollable so the save action can rewind it. Otherwise, it
	                            	// is forward-only.
	                            	if (isSelectForUpdate(m_StrippedStmt)) {
	                            		stmt = m_connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
	                    			} else if(m_dataBean.getEnableResultsForSaving() ) {
	                    				stmt = m_connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	                    			} else {
	                    				stmt = m_connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	                    			}
	                            }
							} catch (SQLException sqle) {
							    throw sqle;
							}
						    //if we got here and ve setup succeeded then the statement is prepared.
							if(VisualExplainSetup){
								// Records the joblog position before execution. The end position
								// is taken after execution, so Visual Explain can show the
								// messages from this statement.
								m_startMessageNum = getJoblogMessageNum();
							}								
							// Explain while running starts before execute, because execute blocks
							// this thread until the statement finishes. A stored procedure call
							// has already started it before its own execute.
							if(VisualExplainSetup && (m_runType ==EXPLAINWHILERUNNING) && !processedStoredProc){
								DBU_Job curJob = m_env.getServerJob();
								callExplainWhileRunning(curJob);
							}
		                    try {
						    	if (!processedStoredProc) {
					    		    int maxSQLLen;
					    			m_dataBean.setGlobalSQLStatementBeingExecuted(stmt);
					    			disableExplainWhileRunningControls(false); //disable controls until executing is set to false.
									startTime = Calendar.getInstance();
									if (m_env.atVRMOrHigher(DBU_Constants.V5R4M0)) {
										maxSQLLen = SQL_STMT_LIMIT_2M;
									} else {
										maxSQLLen = SQL_STMT_LIMIT_32K;
									}
                					m_env.hideStatementsFromUserPerfMon(false);

									// Visual Explain runs and statements longer than the release
									// limit (32768 characters before V5R4, 2097152 from V5R4) are
									// sent in stripped form. Everything else is sent as written,
									// with carriage returns added.
									if ((m_runType ==EXPLAINONLY || m_runType == RUNANDEXPLAIN || m_runType == EXPLAINWHILERUNNING  ) || (m_sqlToExecute.length()>maxSQLLen)) {
										DBU_Tools.trace(">>>>>>>>>>  About to execute m_StrippedStmt: " + m_StrippedStmt);
										stmt.execute(m_StrippedStmt);
									} else {
										DBU_Tools.trace(">>>>>>>>>>  About to execute: " + m_sqlToExecute);
										stmt.execute(m_sqlToExecute);
									}
							    	endTime = Calendar.getInstance(); 
							    	disableExplainWhileRunningControls(true); 
									m_dataBean.setGlobalSQLStatementBeingExecuted(null);
						    	}
								printJoblogMessages(messages, false); 
			    			} catch (SQLException sqle) {
				    			disableExplainWhileRunningControls(true);
    							m_dataBean.setGlobalSQLStatementBeingExecuted(null);	    							
			    				final String QUERY_CANCELLED_STATE = "57005";
			    				DBU_Tools.trace(">>>>>>>>>>  Got SQL exception, state is : " + sqle.getSQLState());
							    // Tells the explain-while-running thread to stop waiting for the
							    // statement.
							    if (VisualExplainSetup && (m_runType ==EXPLAINWHILERUNNING)){
							    	m_bStopExplainWhileRunningRequested=true;
							    }
			    				// An explain-only run is expected to end with SQL state 57005.
			    				// That state is not treated as an error for explain only; every
			    				// other failure is rethrown.
			    				if (m_runType != EXPLAINONLY || !(sqle.getSQLState().equals(QUERY_CANCELLED_STATE))) {
					    			//before propagating exception, possibly highlight the error.
						    		if (m_stopOnErrors){
						    			if (useDocumentToExecute) {
						                    // With stop-on-error on, the failing text is
						                    // highlighted, except for a DROP that failed with
						                    // 42704 while that state is being ignored.
						                    if (m_ignoreSQLState42704 && sqle.getSQLState().equals("42704") && effectiveStmtObject.isDropStmt()) {
						                        ;
						                    } else {
							            		highLightError(effectiveStmtObject, stmt, carriageReturnAdded);
						                    }
						    			}
						    		}
						    		stmt.close(); // a failed statement has no results to show
						    		throw sqle;
			    				}
			    			}
		                    if (VisualExplainSetup){
								// The message count after execution, less one, marks the last
								// message that belongs to the statement.
								m_endMessageNum = getJoblogMessageNum() - 1;
								setOptimizationAndDebugForVisualExplain(false);
							}
					    	// Any warnings from the operation come to us here.
					       SQLWarning warnings = stmt.getWarnings();
					       // Any warning changes the final status message to "ran successfully
					       // with warnings".
					       hadSQLState = (warnings != null);
	        	    		while (warnings != null)
	    	            	{
	            		      	messages.append(DBU_Tools.formatExceptionMessage(warnings,m_env));
	    						messages.append("\n\n");
	    	            		warnings = warnings.getNextWarning();
	    	            	}
		
	    		            // No results to report if we were 'explain only'.
	    				    if (m_runType != EXPLAINONLY){
	    				    	// Show any result sets; the statement is closed when there are none to show.
	    				    	boolean detailedNoUpdate = determineRunAndExplainDetailedNoUpdate();
	    				    	// When no result set is shown, the statement is closed. A
	    				    	// displayed result keeps the statement open; it is closed when the
	    				    	// result window closes. A detailed run-and-explain closes the
	    				    	// statement in every case.
	    				    	if (!processAnyResultSets(stmt, firstResultSet, detailedNoUpdate, messages)){
	    				    		stmt.close();
	    				    	} else {
	    				    		firstResultSet = false;
	    				    	}
	    				    	if (detailedNoUpdate){
	    				    		stmt.close();
	    				    	}
	    				    } else {
							    stmt.close();
	    				    }
							// Explain only and run and explain launch Visual Explain as soon as
							// the statement has finished.
							if(VisualExplainSetup && !(m_runType ==EXPLAINWHILERUNNING)){
								callVisualExplain(m_env.getServerJob());
							}
						} //end else setting up VE succeeded.
		            } // end else not a command call, but is either a parameterized stmt or regular stmt
		           
			        // Report success and the elapsed time
					if (m_runType != EXPLAINONLY && m_runType != CHECKSYNTAX && m_runType != PROMPTSELECTED && (m_runType !=RUNANDEXPLAIN   || VisualExplainSetup) && ((m_runType !=EXPLAINWHILERUNNING) || VisualExplainSetup)){
						if (hadSQLState) {
							messages.append(m_statementRanSuccessfullyWithWarnings);  //or other informational messages.
						} else { 
							messages.append(m_statementRanSuccessfully);  //or other informational messages.
						}
				        
						// Elapsed time is shown in milliseconds, with seconds added when over 1000
						// ms and minutes added when over 60000 ms. For example, 2500 ms shows
						// 2.500 seconds and 75000 ms shows 1.25 minutes.
						long diff = endTime.getTime().getTime() - startTime.getTime().getTime(); //get the time elapsed in milliseconds
				        
				        String timeMessage =  MessageFormat.format(m_env.getString("TIME_UNIT_MILLISECS_FORMATTED"), Long.toString(diff));
				        if (diff>60000) {
				            BigDecimal fractionMinute  = new BigDecimal(diff).divide(new BigDecimal(60000), 2, BigDecimal.ROUND_HALF_UP);
				            timeMessage +=  "  =  ";
				            timeMessage +=  MessageFormat.format(m_env.getString("TIME_UNIT_MINUTES_FORMATTED"), fractionMinute.toString());
				        } else if (diff > 1000) {
				            BigDecimal fractionSecond  = new BigDecimal(diff).divide(new BigDecimal(1000), 3, BigDecimal.ROUND_HALF_UP);
				            timeMessage +=  "  =  ";
				            timeMessage +=  MessageFormat.format(m_env.getString("TIME_UNIT_SECONDS_FORMATTED"), fractionSecond.toString());
				            
				        }
				        
				        messages.append("   (");
				        messages.append(timeMessage);
				        messages.append(")\n\n");
							        
			        }
	            } // end for else we don't run empty statements
	            
            	// The next statement is looked up from the end of this one before the caret moves,
            	// so the selection shows what runs next.
            	if (useDocumentToExecute){
            		currentStartPosition = effectiveStmtObject.getEndingOffset();
					nextStmtObject = m_inputDocument.getStatementIncluding(currentStartPosition, currentStartPosition); 
				}

				// Unless messages are deferred, each statement's messages are written straight
				// away and the buffer is replaced.
				if (!m_deferMessages){
					m_outputMessagesTextArea.append(messages.toString());
					messages = new StringBuffer(300); //reset the messages buffer, ready for the next statement if any
				}
				
				// Select the next statement in the input, or move to the end of the current one
				if (useDocumentToExecute){
					if (nextStmtObject!=null) {
					    m_inputTextArea.setCaretPosition(nextStmtObject.getStartingOffset());
				        m_inputTextArea.moveCaretPosition(nextStmtObject.getEndingOffset());
					} else {
						m_inputTextArea.setCaretPosition(effectiveStmtObject.getEndingOffset());
				        m_inputTextArea.moveCaretPosition(effectiveStmtObject.getEndingOffset());						
					}
					
					m_inputTextArea.getCaret().setSelectionVisible(true);
					m_inputTextArea.getCaret().setVisible(true);
					m_inputTextArea.requestFocus();
				}
			        
	        } // end of try
	        catch (Exception e)
	        {
	        	// The published statement is cleared on every failure, so explain while running
	        	// cannot pick up a finished statement.
	        	m_dataBean.setGlobalSQLStatementBeingExecuted(null);
				disableExplainWhileRunningControls(true);
				printJoblogMessages(messages, true);
		       
	        	SQLException sqlException = null;
		        // DummyException marks failures whose messages are already in the buffer, so
		        // nothing more is formatted for them.
		        if (!(e instanceof DummyException)) {
	    	        DBU_Tools.trace(">>>>>>>>>>  Got exception: ",e);
		    		messages.append(DBU_Tools.formatExceptionMessage(e,m_env));
		    		messages.append("\n\n");
		        }
    		    
				// The messages tab is brought to the front after any error.
				m_outputTabbedPane.setSelectedIndex(0); // Make the messages tab visible.
	
				if (e instanceof SQLException) 
					sqlException = (SQLException) e;
	
				// Connection related SQL states; nothing extra is done for them here.
				if (sqlException != null &&
				    !sqlException.getSQLState().equals("08003") &&
					sqlException.getSQLState().equals("08S01")) {
				}

				if (useDocumentToExecute) {
		        	// With stop-on-error on, the run ends here, unless the ignore option is on and
		        	// a DROP failed with 42704. That case, and any error with stop-on-error off,
		        	// goes on to the next statement.
		        	if ((m_stopOnErrors) && 
		        	    (!m_ignoreSQLState42704 || (sqlException == null) || 
		        			!sqlException.getSQLState().equals("42704") || 
		        		        !effectiveStmtObject.isDropStmt())) 
			    	{
					    nextStmtObject = null;
	            		
		        		if ((m_runType == RUNFROMSELECTED) || (m_runType == RUNALL)) {
							messages.append(m_env.getString("PROCESSING_ENDED_DUE_TO_STATEMENT_ERROR"));					
							messages.append("\n\n");
						}
			    	} else {
	            		// Continues with the next statement in the document.
	            		currentStartPosition = effectiveStmtObject.getEndingOffset();
			
						nextStmtObject = m_inputDocument.getStatementIncluding(currentStartPosition, currentStartPosition); 
						
						if (!m_deferMessages){
							m_outputMessagesTextArea.append(messages.toString());
							messages = new StringBuffer(300); //reset the messages buffer, ready for the next statement if any
						}
						if (nextStmtObject != null) {
					        m_inputTextArea.setCaretPosition(nextStmtObject.getStartingOffset());
						    m_inputTextArea.moveCaretPosition(nextStmtObject.getEndingOffset());
						    m_inputTextArea.getCaret().setSelectionVisible(true);
					    } 
			    	} 
				}

				// Clean up what the Visual Explain setup changed
				if (VisualExplainSetup) {
					// Undoes the Visual Explain setup after a failure: the query time limit for
					// explain only, and the monitor if this run created it.
					if (m_runType == EXPLAINONLY) {
						try {
							m_env.hideStatementsFromUserPerfMon(true);
							DBU_Tools.callCLCommand("QSYS/CHGQRYA QRYTIMLMT(*SYSVAL)", m_env);
						} catch (Exception e2) {
						}
					}
					if (!m_SharingOtherMonitor && m_runType != EXPLAINWHILERUNNING) {
						try {
							m_env.hideStatementsFromUserPerfMon(true);
							m_VisualExplainMonitor.delete(1, m_env);
						} catch (Exception e2) {
							DBU_Message.sendErrorMessage(e2, m_env, m_MainPM.getWindow());
						}
					}
				}
	        }
	        // A null value here ends the loop.
	        effectiveStmtObject = nextStmtObject;
        } //end while loop
        
		if (messages != null) {
		    m_outputMessagesTextArea.append(messages.toString());
		    messages = null;
		}
				
		displayEndOfMessages();
        // Clears the running object and the stop request, so the next run starts fresh.
        m_dataBean.setGlobalRunningObject(null);
        m_dataBean.setGlobalStopNow(false);
		return;
	}

    /***
     * addCarriageReturns
     * Inserts a carriage return before every line feed that doesn't already have one.
     * 
     * @param sqlToAddCR the statement text
     * @return the converted text, or the same string object if nothing was changed
     */
    String addCarriageReturns(String sqlToAddCR){
		boolean causedAction = false;
		StringBuffer convertedSql = new StringBuffer(sqlToAddCR.length()+200  ).append(sqlToAddCR);

		for (int j=0; j<convertedSql.length(); ++j) {
			// Inserts '\r' before every '\n' that has none. For example, "a\nb" becomes "a\r\nb".
			// After an insert, the next index is the '\n', which now has a '\r' before it, so the
			// loop moves on.
			if ( convertedSql.charAt(j) == '\n'  && (j<=0 || convertedSql.charAt(j-1) != '\r' )  ){  //do we need to add CR?
				convertedSql.insert(j, '\r');	
				causedAction = true;
			}
		}
 
		if (causedAction) {
			sqlToAddCR = convertedSql.toString();
		} else {
			;  //do nothing the original statement passed in should get returned. 
		}        	
		
		// Returns the very same object when nothing changed. Callers compare by reference to
		// detect a change.
		return sqlToAddCR;		
    }
    
    private byte[] m_messageKeyToStart=null; // Key of the newest joblog message before the statement is executed
    private JobLog m_jobLog=null;
    
    /**
     * This caps both the joblog read and the formatted list.
     */
    private final static int MAX_JOBLOG_MESSAGES = 100;
    
    private boolean m_bSQLFlaggerEnabled = false;
    /**
     * Remembers the joblog position to list messages from, when portability checking is enabled.
     */
    private void markStartingMessageKey() {
    	// The portability option is read before every statement. When it is off, no joblog
    	// handling takes place.
    	m_bSQLFlaggerEnabled = ((JCheckBoxMenuItem) 
    						m_MainPM.getMenuManager("OptionsMenu").getMenuItem("Options_CheckSQLPortability").getComponent()).isSelected();
		if (!m_bSQLFlaggerEnabled) return;
    	try {
		    DBU_Job the_job = m_env.getServerJob();
		    AS400 system = m_env.getAS400Object();
		    m_jobLog = new JobLog(system, the_job.getJobName(), the_job.getJobUser(), the_job.getJobNumber());
		    // Records the key of the newest joblog message. An empty log falls back to the oldest
		    // key. If reading fails, the key is null and no messages are listed afterwards.
		    m_jobLog.setStartingMessageKey(MessageQueue.NEWEST);
		    QueuedMessage[] messgs = m_jobLog.getMessages(-1, 1);
		    
		    if (messgs!=null && messgs.length>0) {
		    	m_messageKeyToStart = messgs[0].getKey();
		    } else {
		    	m_messageKeyToStart=MessageQueue.OLDEST;
		    }
    	} catch (Exception e) {
    		DBU_Tools.trace("Error getting joblog messages before running command:  " + e);
    		m_messageKeyToStart = null;
    	}
    }

    /**
     * Appends the joblog messages issued since markStartingMessageKey() to the messages buffer.
     * @param messages
     * @param afterError
     */
    private void printJoblogMessages(StringBuffer messages, boolean afterError ) {
    	
    	// Returns without output unless markStartingMessageKey ran with the option on for this
    	// statement.
    	if (!m_bSQLFlaggerEnabled) return;
    	
    	boolean bListMessages = true;
    	QueuedMessage[] messgs=null;
    	
    	if (m_jobLog==null) return;
    	
		if (m_messageKeyToStart != null){
			
			try {
				m_jobLog.setStartingMessageKey(m_messageKeyToStart);
				// Lists at most MAX_JOBLOG_MESSAGES messages from the saved key.
				messgs = m_jobLog.getMessages(1, MAX_JOBLOG_MESSAGES);
				if (messgs!=null && messgs.length>0) {
					bListMessages=true;
				}	
				else {
					bListMessages=false;
				}

			} catch (Exception e) {
				DBU_Tools.trace("Exception getting jog log messages after command call",e);
				bListMessages=false;
			}
		}
		
		else {
			bListMessages = false;
		}

		// After an error, the last message is left out. Messages with ID SQL0443 are always left
		// out.
		if (bListMessages)
			messages.append(formatCLCommandMessages(messgs, afterError));
		// Throw away the joblogObject
	    try {
	        if (m_jobLog != null) {
	            // The log is always closed and dropped, so each statement must be marked again.
	            m_jobLog.close();
	            m_jobLog = null;
	        }
	    } catch (Exception e) {
	    	DBU_Tools.trace("Exception closing JobLog object",e);
	    }
	}
	
    
   /**
	 * Locates the position where a syntax error occurred and selects it within the document.
	 * 
	 * @param stmt_obj the statement that failed
	 * @param stmt the JDBC statement that reported the error
	 * @param carriageReturnAdded whether carriage returns were added to the executed text
	 */
	private void highLightError(DBS_StatementObject stmt_obj, Statement stmt, boolean carriageReturnAdded)
	{
		int errorPosFromJDBC;
        try  {
        	//have to subtract one since we need the index starting at 0, not 1
       		errorPosFromJDBC = ((AS400JDBCStatement) stmt).getPositionOfSyntaxError()-1;
    	} catch (SQLException e2) {
    		return; //can't get a potential error position, don't do anything.
    	}
    	
    	// Positions outside the executed text cannot be mapped, so nothing is highlighted.
    	if (errorPosFromJDBC<0 || errorPosFromJDBC>m_sqlToExecute.length())  return;    	
   	    
   	    // When carriage returns were added before execution, the JDBC position counts them.
   	    // Writing the converted text back into the editor keeps the offsets consistent. A trailing
   	    // ';' is restored so the statement boundaries do not move.
   	    if (carriageReturnAdded) {
		    String convertedStmt = m_sqlToExecute;
		    String origStmt = stmt_obj.getStatement();
	 		if (origStmt.charAt(origStmt.length()-1)==';') {
	 			convertedStmt=convertedStmt+';';
	 		} 
		        	
		    m_inputTextArea.replaceRange(convertedStmt, stmt_obj.getStartingOffset(), stmt_obj.getEndingOffset());
	    }	
		
	    int maxSQLLen;
    	if (m_env.atVRMOrHigher(DBU_Constants.V5R4M0)) {
    		maxSQLLen = SQL_STMT_LIMIT_2M;
    	} else {
    		maxSQLLen = SQL_STMT_LIMIT_32K;
    	}
    	
    	// The stripped statement was executed; map the error position back onto the text in the editor
    	// by skipping comments and leading whitespace.
    	if ((m_runType==EXPLAINONLY||m_runType==RUNANDEXPLAIN||m_runType ==EXPLAINWHILERUNNING) || m_sqlToExecute.length()>maxSQLLen){
    	    int commentLevel=0, inString=0, inOneLineComment=0, inQuotedString=0;
    	    int countedChars=0; //characters that are part of the stripped statement
    		boolean ignoreWhitespace=true;
    		int i2;
       	    // The walk stops as soon as one character past the error index has been counted. At
       	    // that point, i2 minus countedChars is the number of skipped characters.
       	    for (i2=0; i2<m_sqlToExecute.length() && countedChars<=errorPosFromJDBC; ++i2){
    	    	if (commentLevel>0){
    	    		if (  ((i2+1)<m_sqlToExecute.length()) && m_sqlToExecute.substring(i2,i2+2).equals("*/")  ) {
    	    	    	    --commentLevel;
    	    	    	    ++i2;
	    	    	  } else if (  ((i2+1)<m_sqlToExecute.length())   && m_sqlToExecute.substring(i2,i2+2).equals("/*") ){
	    	    	        ++commentLevel;
	    					    ++i2;
    	    	       }
    	    	       //else continue, still in comment.
    	    	} else if (inOneLineComment!=0){
     	    		if (m_sqlToExecute.charAt(i2) == '\n') {
    		    		  inOneLineComment = 0;
    	    	    }
    	        } else if (inQuotedString!=0){ //are we in a quoted identifier?
    	            if ( m_sqlToExecute.charAt(i2) == '"'){
	            		inQuotedString = 0;
    	            }
    	            countedChars++;
    			} else if (inString!=0){ //are we in a string constant?
		       		    if (m_sqlToExecute.charAt(i2) == '\'') {
	    		    		inString = 0;
    		    		}
    		    		countedChars++;
    	  	    } else if (  ((i2+1)<m_sqlToExecute.length())   && m_sqlToExecute.substring(i2,i2+2).equals("/*") ){
				    ++commentLevel;
				    ++i2;
		    	} else if  (  ((i2+1)<m_sqlToExecute.length())  &&  m_sqlToExecute.substring(i2,i2+2).equals("--")  ){
		       		inOneLineComment = 1;
	    		} else if (!ignoreWhitespace || (m_sqlToExecute.charAt(i2) > 0x20)) { //initial whitespace isn't counted
	    		     // Only leading whitespace is skipped. After the first visible character, all
	    		     // whitespace outside comments counts toward the position.
	    		     ignoreWhitespace=false;
	    			 if (m_sqlToExecute.charAt(i2) == '"'){
	    				inQuotedString = 1;
	    			 }else if ( m_sqlToExecute.charAt(i2) == '\'') {
	    				inString = 1;
	    			 }
	    		     countedChars++;
                }
    	    } //end for
    	    
    	    // This can reach past the end of the text, so the result is clamped to the last
    	    // character.
    	    errorPosFromJDBC+=i2-countedChars; //add the number of characters that were skipped
    	    
    	    if (errorPosFromJDBC >= m_sqlToExecute.length() ){
	            errorPosFromJDBC = m_sqlToExecute.length()-1;
    	    }
    	}
    	// Converts from a statement-relative position to a document position.
    	errorPosFromJDBC+=stmt_obj.getStartingOffset();
	    m_inputTextArea.setCaretPosition(errorPosFromJDBC);
        //select the text up to the next whitespace
        if (errorPosFromJDBC+1 < m_inputDocument.getLength()) {
        	// Extends the selection from the error position up to the next whitespace or control
        	// character, without going past the end of the statement. Any read error stops the
        	// selection where it is.
        	int newPos = errorPosFromJDBC+1;
        	for (int i2=errorPosFromJDBC+1; i2<stmt_obj.getEndingOffset(); ++i2){
        		try {
		              if (m_inputDocument.getText(newPos, 1).charAt(0) <= 0x20){//go up to whitespace or the end of line
		            	  break;
		              }        			
        		} catch (BadLocationException ble) {
        			break;
        		}
		          ++newPos;
            }
           m_inputTextArea.moveCaretPosition(newPos);
           m_inputTextArea.getCaret().setSelectionVisible(true);
           m_inputTextArea.getCaret().setVisible(true);
           m_inputTextArea.requestFocus();
        }
		return;
	} 

	/**
	 * Returns true when running and explaining a statement that isn't select for update, and the
	 * Visual Explain graph detail preference is set to full.
	 * 
	 * @return
	 */
    boolean determineRunAndExplainDetailedNoUpdate(){
    	// The graph detail preference is read from the registry. A missing value counts as basic
    	// detail, and any error returns false.
    	String defaultValue = DBV_App.GRAPH_DETAIL_BASIC;
    	if ((m_runType == RUNANDEXPLAIN) && ! isSelectForUpdate(m_StrippedStmt)){
    		try {
	    		RegistryNode node = DBU_Environment.getOrCreateRegistryNode(m_env.getCciContext(), "DataBase/Visual Explain/Preferences");
	    		String value = (String) node.getObjectValue("Graph Detail", defaultValue); 
	    		if (value.equalsIgnoreCase(DBV_App.GRAPH_DETAIL_FULL)){
	    			return true;
	    		}
	    		return false;
    			
    		} catch (Exception e){
    			return false;
    		}
    	} else {
    		return false;
    	}
    }

	private void disableControlsWhileRunning(boolean disable) {
		m_dataBean.setControlsDisabled(disable);
		m_inputTextArea.setEditable(!disable);
		if (disable)
			m_inputTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		else
			m_inputTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

		m_MainPM.getMenuManager("FileMenu").getMenu().setEnabled(!disable);
        m_MainPM.getMenuManager("EditMenu").getMenu().setEnabled(!disable);
		m_MainPM.getMenuManager("VisualExplainMenu").getMenu().setEnabled(!disable);
		m_MainPM.getMenuManager("VisualExplainMenu").getMenuItem("VisualExplain_Explain").setEnabled(!disable);
		m_MainPM.getMenuManager("VisualExplainMenu").getMenuItem("VisualExplain_RunAndExplain").setEnabled(!disable);
		m_MainPM.getMenuManager("VisualExplainMenu").getMenuItem("VisualExplain_ExplainWhileRunning").setEnabled(!disable);
        m_MainPM.getMenuManager("MonitorMenu").getMenu().setEnabled(!disable);
		m_MainPM.getMenuManager("OptionsMenu").getMenu().setEnabled(!disable);
		m_MainPM.getMenuManager("ConnectionMenu").getMenu().setEnabled(!disable);
		m_MainPM.getMenuManager("RunMenu").getMenuItem("Run_All").setEnabled(!disable);
		m_MainPM.getMenuManager("RunMenu").getMenuItem("Run_FromSelected").setEnabled(!disable);
		m_MainPM.getMenuManager("RunMenu").getMenuItem("Run_Selected").setEnabled(!disable);
		// Stop and cancel work the other way round from the rest: they are enabled only while a
		// statement runs.
		m_MainPM.getMenuManager("RunMenu").getMenuItem("Run_StopAfterCurrent").setEnabled(disable);
		m_MainPM.getMenuManager("RunMenu").getMenuItem("Run_CancelRequest").setEnabled(disable);
	    m_MainPM.getMenuManager("RunMenu").getMenuItem("Run_SyntaxCheck").setEnabled(!disable);
	    m_MainPM.getMenuManager("RunMenu").getMenuItem("Run_Debugger").setEnabled(!disable);

	   	((JButton)m_MainPM.getToolBarButton("ToolbarNew")).setEnabled(!disable);
	   	((JButton)m_MainPM.getToolBarButton("ToolbarOpen")).setEnabled(!disable);
	   	((JButton)m_MainPM.getToolBarButton("ToolbarSave")).setEnabled(!disable);
        ((JButton)m_MainPM.getToolBarButton("ToolbarCut")).setEnabled(!disable);
        ((JButton)m_MainPM.getToolBarButton("ToolbarCopy")).setEnabled(!disable);
        ((JButton)m_MainPM.getToolBarButton("ToolbarPaste")).setEnabled(!disable);
        ((JButton)m_MainPM.getToolBarButton("ToolBarGenSQL")).setEnabled(!disable);
	    ((JButton)m_MainPM.getToolBarButton("ToolbarRunAll")).setEnabled(!disable);
	    ((JButton)m_MainPM.getToolBarButton("ToolbarRunFromSelected")).setEnabled(!disable);
	    ((JButton)m_MainPM.getToolBarButton("ToolbarRunSelected")).setEnabled(!disable);
	    ((JButton)m_MainPM.getToolBarButton("ToolbarStopAfterCurrent")).setEnabled(disable);
	    ((JButton)m_MainPM.getToolBarButton("ToolbarCancelRequest")).setEnabled(disable);
	    ((JButton)m_MainPM.getToolBarButton("ToolbarVisualExplainOnly")).setEnabled(!disable);
	    ((JButton)m_MainPM.getToolBarButton("ToolbarVisualExplainRunAndExplain")).setEnabled(!disable);
	    ((JButton)m_MainPM.getToolBarButton("ToolbarVisualExplainExplainWhileRunning")).setEnabled(!disable && !(m_env==null || !m_env.atVRMOrHigher(DBU_Constants.V6R1M0)));
	    ((JButton)m_MainPM.getToolBarButton("ToolbarPrint")).setEnabled(!disable);
	}
    
	private void disableExplainWhileRunningControls(boolean disable) {
		// These controls exist only from V6R1 on. Earlier releases leave them as they are.
		if (m_env==null || !m_env.atVRMOrHigher(DBU_Constants.V6R1M0)) return;

		m_MainPM.getMenuManager("VisualExplainMenu").getMenu().setEnabled(!disable);
		m_MainPM.getMenuManager("VisualExplainMenu").getMenuItem("VisualExplain_ExplainWhileRunning").setEnabled(!disable);
	    ((JButton)m_MainPM.getToolBarButton("ToolbarVisualExplainExplainWhileRunning")).setEnabled(!disable);
		
	}

	/**
	 * If a SQL statement is select for update, server cursors must be enabled so positioned updates can be done.
	 * This method detects if the SQL Statement is select for update.
	 * @param sqlStatement
	 * @return
	 */
	boolean isSelectForUpdate(String sqlStatement) {
    	// Returns true when the first "UPDATE" after position 6 has "FOR" just before it, ignoring
    	// whitespace. For example, "SELECT * FROM T FOR UPDATE" returns true. A statement that
    	// begins with UPDATE does not count, because the search starts after position 6.
    	String sqlUpperCase = sqlStatement.toUpperCase(Locale.ENGLISH);
    	if (sqlUpperCase.startsWith("SELECT ")){
    	}
    	
    	int index = sqlUpperCase.indexOf("UPDATE", 6); //start after select
    	if (index==-1) return false;
    	
    	--index; //start one character left of the word update
    	while (index>6){ //six is to ensure we don't back over the select 
    		if (sqlUpperCase.charAt(index) == '\t' || sqlUpperCase.charAt(index) == '\n' || sqlUpperCase.charAt(index) == '\r' || sqlUpperCase.charAt(index) == ' ' ){
	    		--index;
	    	} else {
	    		break;
	    	}
    	}
		// Compares the three characters that end at the last non-whitespace character before
		// UPDATE.
		if (sqlUpperCase.substring(index-2, index+1).equals("FOR")){
			return true;		
		} 

		return false;
	}

    /**
     * Displays any result sets of the statement, or reports the number of rows affected.
     * @return true if a result set was displayed
     */
    boolean processAnyResultSets(Statement aStmt, boolean firstResultSet, boolean onlyReturnIfThereAreMoreThanOne, StringBuffer messages)
    {
    	boolean foundResultSet=false;
        try
        {
        	ResultSet results;
        	m_env.hideStatementsFromUserPerfMon(false);
        	
        	// A CALL may return several result sets and update counts. The loop ends when there is
        	// no result set and the update count is -1. Each set is shown with loading on, before
        	// getMoreResults moves to the next one.
        	if (m_StrippedStmt.toUpperCase(Locale.ENGLISH).startsWith("CALL"))
    		{			// This is a call that returned result sets	
    			boolean done = false;
    			while (!done) {
	    			results = aStmt.getResultSet();
	        		if (results == null) {
	        			int updCount = aStmt.getUpdateCount();
	        			if (updCount == -1) {
	        				// We have an end point
	        				done = true;
	        			}
	        		} else {
	            		foundResultSet=true;
	            		SQLWarning warn = results.getWarnings();
	            		while (warn != null)
		                {
		        			messages.append(DBU_Tools.formatExceptionMessage(warn, m_env) +"\n\n");
		    				warn = warn.getNextWarning();
		                }
	                    if (m_displayResultsInSeparateWindow)
	                    {	// Display the next results in a separate window
	                        displayResultsInWindow(aStmt, results, true);
	                    } else {//	Display the next results in a tab
	                    	// The first result set of a run closes all existing result tabs. Later
	                    	// sets are added as new tabs.
	                    	if (firstResultSet) {
	                    		// If this is the first result set of the batch, cancel all the open tabs
	                    		m_dataBean.closeAllResultTabs(m_outputTabbedPane);
	                    		firstResultSet = false;	// Only do this for the first result set
	                    	}
	                        displayResultsInTab(aStmt, results, true);
	                    }
	        		}
	        		// If there isn't another result set, and this isn't an update as well, we are done
	        		if (!done && !aStmt.getMoreResults() && aStmt.getUpdateCount() == -1)
	        			done = true;
    			}
	    	} 
        	else
        	{
	        	results = aStmt.getResultSet();
				if (results != null) {
            		foundResultSet=true;
            		SQLWarning warn = results.getWarnings();
            		while (warn != null)
	                {
	        			messages.append(DBU_Tools.formatExceptionMessage(warn, m_env) +"\n\n"); 
	    				warn = warn.getNextWarning();
	                }
                    if (m_displayResultsInSeparateWindow)
                    {	// Display the next results in a separate window
                        displayResultsInWindow(aStmt, results, onlyReturnIfThereAreMoreThanOne);
                    } else {// 	Display the next results in a tab
                    	if (firstResultSet) {
                    		// If this is the first result set of the batch, cancel all the open tabs
                    		m_dataBean.closeAllResultTabs(m_outputTabbedPane);
                    		firstResultSet = false;	// Only do this for the first result set
                    	}
                        displayResultsInTab(aStmt, results, onlyReturnIfThereAreMoreThanOne);
                    }
				} else {
				    // Update counts are reported only for INSERT, UPDATE and DELETE.
				    int updtValue = aStmt.getUpdateCount();
				    if (updtValue != -1){
						String condensedStmt = m_StrippedStmt.toUpperCase(Locale.ENGLISH);
							if (condensedStmt.startsWith("INSERT")||condensedStmt.startsWith("UPDATE")||condensedStmt.startsWith("DELETE")){ //only report for these
						        Object msgs[] = { Integer.toString(updtValue) };
						        messages.append(MessageFormat.format(m_env.getString("ROWS_AFFECTED_BY_STATEMENT"), msgs));
						        messages.append("\n\n");
						    }
					}
				}
        	}
        }		
        catch (SQLException sqle)
        {
			// Toss this up to the user.
        	DBU_Message.sendErrorMessage(sqle, m_env, m_MainPM.getWindow());
        }
        // True when at least one result set was shown. The caller closes the statement when this
        // is false.
        return foundResultSet;
	}

    /**
     * Connects to the specified server and database if there is no connection yet.
     *
     * @return true if a new connection was made.
     */
    private boolean getConnection()
    {
    	// Returns true only when this call makes the connection. With m_connection already set, it
    	// returns false, and the run entry points then return without running.
    	if (m_connection == null && m_dataBean.getConnectionManager().connectIfNeeded()) { 
	        try {
	            m_env = m_dataBean.getEnvironment();
	            m_connection = m_env.getConnection();
	            return true;
	        } catch (Exception e) { 
	            return false;
	        }
    	}
    	return false;
    }

    /**
     * Displays the end of the Messages output area.
     */
    private void displayEndOfMessages()
    {
        try {
            m_outputMessagesTextArea.setCaretPosition(m_outputMessagesTextArea.getLineEndOffset(m_outputMessagesTextArea.getLineCount()-1));
        } catch (BadLocationException ble) {
        	DBU_Tools.trace("Error in displayEndOfMessages()",ble);
        }
    }

    /**
     * Performs the necessary logic to be ready for Visual Explain to be run.
     * 
     * @return
     */
	private boolean VisualExplainSetup() {
		// Prepares a Visual Explain run. Returns false after it has already told the user why, and
		// the caller then skips execution.
		m_env.hideStatementsFromUserPerfMon(true);
		
		if (m_runType != EXPLAINWHILERUNNING){
			//Start the monitor for this run
			String monName = DBU_PerfMonitorTools.generateUniqueMonitorName(m_env);
			
			DBU_PerfMonitorDetailed perfMon =  DBS_RunSQLDataBean.getRunSQLDataBeanInstance(m_MainPM, false).getPerformanceMonitor();
            
			// A monitor that the user already has running (status 1) is shared, and it is never
			// ended or deleted here. Otherwise, a detailed monitor is started in QUSRSYS for the
			// server job only, and it must be deleted afterwards.
			if (perfMon != null && perfMon.getStatus()==1)
			{
			    m_SharingOtherMonitor = true;
			    m_VisualExplainMonitor = perfMon;  
			    //Use the existing active monitor that the user created.
			} else {
			    m_SharingOtherMonitor = false;
		    	
		    	try {
		    		Vector jobs = new Vector();
		    		jobs.addElement(m_env.getServerJob());
		    		DBU_PerfMonitorSPCaller caller = new DBU_PerfMonitorSPCaller(m_env);
		    		m_VisualExplainMonitor = caller.startDetailedMonitor(monName, "QUSRSYS", jobs, ""); 

		    		// Return codes "1" and "2", or a null monitor, count as a failed start.
		    		if (caller.getReturnCode().equals("2") ||  caller.getReturnCode().equals("1")|| m_VisualExplainMonitor==null) {
		    			throw new Exception();
		    		}

		    	} catch (Exception e){
		    		
		    		DBU_Message.sendMessageWithJoblogOkButtons(m_env.getString("MONITOR_START_FAILED"), m_env, m_MainPM.getWindow());
		    		return false;
		    	}
			}
			
	    	try {
	    		// If the monitor's data file cannot be found, the run stops. A monitor created for
	    		// this run is deleted first.
	    		m_VisualExplainMonitor.retrieveData(m_env);
			} catch (Exception e) {
				DBU_Tools.trace(m_env.getString("MONITOR_FAILED_TO_FIND_DATA_FILE"),e);	
	    		DBU_Message.sendMessageWithJoblogOkButtons(m_env.getString("VE_NO_CONSOLIDATOR_RESULTS"), m_env, m_MainPM.getWindow());  
	    		if (!m_SharingOtherMonitor){
		    		try {
		    			DBU_Tools.trace("Cleaning up VE monitor...");
	    				m_VisualExplainMonitor.delete(1, m_env);
	    			} catch (Exception e2) {
	    				DBU_Message.sendMessageWithJoblogOkButtons(e2.getMessage(), m_env, m_MainPM.getWindow());
	    			}
	    		}
	    		return false;
			} 
	    	
	    	// The data file stays locked until callVisualExplain unlocks it, or until it is
	    	// deleted with the monitor.
	    	if (!DBU_PerfMonitorTools.lockDetailedMonitorDataFile(m_VisualExplainMonitor, m_env))
	    		return false;
			
	    	
		}
    	// For explain only, the query time limit is set to 0. It is restored to *SYSVAL in
    	// callVisualExplain or in the error cleanup of executeStatementImpl.
    	if (m_runType == EXPLAINONLY) {
    		String cmd = "QSYS/CHGQRYA QRYTIMLMT(0)";

    		try {
    			DBU_Tools.callCLCommand(cmd,m_env);
    		} catch (Exception e) {
    			DBU_Message.sendErrorMessage(e, m_env, m_MainPM.getWindow());
    		}
    	}
    	
    	// Applies the overrides and debug messages for the run. The end of a successful statement
    	// calls this again with false to undo them.
    	setOptimizationAndDebugForVisualExplain(true);
		return true;
	}
	
	private void setOptimizationAndDebugForVisualExplain(boolean beginningRun){
		
		// Set an override for full open mode (and the open cursor threshold at the beginning of the run)
		//  if this is a V6R1 (or later) system and the user is not in full open mode
		m_env.hideStatementsFromUserPerfMon(true);
		
		// The full-open override is only applied on V6R1 or later and when the data source is not
		// already in full open mode. One value is used at the start of the run and another at the
		// end.
		if (!m_dataBean.getConnectionManager().getCurrentDataSource().isFullOpen() && m_env.atVRMOrHigher(DBU_Constants.V6R1M0)){
			// Set the parameter based on whether we're at the beginning or end of the run
			String fullOpenVal = "";
			if (beginningRun)
				fullOpenVal = "1";
			else
				fullOpenVal = "3";
			
			// Build the Full Open Override statement
			StringBuffer setFullOpen = new StringBuffer();			
			setFullOpen.append("CALL QSYS2");
			setFullOpen.append(m_env.getSeparator());
			setFullOpen.append("OVERRIDE_QAQQINI ("); 
			setFullOpen.append(fullOpenVal);
			setFullOpen.append(", '', '')");

			// Also check for setting the OPEN_CURSOR_THRESHOLD
			StringBuffer setThreshold = null; 
			// The open cursor threshold override is only set at the start of the run.
			if (beginningRun) {
				setThreshold  = new StringBuffer();
	           	setThreshold.append("CALL QSYS2");
		    	setThreshold.append(m_env.getSeparator());
		    	setThreshold.append("OVERRIDE_QAQQINI (2, 'OPEN_CURSOR_THRESHOLD', '-1')");
			}
			try (Statement overrideStmt = m_env.getConnection().createStatement()) {
				m_env.hideStatementsFromUserPerfMon(true);

				DBU_Tools.trace(setFullOpen.toString());
				// Failures are only traced, so Visual Explain goes ahead without the overrides.
				overrideStmt.execute(setFullOpen.toString());

				if (beginningRun) {
					DBU_Tools.trace(setThreshold.toString());
					overrideStmt.execute(setThreshold.toString());
				}
				
			} catch (Exception e) {
				DBU_Tools.trace("Error setting full open: " + fullOpenVal, e);
			}
		}
		
		// If debug messages are disabled, enable them while VE processing occurs
		JMenuItem debugMenuItem = m_MainPM.getMenuManager("OptionsMenu").getMenuItem("Options_IncludeDebugMessagesInJobLog");
		final JCheckBoxMenuItem debugEnabled = (JCheckBoxMenuItem)debugMenuItem.getComponent();
		
		if (beginningRun){
			m_turnDebugOffAfterVE=false;
	    	// Debug messages are turned on by clicking the menu item, so the item's own listener
	    	// does the work. m_doingVE is true only for the length of the click. The later
	    	// turn-off is remembered only if the click really selected the item.
	    	if (!debugEnabled.isSelected()) {
	    	    m_doingVE=true;
	    		debugMenuItem.doClick();  //turn debugging on
	    		m_doingVE=false;
	    		if (debugEnabled.isSelected())
	    			m_turnDebugOffAfterVE=true;
	    	}
		} else {
			// Turn debug back off if it was originally off
	    	if (m_turnDebugOffAfterVE) {
	    	    // Debug messages are turned off only if this run turned them on and they are still
	    	    // on.
	    	    if (debugEnabled.isSelected()){
	        	    m_doingVE=true;
	    			debugMenuItem.doClick();  //turn debugging off
	    			m_doingVE=false;
	    	    }
	    		m_turnDebugOffAfterVE=false;
	    	}
		}
	}
	
	/**
	 * Finds the explained statement in the monitor data and launches Visual Explain.
	 */
	private void callVisualExplain(DBU_Job current_job) {
		
		m_env.hideStatementsFromUserPerfMon(true);
		// Explain while running launches Visual Explain from its own thread and never comes here.
		if (m_runType == EXPLAINWHILERUNNING){
			DBU_Tools.trace("Invalid call to callVisualExplain()");
			return;
		}
		
		m_MainPM.setWaitPending(true);
		boolean debugOptionsInPlace = ((JCheckBoxMenuItem) m_MainPM.getMenuManager("OptionsMenu").getMenuItem("Options_IncludeDebugMessagesInJobLog").getComponent()).isSelected();

		if (m_runType == EXPLAINONLY){ //return to the old QRYTIMLMT
			try {
				DBU_Tools.callCLCommand("QSYS/CHGQRYA QRYTIMLMT(*SYSVAL)", m_env); 
			} catch (Exception e){
				DBU_Tools.trace("Error changing QRYTIMLMT",e);
			}	
		} 
		
		// A monitor created for this run is ended before its data is searched. A shared monitor
		// keeps running.
		if (!m_SharingOtherMonitor && m_runType !=EXPLAINWHILERUNNING){
			DBU_PerfMonitorTools.endMonitoring(m_VisualExplainMonitor, m_env);
		}
		
		//If the stmt is a CALL, handle differently.
		if (m_StrippedStmt.toUpperCase(Locale.ENGLISH).startsWith("CALL")) {
	    	// For a CALL, no single statement is searched for. The monitor's statement list is
	    	// shown instead: the statements view on V5R4 or later, the explainable-statements task
	    	// before that.
	    	DBU_PerfMonitorTools.unlockDetailedMonitorDataFile(m_VisualExplainMonitor, m_env);

	    	if (m_env.atVRMOrHigher(DBU_Constants.V5R4M0)){
	    		new DBP_Statements(
	    				m_VisualExplainMonitor,
	    				0, 
	    				true, 
	    				false, 
	    				null,
	    				m_env, 
	    				m_dataBean.getUserTaskManager()
	    					).show();	    	
	    	} else {
		    	DBP_ExplainableStmts explTask = new DBP_ExplainableStmts(m_VisualExplainMonitor, false, m_env, m_MainPM);    
		    	explTask.show();
	    	}
	    	m_MainPM.setWaitPending(false);
	    	return;
		}
		
		byte[] userQQJFLD = null;
		try {
		    userQQJFLD = findExplainedStatementInPerfMon();
		} catch (Exception e1) {
			DBU_Message.sendErrorMessage(e1, m_env, m_MainPM.getWindow());
			m_MainPM.setWaitPending(false);
			return;
		}

		boolean unlockNeeded = true;
		// No matching statement was found. A monitor created for this run is deleted, and deleting
		// it also removes the lock.
		if (userQQJFLD == null) {
            DBU_Message.sendMessageWithOkButton(
                m_dataBean.getConnectionManager().getCurrentDataSource().isFullOpen()
                    ?m_env.getString("VISUAL_EXPLAIN_FAILED_NO_DATA")
                    :m_env.getString("VISUAL_EXPLAIN_FAILED_NO_DATA_FULL_OPEN"),
                0,
                m_env,
                m_MainPM.getWindow());
            
            if (!m_SharingOtherMonitor)
            {
                try {
					m_VisualExplainMonitor.delete(1, m_env);
					unlockNeeded = false; // the lock file gets deleted when the monitor is deleted
				} catch (Exception e) {
		            DBU_Message.sendErrorMessage(e, m_env, m_MainPM.getWindow());
				}
            }
		} else {
		    // Call the public VE API
		    boolean deleteMon = false;
		    // Visual Explain deletes the monitor only when this run created it.
		    if (!m_SharingOtherMonitor){
		       deleteMon = true;  //always delete since we created it. 
		    } 
		    DBV_App.launchVE(m_runType==EXPLAINONLY?"EXPLAIN_ONLY":"EXPLAIN", m_env, 
		                     "ENV_SHARE_IF_POSSIBLE", m_dataBean.getConnectionManager().getCurrentDataSource(), 
		                     m_VisualExplainMonitor, deleteMon, 
		                     userQQJFLD, m_StrippedStmt, debugOptionsInPlace, 
		                     m_startMessageNum, m_endMessageNum, null, m_MainPM);

		}
		
		// The lock is released unless the monitor was already deleted.
		if (unlockNeeded)
			DBU_PerfMonitorTools.unlockDetailedMonitorDataFile(m_VisualExplainMonitor, m_env);
		
		m_MainPM.setWaitPending(false);
	} 
	
	/**
	 * Call Explain while Running.
	 * 
	 * Saves a plan cache snapshot of the running job's statement in QTEMP, then launches VE.
	 */
	private boolean callExplainWhileRunning(DBU_Job jobToExplain) {
		// Only one explain-while-running setup may be in progress. A second request returns false
		// at once, without starting a thread.
		if (m_dataBean.isExplainWhileRunningSetupInProgress()) {
		    // A setup is already in progress; fail quick.
		    return false;
		}
		
		class ExplainWhileRunningThread implements Runnable 
		{		
			DBU_Job m_jobToExplain;
			DBU_Environment m_explainWhileRunningEnv; 
			DBU_PlanCacheSnapshot m_snapshot;
			
			public ExplainWhileRunningThread(DBU_Job jobToExplain) {
				m_jobToExplain=jobToExplain;
			}

			public void run()
		    {
				// The setup runs on its own thread, synchronized on the session-wide object. The
				// in-progress flag is raised inside the lock and always lowered before the lock is
				// released.
				synchronized (m_dataBean.getExplainWhileRunningSetupSyncObject()){
				
					// This is cleared at the start of each setup. The executing thread sets it
					// when the statement fails, which makes the waits and retries below give up
					// early.
					m_bStopExplainWhileRunningRequested=false;
					// Make sure a second explain while running can't kick off
					m_dataBean.setExplainWhileRunningSetupInProgress(true);
				    
				    // On failure, the snapshot and the temporary environment are released here. On
				    // success, Visual Explain is launched with the snapshot and with deletion
				    // requested.
				    if (!visualExplain()){
				    	if (m_snapshot!=null) {
				    		try {
								m_snapshot.delete(1, m_explainWhileRunningEnv);
							} catch (Exception e) {
								DBU_Tools.trace("Error cleaning snapshot", e);
							}
				    	}
				    	
				    	if (m_explainWhileRunningEnv!=null) {
				    		m_explainWhileRunningEnv.close();
				    	}
				    	
				    }
				    
				    //allow another explain while running to kick off since we are done here.
				    m_dataBean.setExplainWhileRunningSetupInProgress(false);
				} //end synchronized object
			}
			
			private boolean visualExplain(){
				DBU_Tools.trace("Got into explain while running ");
				byte[] userQQJFLD = new byte[0]; 
				// The query is given about one second to start before the plan cache is sampled.
				try {
					//Let the query run for about a second first.
					Thread.sleep(1000);
					if (m_bStopExplainWhileRunningRequested) return false;
			    
					// A separate environment is used, so the snapshot work does not run on the
					// connection that is executing the statement.
					m_explainWhileRunningEnv = new DBU_Environment(m_env.getCciContext(), m_env.getDatabaseObject(), true, false, null, 4);
					String monitorSchema="QTEMP";
			    	
			    	DBU_PerfMonitorSPCaller caller = new DBU_PerfMonitorSPCaller(m_explainWhileRunningEnv); 
			    	if (m_bStopExplainWhileRunningRequested) return false;
					String monitorName = DBU_PerfMonitorTools.generateUniqueMonitorName(m_explainWhileRunningEnv);
					
					boolean regok=caller.registerDetailedMonitorOrSnapshot(monitorName, monitorSchema, "PLAN CACHE SNAP SHOT");
					if (!regok) {
						DBU_Tools.trace("failed to register temp mon");
						DBU_Message.sendErrorMessage(new Exception (m_explainWhileRunningEnv.getString("REGISTER_FAILED")), m_env, m_MainPM.getWindow());
						return false;
					}
					
					String monDataFile = caller.getReturnStringTwo();
					
					if (m_bStopExplainWhileRunningRequested){
						return false;
					}
					
			    	
			    	DBU_PlanCacheSPCaller planCacheCall = new DBU_PlanCacheSPCaller(m_explainWhileRunningEnv);
					planCacheCall.setFilterByJob(true);
					planCacheCall.setJobFilter(m_env.getServerJob());
					planCacheCall.saveToSnapshot(monitorSchema, monDataFile, true);

					m_snapshot = new DBU_PlanCacheSnapshot(monitorName, monitorSchema);				
					m_snapshot.retrieveData(m_explainWhileRunningEnv);
					// The snapshot is restricted to the job being explained.
					m_snapshot.setJobNames(m_jobToExplain.getQualifiedJobName(1, true, false, false));
			    	
					// Rows with QQRID '1000' are looked up to get the QQJFLD of the running
					// statement.
					String sql = "SELECT QQJFLD FROM "+ 
					DBU_Tools.formatObjectNameForSQL(monDataFile, monitorSchema, m_explainWhileRunningEnv)+ 
					" WHERE QQRID = '1000'";
					
					DBU_Tools.trace("QQJFLD Lookup Query: " + sql);
			    	ResultSet rs = m_explainWhileRunningEnv.getConnection().createStatement().executeQuery(sql);
					boolean foundSomething=false;
					
					//if we didn't get anything into the snapshot, retry a few times.
					if (!rs.next())  {
						DBU_Tools.trace("Failed to get anything into the monitor on first try");
						// If the first sample is empty, the snapshot is saved again up to five
						// times, two seconds apart. A stop request ends the retries early.
						final int MAX_TIMING_LOOP = 5;
						
						for (int i=0; i<MAX_TIMING_LOOP && !m_bStopExplainWhileRunningRequested;
								++i){
							Thread.sleep(2000);
							if (m_bStopExplainWhileRunningRequested ){
								break;
							}
							planCacheCall.saveToSnapshot(monitorSchema, monDataFile, false);
							m_snapshot.retrieveData(m_explainWhileRunningEnv);
							m_snapshot.setJobNames(m_jobToExplain.getQualifiedJobName(1, true, false, false));
									    	
							ResultSet rs2 = m_explainWhileRunningEnv.getConnection().createStatement().executeQuery(sql);
							if (rs2.next()) {
								DBU_Tools.trace("Got something in the monitor tries = " + i);
								// Forces the loop to end after the first hit.
								i = MAX_TIMING_LOOP;
								userQQJFLD = rs2.getBytes(1);
								foundSomething=true;
							}
							rs2.close();
						}
						
						if (!foundSomething) {
							if (!m_bStopExplainWhileRunningRequested){
								DBU_Message.sendErrorMessage(new Exception (m_explainWhileRunningEnv.getString("NO_SQL_FOUND_IN_CURRENT_JOB")), m_env, m_MainPM.getWindow());
							} 
							rs.close();  //no leak
							return false;
						}
					} else { 
						DBU_Tools.trace("Got something in the monitor on first try");
						userQQJFLD = rs.getBytes(1);
						foundSomething=true;
					}
					//free up resources.
					rs.close();
				} catch (Exception e) {
					// An exception ends the setup; run() then deletes the snapshot, if one was made.
					DBU_Message.sendErrorMessage(e, m_explainWhileRunningEnv, m_MainPM.getWindow());
					return false;
				}
				
				//we didn't get anything in the monitor
				if (m_snapshot==null) {
					DBU_Tools.trace("Failed to retrieve info for monitor... exiting.");
					return false;
				}
				
				// The snapshot always belongs to this explain request, so Visual Explain is always
				// asked to delete it.
				DBV_App.launchVE("EXPLAIN_WHILE_RUNNING", m_explainWhileRunningEnv, 
				    "ENV_TEMPORARY", m_dataBean.getConnectionManager().getCurrentDataSource(), 
				    m_snapshot, //the snapshot is always temporary
				    true, // monitor should always get cleaned up
				    userQQJFLD, m_StrippedStmt, false, 0, 0, 
                    m_env.getServerJob(), m_MainPM);
				return true;
			}
		}  //end of the run implementation
		
	    // Returns as soon as the thread has started. The result of the setup is only visible
	    // through the in-progress flag.
	    Thread t = new Thread(new ExplainWhileRunningThread(jobToExplain));
	    t.start();
	    return true;

	}

	/**
	 * Go through the datafile collected for Visual Explain to determine the QQJFLD (a unique identifier) of the statement to explain.
	 *     
	 * @return QQJFLD (unique identifier) for the user's statement, or null if not found
	 * @throws Exception
	 */
	private byte[] findExplainedStatementInPerfMon() throws Exception {
		Connection conn = null;
		ResultSet rs = null; 
		String sql = null;
		
		int joinColumn=0, stmtTextColumn=0, timeColumn=0;
		if (m_env.atVRMOrHigher(DBU_Constants.V5R4M0)){
			DBU_PlanCacheSPCaller planCacheCaller = new 	DBU_PlanCacheSPCaller(m_env);
			rs = planCacheCaller.retrieveMonitorStatementList(m_VisualExplainMonitor.getSchema(), m_VisualExplainMonitor.getDataFileName());
				
			ResultSetMetaData metaData = rs.getMetaData();
			
			// The join column is the column named QQJFLD. The time column is the first TIMESTAMP
			// column, and the statement text column is the first CLOB column. Each one is set only
			// once.
			for (int i=1; i <= metaData.getColumnCount(); i++){
				String curName = metaData.getColumnName(i);
				if (curName.equals("QQJFLD") && joinColumn==0){
					joinColumn = i;
				} else 	if (metaData.getColumnType(i)==Types.TIMESTAMP && timeColumn==0){
					timeColumn = i;
				} else if (metaData.getColumnType(i)==Types.CLOB && stmtTextColumn==0){
					stmtTextColumn = i;
				}
			}
			DBU_Tools.trace("Join field column: " + joinColumn);
			DBU_Tools.trace("Timestamp column: " + timeColumn);
			DBU_Tools.trace("Statement text column: " + stmtTextColumn);
			// Positions after the last row so that walkThroughResultSet can read backwards with
			// previous().
			rs.afterLast();
		}  else {
		    // On releases before V5R4, the column positions of the explainable-statements query
		    // are fixed.
		    joinColumn = 1;  	//get the join field
			stmtTextColumn = 13;
			timeColumn = 10;	

			// Find all statements that Visual Explain knows how to explain
			sql = DBP_ExplainableStmtsBean.getExplainableStatementsQuery( 
					m_VisualExplainMonitor.getSchema(), 
					m_VisualExplainMonitor.getDataFileName().trim(), 
					m_connection.getMetaData().getCatalogSeparator(),
					"QQTIME", 
					false,
					false											
					);
			
			conn = m_connection;
			Statement stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
		}
		
		byte[] userQQJFLD = null;
		String MY_STMT = null;
		// Before V5R4, only the first 1000 characters of the statement are compared.
		if (m_env.atVRMOrHigher(DBU_Constants.V5R4M0) ||  m_StrippedStmt.length()<=1000) {
			MY_STMT = m_StrippedStmt; 
		} else {
			MY_STMT = m_StrippedStmt.substring(0, 1000);
		}

		DBU_Tools.trace("Statement to find:" + MY_STMT);
		
		// Escape sequences and whitespace are removed so the text compares with the monitor's form
		// of the statement.
		MY_STMT = removeAllWhitespace(MY_STMT, true);
		DBU_Tools.trace("Statement to find (no white space):" + MY_STMT);  	
		
		
		// The check is made on the text with whitespace removed. For example, "CREATE  TABLE"
		// becomes "createtable" for this test.
		boolean createTableSQL = MY_STMT.length() >= "createtable".length()
				&& MY_STMT.substring(0, "createtable".length()).equalsIgnoreCase("createtable");
		userQQJFLD = walkThroughResultSet(rs,  MY_STMT,  joinColumn,  stmtTextColumn,  timeColumn);
		
		// If the last statement was a CREATE TABLE, we'd expect to have a REFRESH TABLE statement come through
		if (userQQJFLD == null &&createTableSQL){
			DBU_Tools.trace("Statement not found in monitor.");
			
			String REFRESHTABLE_STATEMENT = null;
			
			DBU_Tools.trace("Since this is a CREATE TABLE, try to look for a REFRESH TABLE stmt.");
			
			// When a CREATE TABLE is not found, the search is run again for the statement the
			// monitor records in its place. The V5R4 list is rewound with afterLast; on older
			// releases the query is run again.
			if (m_env.atVRMOrHigher(DBU_Constants.V5R4M0)){
				REFRESHTABLE_STATEMENT = "refreshtable";
			    DBU_Tools.trace("Statement to find (no white space):" + REFRESHTABLE_STATEMENT);
				rs.afterLast();
			} else {
				REFRESHTABLE_STATEMENT = "insertinto";
			    DBU_Tools.trace("Statement to find (no white space):" + REFRESHTABLE_STATEMENT);
				rs.getStatement().close();
				rs = conn.createStatement().executeQuery(sql);
			}
			userQQJFLD =  walkThroughResultSet(rs,  REFRESHTABLE_STATEMENT,  joinColumn,  stmtTextColumn,  timeColumn);
		} 

		
		try {
			// Before V5R4, the query's own statement is closed with its result set.
			if (conn != null) rs.getStatement().close();
			rs.close();
		} catch (SQLException sqle) {
			DBU_Tools.trace("Error closing statements result set", sqle);
		}
		return userQQJFLD;				
	}

	/**
	 * Walks the monitor statements looking for the statement to find.
	 * @return the QQJFLD of the matching statement, or null if none was found
	 * @throws Exception
	 */
	private byte[] walkThroughResultSet(ResultSet rs, String stmtToFind, 
    		int joinColumn, int stmtTextColumn, int timeColumn) throws Exception{
		byte[] userQQJFLD = null;
		String monitorStmt=null;
		int i=0;
		String[] lastKnownQueryInfo;
		// Holds the time, join field and trimmed text of the first row seen on the previous walk
		// over a shared monitor, or null if there was none.
		lastKnownQueryInfo = m_dataBean.getLastKnownExplainableQueryInfo();
		// On V5R4 or later, the list is read backwards from after the last row, newest rows first.
		// Older releases read forwards through the query result.
		while ( m_env.atVRMOrHigher(DBU_Constants.V5R4M0) ? rs.previous() : rs.next() )
		{
		    ++i;
			monitorStmt = rs.getString(stmtTextColumn);
		    DBU_Tools.trace("Statement from monitor file: " + monitorStmt);
		    DBU_Tools.traceHex("QQJFLD for statement from monitorfile: ", rs.getBytes(joinColumn),2);

	    	// Monitor text is compared with all whitespace removed, matching the form used for the
	    	// statement being searched for.
	    	monitorStmt=removeAllWhitespace(monitorStmt, false);

	    	String MY_STMT = stmtToFind;
	    	//parameter markers may replace constants, so only compare up to the first ?
	    	int firstQ = monitorStmt.indexOf('?');
	    	// The monitor may hold parameter markers where the user typed constants, so only the
	    	// text before the first '?' is compared.
	    	if (firstQ != -1){
	    		monitorStmt = monitorStmt.substring(0,firstQ);
	    	}
			
	    	// Both strings are cut to the shorter length, so only a common prefix decides a match.
	    	// For example, "SELECT*FROMT" matches the monitor text "SELECT*FROMTWHEREC=".
	    	if (monitorStmt.length()>MY_STMT.length()){
	    	    monitorStmt = monitorStmt.substring(0,MY_STMT.length());
	    	} else if (monitorStmt.length()<MY_STMT.length()) {
	    		MY_STMT = MY_STMT.substring(0,monitorStmt.length());
	    	}
	    		    
		    DBU_Tools.trace("Modified statement from monitor file: " + monitorStmt);
		    DBU_Tools.trace("Modified statement to find :             " + MY_STMT);
	    	//when sharing a monitor, stop at the statement that was found last time.
		    if (m_SharingOtherMonitor){
		    	String[] curQueryInfo = null;
				// With a shared monitor, the first row examined is saved as the new marker. The
				// walk then stops at the row saved on the previous run, so statements found
				// earlier are not matched again. lastKnownQueryInfo was read before this loop, so
				// saving a new marker does not affect the current walk.
				if (i==1 || lastKnownQueryInfo !=null){
					
					curQueryInfo = new String[]{rs.getString(timeColumn), rs.getString(joinColumn), monitorStmt };
			    	if (i==1){ //set the first time only
		    			m_dataBean.setLastKnownExplainableQueryInfo(curQueryInfo);
			        } else if (lastKnownQueryInfo != null){
					    int j;
					    for (j=0; j<lastKnownQueryInfo.length; ++j){
					        if (!lastKnownQueryInfo[j].equals(curQueryInfo[j])){
					        	break;
					        }
				        }
					    // All three fields (time, join field, and text) matched the saved marker,
					    // so the search ends with no match.
					    if (j>=lastKnownQueryInfo.length){
				        	return userQQJFLD; //reached the statement found last time.
				        }
		        	} 
				}
		    }
	    				
		    if (MY_STMT.equalsIgnoreCase(monitorStmt))
			{
		        userQQJFLD = rs.getBytes(joinColumn);
		        DBU_Tools.traceHex("Found user query.  QQJFLD: ", userQQJFLD,2);
		        return userQQJFLD;
		    }
		}
		return userQQJFLD; //will be null if nothing is found
	}
	
	private Pattern m_whitespacePattern = null;
	
	/**
	 * Removes whitespace from the input string.
	 * @param input
	 * @param trimEscapeSequence whether JDBC escape sequences are processed out first
	 * @return
	 */
	public String removeAllWhitespace(String input, boolean trimEscapeSequence) {
		//If trimEscapeSequence is true and there are escape sequences in the input string, process them
	    // out so the incoming statement can compare to the running statement
	    if (trimEscapeSequence && input.indexOf("{")>=0)
	    {
	        // Escape sequence parsing is handled in the class JDEscapeClause; however, this
	        // is a package-level class so we use reflection to get access to it.
	        try
	        {
	            // JDEscapeClause is package-private in the toolbox, so it is reached by
	            // reflection. If the call fails, the input stays unchanged.
	            Class c = Class.forName("com.ibm.as400.access.JDEscapeClause");
	            Method m = c.getDeclaredMethod("parse", new Class[] { String.class, String.class, int.class });
	            m.setAccessible(true);
	            String decimalSeparator = m_dataBean.getConnectionManager().getCurrentDataSource().getDecimalSeparator();
	            // Escape processing needs the data source's decimal separator and the server VRM.
	            input = (String) m.invoke(c, new Object[] { input, decimalSeparator, new Integer(m_env.getVRM()) });
	        } catch (Exception e) {
	            DBU_Tools.trace("Error removing escape sequences from statement", e);
	        }
	    }
	    
	    // Drop a leading return value marker
	    if (input.startsWith("?="))
	        input = input.substring(2);

	    /**
	     * Use a regular expression to remove all whitespace.  The Pattern is
	     * cached for reuse.
	     */
	    if (m_whitespacePattern == null)
	    {
            // The brackets form a character group of space, tab, LF and CR;
	        // the + matches each run of those characters.
	        m_whitespacePattern = Pattern.compile("[ \t\n\r]+");
	    }
	    
	    Matcher m = m_whitespacePattern.matcher(input);
	    return m.replaceAll(""); 
	    
	}

	/**
	 * Display query results in a separate window
	 * @param stmt
	 * @param results
	 */
	private void displayResultsInWindow(Statement stmt, ResultSet results, boolean loadResults)
	{
		// The table pane is always loaded by createResultWindow, because needToInitialize is true.
		SQLResultSetTablePane rp = new SQLResultSetTablePane(results, loadResults);
		new ResultsGridContextMenu(rp); //add mouse listener to get context menu
		createResultWindow(m_StrippedStmt, stmt, rp, true);
	}

	public void openResultTabInWindow(SQLResultSetTablePane tablePane, String sqlStatement)
	{
	    // Take it out of the tab
        Statement stmt = m_dataBean.getResultTabStatement(tablePane);
        // Moving a tab to a window hands over the statement, which the window then closes. The
        // caret listeners that belong to the tab are removed.
        m_dataBean.unregisterResultTabStatement(tablePane);
        
        FocusListener[] flList = tablePane.getFocusListeners();
        for (int i=0; i<flList.length; ++i) {
            if (flList[i] instanceof DBS_CaretListener) { 
                tablePane.removeFocusListener(tablePane.getFocusListeners()[i]);
            }
        }
	    
        // Displays the results in a separate window
        tablePane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        createResultWindow(sqlStatement, stmt, tablePane, false);	    
	}

	/**
     * @param resultStmt
     * @param tablePane
     */
    private void createResultWindow(String sqlStatement, Statement resultStmt, SQLResultSetTablePane tablePane, boolean needToInitialize)
    {
        DBU_Tools.trace("Displaying results in separate window...");
        // The window title is the statement text, cut to 90 characters with " ..." added, followed
        // by the system and database name.
        String wndString = sqlStatement.length()>90 ? (sqlStatement.substring(0, 90) + " ..." ) : sqlStatement;
        
        //build the title.
        wndString += " - "+ m_env.getSystemAndDatabaseNameForTitle();

        JFrame srf = new JFrame(wndString);
		JTable table = DBS_RunSQLDataBean.getJTableFromResultGrid(tablePane);
		m_dataBean.registerSeparateResultsWindow(srf);
        srf.setIconImage(SystemResourceFinder.getImageResource("com/ibm/as400/opnav/dbutil/undbs16.gif").getImage());

		tablePane.addErrorListener(new ErrorDialogAdapter(srf));
		srf.addWindowListener(new LocalWindowAdapter(resultStmt));
		srf.getContentPane().add("Center", tablePane);
		
		RegistryNode databaseNode = DBU_Environment.getOrCreateRegistryNode(m_env.getCciContext(), "DataBase/Run SQL Scripts/Preferences");
		// Size and position come from the values saved when the last result window closed. The
		// defaults are 800 by 600 at the main window's position.
		int width = databaseNode.getIntValue("SeparateResultsWidth", 800);
		int height = databaseNode.getIntValue("SeparateResultsHeight", 600);

		Point currentLocation = m_MainPM.getWindow().getLocationOnScreen();
		Point location = new Point(
				databaseNode.getIntValue("SeparateResultsX", currentLocation.x),
				databaseNode.getIntValue("SeparateResultsY", currentLocation.y));
		
		// If the point (top left corner of results window) isn't within the bounds of the screen,
		// use the main window location so the whole results window can be seen.
		Rectangle boundingDisplayRect = new Rectangle();
		// Saved positions are checked against the union of all screen configurations. A top-left
		// corner on no screen falls back to the main window's position.
		GraphicsDevice list[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		for (int i = 0; i < list.length; i++)
		{
			GraphicsConfiguration c[] = list[i].getConfigurations();
			for (int j = 0; j < c.length; j++)
			{
				boundingDisplayRect = boundingDisplayRect.union(c[j].getBounds());
			}
		}

		if (!boundingDisplayRect.contains(location)) {
			DBU_Tools.trace("WARNING: Saved result window location not within current display bounds - using main window location");
			location = currentLocation;
		}
		
		DBU_Tools.trace("Width = "+ width);
		DBU_Tools.trace("Height = "+ height);
		DBU_Tools.trace("Location = "+ location);
		
		srf.pack();
		srf.show();
	    
		if (needToInitialize){
	        tablePane.load();  //put the data in the grid
			m_dataBean.setResultGridFont(table); //change the font based on the user's preference.
		} 
		       
		// Bounds are set after pack and show, so the saved size takes precedence over the packed
		// size.
		srf.setBounds(location.x, location.y, width, height); //set the width and height of the table pane
		srf.validate();
    }

    /**
	 * Display the results of a query in a new tab
	 * @param stmt
	 * @param results
	 */
	private void displayResultsInTab(Statement stmt, ResultSet results, boolean loadResults)
	{
		SQLResultSetTablePane rp = new SQLResultSetTablePane(results, loadResults);
		
		// Register this result tab with the data bean
		JTable table = DBS_RunSQLDataBean.getJTableFromResultGrid(rp);
		// The tab is registered with its statement, so closing or moving it later can find the
		// statement.
		m_dataBean.registerResultTab(rp, stmt);

		rp.addErrorListener(new ErrorDialogAdapter(m_outputTabbedPane));
		rp.addFocusListener(new DBS_CaretListener(m_MainPM,table));
		rp.load();

		new ResultsGridContextMenu(rp);
		
		m_dataBean.setResultGridFont(table);
		
		m_outputTabbedPane.addTab(m_StrippedStmt, rp);
		// The new tab is always selected.
		m_outputTabbedPane.setSelectedIndex(m_outputTabbedPane.getTabCount()-1);
	}
	
	/**
	 * Context menu for a results grid, offering save, copy and print. It is attached to both the
	 * table and its header.
	 */
	class ResultsGridContextMenu extends MouseAdapter
			implements ActionListener {
	
		public static final String PRINT="PRINT";
	
		private JPopupMenu contextMenu = null;
		private JMenuItem 	saveResultsMenuItem = null, 
							copyMenuItem = null,
							printMenuItem = null;
		private SQLResultSetTablePane resultsPane = null;
		private JTable resultsTable = null;
		
		
		// constructor
		public ResultsGridContextMenu(SQLResultSetTablePane resultsPane) {
			this.resultsPane = resultsPane;
	
		    contextMenu = new JPopupMenu();
		    
		    // Save results menu option
		    try {
				// Save is offered only for scrollable result sets, because saving rewinds the
				// cursor and then restores it.
				if (this.resultsPane.getResultSet().getType() != ResultSet.TYPE_FORWARD_ONLY) {
				    saveResultsMenuItem = new JMenuItem(m_env.getString("SAVE_RESULTS_MENU"));
				    saveResultsMenuItem.addActionListener(this);
				    contextMenu.add(saveResultsMenuItem);
				}
			} catch (Exception sqle) {
				DBU_Tools.trace ("Error initializing Save Results action", sqle);
			}
			
			// Copy menu option
			copyMenuItem = new JMenuItem (m_MainPM.getMenuManager("EditMenu").getMenuItem("Edit_Copy").getText()); 
			copyMenuItem.setActionCommand((String)((TransferHandler.getCopyAction()).getValue(Action.NAME)));
			copyMenuItem.addActionListener(this);
			copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
			copyMenuItem.setMnemonic(KeyEvent.VK_C);
			contextMenu.add(copyMenuItem);
			contextMenu.addSeparator();
	
			// Print menu option
			printMenuItem=new JMenuItem (m_MainPM.getMenuManager("FileMenu").getMenuItem("File_Print").getText()); 
			printMenuItem.setActionCommand(PRINT);
			printMenuItem.addActionListener(this);
			printMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
			printMenuItem.setMnemonic(KeyEvent.VK_P);
			contextMenu.add(printMenuItem);
			
			// Listen for mouse events
		    resultsTable = DBS_RunSQLDataBean.getJTableFromResultGrid(this.resultsPane);
		    if (resultsTable != null) {
			    resultsTable.addMouseListener(this);
			    resultsTable.getTableHeader().addMouseListener(this);
		    }
		}

		/**
		 * Both press and release are checked, because the popup trigger arrives on different
		 * events on different platforms.
		 */
		public void mousePressed(MouseEvent e) {
			showContextMenu(e);
		}

		public void mouseReleased(MouseEvent e) {
			showContextMenu(e);
		}
		
		private void showContextMenu(MouseEvent e){
			// No menu is shown while statements are running.
			if (e.isPopupTrigger() && !m_dataBean.getControlsDisabled()){
				if (saveResultsMenuItem!=null)
					saveResultsMenuItem.setEnabled(resultsTable.getRowCount()>0);
				copyMenuItem.setEnabled(resultsTable.getSelectedColumnCount()>0 || resultsTable.getSelectedRowCount()>0);
				printMenuItem.setEnabled(resultsTable.getRowCount()>0);
			    
			    contextMenu.show(e.getComponent(), 
			                    e.getX(), e.getY());
			}
		}
	
	   	public void actionPerformed(ActionEvent ae) {
	   		// The save item is identified by its text.
	   		if (saveResultsMenuItem!=null && ae.getActionCommand().equals(saveResultsMenuItem.getText())){
		   		try {
		   			ResultSet rs = resultsPane.getResultSet();
		   			// The current row is remembered and restored after the save, so the grid keeps
		   			// its position.
		   			int oldRow = rs.getRow();
		   			// Set the result set cursor to before the first row so we capture all the data
		   			rs.beforeFirst();
		   
		   			DBF_ResultSetConverter conv = new DBF_ResultSetConverter(
		   					m_env,
		   					new OpNavUserTaskManager(resultsPane), 
		   					rs, 
		   					null //viewName 
		   					);
		   			conv.show();
	   		
		   			// Put the result set cursor back to where it was before
		   			rs.absolute(oldRow);
		   		} catch (Exception e) { 
		   			DBU_Tools.trace("Error attempting to save results", e);
		   			DBU_Message.sendErrorMessage(e, m_env, m_MainPM.getWindow());
		   		}
			} else if (ae.getActionCommand().equals(TransferHandler.getCopyAction().getValue(Action.NAME))){
				// Copy reuses the table's own copy action, so it copies the same data as the
				// keyboard shortcut.
				Action action = (resultsTable.getActionMap()).get(ae.getActionCommand());
				if (action !=null)
					action.actionPerformed(new ActionEvent(resultsTable, ActionEvent.ACTION_PERFORMED, null));
		   	} else if (ae.getActionCommand().equals(PRINT)){
		   		try {
		   			PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
		   			// Page header 
		   			pras.add(new JobName (m_env.getString("CLIENT_APP_NAME_RSS"), m_env.getUserLocale()));
		   			// Landscape printing format
		   			pras.add(OrientationRequested.LANDSCAPE);
					// Prints in landscape, with the application name as the job name.
					resultsTable.print(JTable.PrintMode.NORMAL, null, null, true, pras, true);
		   		} catch (Exception p){
		   			DBU_Tools.trace("Failed to print results grid",p);
		   		}
		   	}
		}
    } //end ResultsGridContextMenu
	
	/**
	 * Local class used to intercept window close events so we can close the temporary 
	 * statement data.
	 *
	 */
	class LocalWindowAdapter extends WindowAdapter {
	    // Statement to close if needed
	    private Statement stmtToClose = null;
	    
	    public LocalWindowAdapter(Statement s) {
	        super();
	        stmtToClose = s;
	    }
	    
		/**
		 * Invoked when a window has been closing.
		 */
	    public void windowClosing(WindowEvent e) {
	        try {
	            // Closes the statement that produced the results, then saves the window's size and
	            // position for the next result window. Any exception skips the rest.
	            stmtToClose.close();
	            m_dataBean.unregisterSeparateResultsWindow((Frame)e.getSource());
	            
	            // Save off the window size to use the next time we pop one up
				RegistryNode databaseNode = DBU_Environment.getOrCreateRegistryNode(m_env.getCciContext(), "DataBase/Run SQL Scripts/Preferences");
				Window wnd = e.getWindow();
				int width = wnd.getWidth();
				int height = wnd.getHeight();
				Point location = wnd.getLocationOnScreen();

				DBU_Tools.trace("Width = "+ width);
				DBU_Tools.trace("Height = "+ height);
				DBU_Tools.trace("Location = "+ location);
				
				databaseNode.putIntValue("SeparateResultsWidth", width);
				databaseNode.putIntValue("SeparateResultsHeight", height);
				databaseNode.putIntValue("SeparateResultsX", location.x);
				databaseNode.putIntValue("SeparateResultsY", location.y);
				try { databaseNode.flush(); } catch (Exception er) { }
		        wnd.dispose();
	        } catch (Exception ex) { }
	    }
	}

	/**
	 * Method getJoblogMessageNum.
	 * @return int
	 */
	private int getJoblogMessageNum() {
		int joblogSize=0;
		try {
			// The job is bound once, from characters 20 to 25 of the server job identifier
			// (trimmed), with the job name and user fixed as shown. Any failure gives 0.
			if (m_job==null )  {
				// Bind our job object reference to the job in which this connection is running
				String jobNumber = ((AS400JDBCConnection) m_connection).getServerJobIdentifier().substring(20, 26).trim();
    			AS400 system = ((AS400JDBCConnection) m_connection).getSystem();
				m_job = new Job (system, "QZDASOINIT", "QUSER", jobNumber);
			}
			
			JobLog joblog = m_job.getJobLog();
			joblogSize = joblog.getLength();
		} catch (Exception e) {
			DBU_Tools.trace("Error accessing job log in Run SQL Scripts:  "+e.getMessage());
		} 	
		
		return joblogSize;
	} //end getJoblogMessageNum

	/**
	 * Leaves out every SQL0443 message. With the flag set, the last message is also dropped; for
	 * example, three messages give at most the first two. The message at index MAX_JOBLOG_MESSAGES
	 * is shown only as its ID followed by "...". Returns an empty string when nothing is left.
	 */
	public static String formatCLCommandMessages(AS400Message[] joblogMessages, boolean leaveOutLastMessage) {
		StringBuffer messages=null;
		if (joblogMessages!=null && joblogMessages.length>0) {
			int maxLen = joblogMessages.length;
			if (leaveOutLastMessage) --maxLen;  //leave out the last message
			if (maxLen>0) {
				messages = new StringBuffer(maxLen*200);
				for(int i=0; i<maxLen; ++i) {
					AS400Message msg = joblogMessages[i];
					String msgID = msg.getID().trim();
					
					if (msgID==null||msgID.length()<=0) {
						msgID=null;
					}
		
					if ( i==MAX_JOBLOG_MESSAGES ) {
						if (msgID!=null ){
							messages.append(msgID);
						} 
						messages.append(" ...\n");
					} else if ( msgID==null || !msgID.equalsIgnoreCase("SQL0443")){
						if (msgID!=null) {
							messages.append(msgID).append(": ");
						}
						messages.append(msg.getText()).append("\n");
					}
				}
			} 
			
		}

        if (messages!=null){
            messages.append("\n");
        	return messages.toString();
	   	} else {
        	return "";
        }
	}	
	/**
	 * Processes CL command entered.  Checks the syntax if the syntax check button chosen; else executes the command and appends result
	 * messages to the input messages string buffer.
	 * 
	 * @param command
	 * @param literalStartEndQuotes
	 * @param start_stmt
	 * @param end_stmt
	 * @param messages
	 * @return Two Calendar objects - the first indicates the time the command started and the second indicates the time the command completed
	 * @throws Exception
	 */
	private Calendar[] processCLCommand(String command, String literalStartEndQuotes, int start_stmt, int end_stmt, StringBuffer messages) throws Exception {
		Object[] clCommandCall;
		
		// A syntax check with errors adds the messages and throws DummyException, so the statement
		// counts as failed without a second message.
		if (m_runType == CHECKSYNTAX) {
				AS400Message[] AS400Messages = DBU_Tools.checkCLCommandSyntax(command, m_env);
				if (AS400Messages != null) { // If there's an error, show it
					messages.append(formatCLCommandMessages(AS400Messages, false));
					throw new DummyException();
				} else {
					messages.append(m_env.getString("SYNTAX_CHECK_SUCCESSFUL"));                
		            messages.append("\n\n");            
		            return null;
				}
		} else if (m_runType == PROMPTSELECTED){
			promptStatement(command, literalStartEndQuotes, start_stmt, end_stmt, true);
			return null;
		}

		m_env.hideStatementsFromUserPerfMon(false);

		 // Just run the command and get any returned messages in job log
		Calendar startTime = Calendar.getInstance();
	    // With deferred messages, the command runs without reading the joblog. A failure then
	    // shows up only as an exception.
	    if (m_deferMessages) {
	    	DBU_Tools.callCLCommand(command,m_env);
	    } else {
	    	clCommandCall = DBU_Tools.callCLCommandWithJobLog(command, m_env, null, null);
			if (clCommandCall != null) {
				messages.append(formatCLCommandMessages((AS400Message[])clCommandCall[1], false));
				if (!((Boolean)clCommandCall[0]).booleanValue())
			        throw new DummyException();
			}
	    }
		Calendar endTime = Calendar.getInstance();
		
		return new Calendar[] { startTime, endTime };
	}
	
	
	/**
	 * Marks a failure whose messages are already in the buffer.
	 */
	private class DummyException extends Exception {
		public DummyException(){
		}
	}

	private void promptStatement(String cl_stmt,
			String cl_stmt_original_form, int si, int ei, boolean isCommand) {
	
		 String result = null;
		 
		 if (isCommand) {
			 result = m_dataBean.showCommandPrompter(cl_stmt, m_env);
		 } else {

		    // Nothing changes if SQL Assist cannot be shown or the user cancels it.
		    if (m_dataBean.showSQLAssist(cl_stmt, m_env) == false) return;

		    if (m_dataBean.userCanceledSQLAssist()) return;  
		    
		    result = m_dataBean.getSQLAssist().getSQLModel().getSQLStatement().getSQL();
		}
		  if (result != null) {
			// The new text keeps whatever came before the first interesting position, the user's
			// "cl:" prefix as it was typed, and the original trailing whitespace. A ';' is always
			// added at the end.
			String stripped = m_inputDocument.stripCommentsAndWhitespace(cl_stmt_original_form,true, false,true);
		    int len = stripped.length();

			// save the location of the stripped statement start position to make code below more readable
			int np = m_inputDocument.getFirstInterestingPositionInStatement();

			StringBuffer appendCmdSB = new StringBuffer(cl_stmt_original_form.length()+len);

			// Keep the text in front of the stripped statement.
			if (np > 0) {
				appendCmdSB.append(cl_stmt_original_form.substring(0, np));
			}
			if(isCommand) {
				Pattern cl_command_pat = Pattern.compile("cl:\\s*", Pattern.CASE_INSENSITIVE);
				Matcher m = cl_command_pat.matcher(stripped);
				if (m.find()){
					appendCmdSB.append(m.group());
				}  else {
					DBU_Tools.trace("DBS_RunObject.promptStatement(): Error getting user's cl: string.  Input is:" + cl_stmt_original_form);
					appendCmdSB.append("cl: ");
				}				
			 }
			 
			appendCmdSB.append(result);

	    	// Keep the trailing whitespace of the original statement.
			Pattern cl_command_pat = Pattern.compile("\\s+$");
			Matcher m = cl_command_pat.matcher(cl_stmt_original_form);
			if (m.find()) {
				appendCmdSB.append(m.group());
			}

	    	appendCmdSB.append(";");
	    	int lengthOfOriginalRange = 0;
	    	// When an end offset is set, it is shifted by the change in length, so the rest of the
	    	// run covers the same text.
	    	if (m_positionToEndAt>0)
	    		lengthOfOriginalRange =ei-si;
	    	m_inputTextArea.replaceRange(appendCmdSB.toString(), si, ei);

	    	if (m_positionToEndAt>0) {
		    	//update the ending position with the new length
		    	m_positionToEndAt+=(appendCmdSB.length() - lengthOfOriginalRange);
		    }
		  }
	}

    /**
     * getCopyright
     * 
     * @return Copyright text
     */
    private static String getCopyright()
    {
        return "Program number: 5761-XE1 " + "(C)Copyright Example Software Co. 1999, 2007";
    }    
    
}
