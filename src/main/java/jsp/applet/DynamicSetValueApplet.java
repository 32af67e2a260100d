package jsp.applet;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**********************************************************************
*
*  This class is specificly created for the Dynamic JSPs.
*  This Applet can get the executed JSP page data without refreshing
*  the current JSP page. This class sends a set value command to the
*  Dynamic Servlet.
*
*********************************************************************/
public class DynamicSetValueApplet extends Applet
{
	private Hashtable values = null;	//The properties used to create the return values.
	private String url = null;	//The URL string.
	private String requestPath = null;
	private Hashtable tableList = null;
	private Hashtable currentTable = null;
	private String currentTableName = null;
	private Vector tableFieldInits = null;
	private String cantConnectMsg = "Unable to connect to: ";
	private String acceptLang = null;
	private java.util.Vector retMsg = null;

	public String getExceptionString()
	{
		if(values == null)
			return "";
		String msg = (String)values.get("GENERATED_EXCEPTION");
		if(msg == null)
			return "";
		// Line breaks arrive as the four-character marker "!-@)". Each text between two markers is
		// appended after a platform line separator, so "a!-@)b!-@)" becomes "a", a separator, then
		// "b".
		int pos = msg.indexOf("!-@)");
		if(pos<0)
			return msg;

		String retString = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer();
		sb.append(msg.substring(0,pos));
		// Skip past the four marker characters.
		int start = pos+4;
		pos = msg.indexOf("!-@)",start);
		while(pos >= 0){
			//instead of replacing the newline patterns by the newline charecter
			//in the JSP script, we will do it here.
			sb.append(retString);
			sb.append(msg.substring(start,pos));
			start = pos+4;
			pos = msg.indexOf("!-@)",start);
		}
		return sb.toString();
	}

	public String getAppletString(String returnString)
	{
		if(returnString.equals("TRUE"))
			return "TRUE";
		if(returnString.equals("FALSE"))
			return "FALSE";
		return "";
	}

	/*This method gets the final completed status. The final status
		might not be the final message that is showed and if the user
		performs new actions after showing an execution result the
		status will alter. This function returns an int representing
		the status; unknown status strings map to the unknown value. */
	public int getAppletFinal(String finalStatus)
	{
		if(finalStatus.equals("EXECUTED")) //The status is ok.
			return AppletSupport.EXECUTED;
		if(finalStatus.equals("SYSTEM_EXCEPTION")) //The status is not ok.
			return AppletSupport.SYSTEM_EXCEPTION;
		if(finalStatus.equals("APPLICATION_EXCEPTION"))
			return AppletSupport.APPLICATION_EXCEPTION;
		if(finalStatus.equals("UNKNOWN_EXCEPTION")) //The status is unknown.
			return AppletSupport.UNKNOWN_EXCEPTION;
		if(finalStatus.equals("LOGIN_FAILED")) //logout
			return AppletSupport.LOGIN_FAILED;
		if(finalStatus.equals("WARNING")) //The status is warning.
			return AppletSupport.WARNING;
		if(finalStatus.equals("BLOCKED")) //The status is blocked.
			return AppletSupport.BLOCKED;
		// SAME and CHANGED reuse codes 0 and 1 from EXECUTED and SYSTEM_EXCEPTION, so the caller
		// must know which kind of status it passed.
		if(finalStatus.equals("SAME")) //The value is unchanged.
			return AppletSupport.SAME;
		if(finalStatus.equals("CHANGED")) //The value has changed.
			return AppletSupport.CHANGED;
		if(finalStatus.equals("TIMEOUT")) //The status is timeout.
			return AppletSupport.TIMEOUT;
		if(finalStatus.equals("DO_NOTHING")) //The status is do nothing.
			return AppletSupport.DO_NOTHING;
		if(finalStatus.equals("RELOAD")) //The status is reload.
			return AppletSupport.RELOAD;

		//If something is wrong we return the unknown value.
		return AppletSupport.UNKNOWN_EXCEPTION;
	}

	public void setRequestPath(String p){
		requestPath = p;
	}

	public String getLoginPath()
	{
		return AppletSupport.getJSPRequestPath(getDocumentBase().toString(),
		"jsp/common/system/login.jsp", null);
	}

	/**
	*	This method returns the request URL, building it from the
	*	document base and the request path on first use.
	*/
	private String initConnect()
	{
		// The URL is built once, so changing requestPath after the first request does not change
		// where requests go.
		if(url == null)
		{
			//Creates the URL from the current JSP of the Applet.
			url = AppletSupport.getJSPRequestPath(getDocumentBase(), requestPath);
		}
		return this.url;
	}

	public void setCannotConnectMsg(String s){
		cantConnectMsg = s;
	}

	/**
	*	This methos sends the Set Value command to the server.
	*	If setValueConfirm is true the parameter
	*	"setvaluecomfirm=1" is added to the request.
	*/
	public int setValue(String field, String value)
	{
		// Row -1 is sent when no table row applies.
		return setValue(field, value, false, -1);
	}
	public int setValue(String field, String value, boolean setValueConfirm)
	{
		return setValue(field, value, setValueConfirm, -1);
	}
	private int execute(String params){
		//Setup URL connection.
		BufferedReader reader;
		try{
			//The actual method that handles the comunication with server is in
			//AppletSuppprt class.
			reader = AppletSupport.initiateHttpRequest(initConnect(), params, getAcceptLang());

			//Update all the local status information. This section uses method in AppletSupport
			//to do the actual job.
			return returnExecutionStatus(reader);
		}catch(IOException e){
			// A failed connection is stored as if the server had sent it, so getExceptionString
			// shows it. It is reported as SYSTEM_EXCEPTION.
			if(values==null)
				values = new Hashtable();
			values.put("GENERATED_EXCEPTION", cantConnectMsg+"\n"+url);
			return AppletSupport.SYSTEM_EXCEPTION;
		}

	}

	public int setValue(String field, String value, boolean setValueConfirm, int row)
	{
		StringBuffer tableParams = new StringBuffer();
		//The url must now include the new parameters.
		tableParams.append("action=setvalue&row="+row);
		if(setValueConfirm)
			tableParams.append("&setvaluecomfirm=1");
		// An empty or null field is sent as the literal text "null", while an empty value is sent
		// as an empty parameter.
		if(field != null && field.length()!=0)
			tableParams.append("&fieldName="+AppletSupport.DoubleByteEncoder(field));
		else
			tableParams.append("&fieldName=null");
		if(value != null && value.length()!=0)
			tableParams.append("&newValue="+AppletSupport.DoubleByteEncoder(value));
		else
			tableParams.append("&newValue=");
		return execute(tableParams.toString());
	}

	/*Authenticate user.*/
	public int authenticateUser(String userName, String password, String reason, String pt)
	{
		StringBuffer authParams = new StringBuffer();
		//The url must now include the new parameters.
		authParams.append("action=authenticateuser");
		authParams.append("&username="+AppletSupport.DoubleByteEncoder(userName));
		authParams.append("&password="+AppletSupport.DoubleByteEncoder(password));
		authParams.append("&reason="+AppletSupport.DoubleByteEncoder(reason));
		return execute(authParams.toString());
	}



	public String countRows(String tableName)
	{
		//Setup URL connection.
		BufferedReader reader;
		String line;
		// This method uses its own fixed text, so the message set by setCannotConnectMsg does not
		// apply here. On failure it returns that text in place of a count.
		String cantConnectMsg = "Unable to connect to: ";

		String countParams = "action=count&table="+AppletSupport.DoubleByteEncoder(tableName);
		try
		{
			//The actual method that handles the comunication with server is in
			//AppletSuppprt class. In this case the method will return the line
			//from the response.
			reader = AppletSupport.initiateHttpRequest(initConnect(), countParams, getAcceptLang());
			if(reader != null)
			{
				// Only the first response line is returned.
				line = reader.readLine();
				reader.close();
				if(line != null)
					return line;
				else
					return "";
			}
			return "";
		}
		catch(IOException cantConnect)
		{
			return cantConnectMsg+url;
		}
	}
	/* method for doing dynamic actions with servlet */

	public int dynamicServletAction(String params)
	{
		return execute(params);
	}
	public int tableAction(String action, String tableName, int selectedRow, String clickOnNoLine)
	{
		StringBuffer tableParams = new StringBuffer();
		tableParams.append("action="+action);
		tableParams.append("&table="+AppletSupport.DoubleByteEncoder(tableName));
		tableParams.append("&row="+selectedRow);
		tableParams.append("&clickMsg="+AppletSupport.DoubleByteEncoder(String.valueOf(clickOnNoLine)));
		return execute(tableParams.toString());
	}
	/* method for doing dynamic actions with other servlet client*/

	public void dynamicAction(String servlet, String params)
	{
		try{
			//just call the servlet or JSP expected to process the data
			BufferedReader reader = AppletSupport.initiateHttpRequest(AppletSupport.getJSPRequestPath(getDocumentBase(), servlet), params, getAcceptLang());
			if(reader != null)
				reader.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	/* actions with tables */

	public int sortTable(String tName, String sField, boolean confirm)
	{
		StringBuffer sortParams = new StringBuffer();
		sortParams.append("action=sorttable");
		sortParams.append("&table="+AppletSupport.DoubleByteEncoder(tName));
		sortParams.append("&sortfield="+AppletSupport.DoubleByteEncoder(sField));
		if(confirm)
			sortParams.append("&confirm=OK");
		return execute(sortParams.toString());
	}

	/** this method will do the actual communication to the Dynamic servlet
	* to get the full name for a labor code
	*/
	public String getFullName(String code, String projectTable)
	{
		StringBuffer fullNameParams = new StringBuffer();
		fullNameParams.append("action=getfullname");
		fullNameParams.append("&laborcode="+AppletSupport.DoubleByteEncoder(code));
		if(execute(fullNameParams.toString()) == AppletSupport.EXECUTED)
		{
			String fullName = (String)values.get("FULLNAME");
			if(fullName != null)
				return fullName;
		}
		return "";
	}


public int getTableFieldInitsCount()throws IOException,MalformedURLException
	{
		if(tableFieldInits == null)
			return 0;
		return tableFieldInits.size();
	}

	public String getTableFieldInit(int i)throws IOException,MalformedURLException
	{
		if(tableFieldInits == null)
			return "";
		return (String)tableFieldInits.elementAt(i);
	}

private void readTableFieldInits(BufferedReader reader)throws IOException,MalformedURLException
	{
		//Read the result from the server.
		String line;
		// This consumes the rest of the response, so nothing after the TABLE_FIELD_INITS marker is
		// parsed as a key=value line.
		while((line = reader.readLine()) != null)
		{
			tableFieldInits.addElement(line);
		}
	}

	/**
	 * Parses one table block. The header is one tab-separated line: name, update mode, row count,
	 * start row, more-rows flag, scroll message, filtered flag, details-open flag and an optional
	 * title. The row lines the mode calls for follow it. A missing header token throws, and
	 * returnExecutionStatus turns that into UNKNOWN_EXCEPTION.
	 */
	private void readTable(BufferedReader reader)throws IOException,MalformedURLException
	{
		//Read the result from the server.
		String line, tableName;
		if(tableList == null)
			tableList = new Hashtable();

		if((line = reader.readLine()) != null)
		{
			StringTokenizer st = new StringTokenizer(line,"\t");
			tableName = st.nextToken();
			// An existing table's map is reused, so keys from earlier responses survive unless the
			// mode is ALL.
			Hashtable table = (Hashtable)tableList.get(tableName);
			if(table == null)
				table = new Hashtable();

			String updated = st.nextToken();
			// Clearing has to come before the header puts below, or the new header values would be
			// wiped with the old rows.
			if(updated.equals("ALL"))
				table.clear();
			String rows = st.nextToken();
			table.put("ROWS", rows);
			table.put("START_ROW", st.nextToken());
			table.put("MORE_ROWS", st.nextToken());
			if(updated.equals("ALL"))//Overwrite existing rows
				table.put("UPDATED", new Integer(2));
			else if(updated.equals("EMPTY"))//Table is empty
				table.put("UPDATED", new Integer(3));
			else if(updated.equals("OK"))//Do nothing to existing table
				table.put("UPDATED", new Integer(0));
			else//Row has been updated
				table.put("UPDATED", new Integer(1));
			table.put("SCROLL_MSG", st.nextToken());
			table.put("FILTERED", st.nextToken());
			table.put("DETAILSOPEN", st.nextToken());

			if(st.hasMoreTokens()){
				table.put("TITLE", st.nextToken());
			}else{
				table.put("TITLE", "");
			}

			line = null;
			if(updated.equals("ALL"))
			{
				int r = Integer.parseInt(rows);
				// Rows are stored from index 3, so a count of 2 fills ROW_3 and ROW_4, and
				// getRowData callers use the same numbering. If the stream ends early, fewer rows
				// are stored than the count says.
				for(int i=3; i<r+3; i++)
				{
					if((line = reader.readLine()) == null)
						break;

					table.put("ROW_"+i, line);
				}
			}
			else if(!updated.equals("EMPTY"))
				if((line = reader.readLine()) != null)
					table.put(updated,line);

			tableList.put(tableName, table);
		}
	}

	public String getWarningMsg()
	{
		String allMsg=null;
		if(retMsg==null)
			return "";
		for(int i=0; i<retMsg.size(); i++)
		{
			if(i==0)
				allMsg=(String)retMsg.elementAt(i);
			else{
				allMsg+="\n"+retMsg.elementAt(i);
				}
		}
		return allMsg;
	}

	public String getWarningMsg(int j)
	{
		if(retMsg !=null && j <= (retMsg.size()-1))
			return (String)retMsg.elementAt(j);
		else
			return "";
	}

	/**
	 * method for reading the result from the server.
	 * is also used with return values from set values actions
	 */
	private int returnExecutionStatus(BufferedReader reader)
	{
		if(reader == null)
			return AppletSupport.UNKNOWN_EXCEPTION;
		//Update values.
		try
		{
			String line;
			int eqPos;
			String field;
			String value;
			// Warning messages and the connect error belong to one response only. All other keys
			// are kept and overwritten, so values accumulate across calls.
			retMsg=null;

			if(values==null)
				values = new Hashtable();
			else
				values.remove("GENERATED_EXCEPTION");

			// This is replaced on every response, so getTableFieldInitsCount and getTableFieldInit
			// refer to the latest call only.
			tableFieldInits = new Vector();
			//Read the result from the server.
			while((line = reader.readLine()) != null)
			{
				if(line.equals("TABLE_RET"))
				{
					readTable(reader);
					continue;
			    }
				if(line.equals("TABLE_FIELD_INITS"))
				{
					readTableFieldInits(reader);
					continue;
				}
				eqPos = line.indexOf("=");
				// Lines with no "=" or starting with "=" are skipped. The value is trimmed but the
				// key is not.
				if(eqPos > 0)
				{
					field = line.substring(0, eqPos);
					value = line.substring(eqPos+1).trim();
					// APPLET_RETURN_MESSAGE may repeat, so it is collected in order instead of
					// overwriting.
					if(!field.equals("APPLET_RETURN_MESSAGE"))
						values.put(field, value);
					else
					{
						if(retMsg==null)
							retMsg = new Vector();
						retMsg.addElement(value);
					}
				}
			}
			reader.close();
			//Get the latest status and return the value.
			return AppletSupport.getExecutionStatus(values);

		}catch(IOException e)
		{
			e.printStackTrace();
			return AppletSupport.UNKNOWN_EXCEPTION;
		}catch(Throwable e){
			e.printStackTrace();
			return AppletSupport.UNKNOWN_EXCEPTION;
		}
	}

	public boolean isBound(String field){
		// Catching everything makes a null cache or a null field report unbound instead of
		// throwing.
		try{
			return (values.get(field) != null);
		}catch(Throwable t){
				return false;
		}
	}

	public String getCachedValueFor(String field){
		if(values == null)
			return "";
		String value = (String)values.get(field);
		if(value == null || value.length() == 0)
			return "";

		String lineSeparator = System.getProperty("line.separator");
		StringBuffer newString = new StringBuffer();
		int pos = value.indexOf("!-@)");
		if(pos<0)
			return value;
		newString.append(value.substring(0,pos));
		int start = pos+4;
		pos = value.indexOf("!-@)",start);
		while(pos >= 0){
			//instead of replacing the newline patterns by the newline charecter
			//in the JSP script, we will do it here.
			newString.append(lineSeparator);
			newString.append(value.substring(start,pos));
			start = pos+4;
			pos = value.indexOf("!-@)",start);
		}
		value = newString.toString();

		//finally change the initial cached value also...
		setStartValue(field, value);
		return value;
	}

	public String isFieldRequired(String field)
	{
		String ret = null;
		if(values == null)
			return "FALSE";
		ret = (String)values.get(field+"_REQUIRED");
		if(ret==null || ret.length()==0)
			return "FALSE";
		else
			return ret.toUpperCase();
	}

	public String isFieldReadOnly(String field)
	{
		String ret = null;
		if(values == null)
			return "FALSE";
		// An absent or empty entry yields the string "null", unlike the "FALSE" returned when
		// nothing is cached at all.
		ret = (String)values.get(field+"_READONLY");
		if(ret==null || ret.length()==0)
			return "null";
		else
			return ret.toUpperCase();
	}

	public String hasLongDesc(String field)
	{
		String ret = null;
		if(values==null)
			return "FALSE";
		// An absent or empty entry yields "", while an empty cache yields "FALSE".
		ret = (String)values.get(field+"_LD");
		if(ret==null || ret.length()==0)
			return "";
		else
			return ret.toLowerCase();

	}

	public void setFieldRequired(String field, String s)
	{
		if(field == null || field.length()==0)
			return;
		// A Properties is a Hashtable, so it holds the same entries as the map created in
		// returnExecutionStatus.
		if(values == null)
			values = new Properties();
		if(s == null || s.length()==0)
			s = "FALSE";
		values.put(field+"_REQUIRED", s);
	}

	public void setFieldReadOnly(String field, String s)
	{
		if(field == null || field.length()==0)
			return;
		if(values == null)
			values = new Properties();
		if(s == null || s.length()==0)
			s = "FALSE";
		values.remove(field+"_READONLY");
		values.put(field+"_READONLY", s);
	}

	public void setStartValue(String field, String value)
	{
		if(values == null)
			values = new Properties();
		if(value == null)
			value = "";
		values.put(field, value);
	}

	public int compareWithCachedValue(String field, String newValue)
	{
		try{
			String cachedValue = this.getCachedValueFor(field);
			// Null and empty count as equal. CHANGED is also returned on any failure.
			if(newValue == null || newValue.length()==0){
				if(cachedValue == null || cachedValue.length()==0)
					return AppletSupport.SAME;
				else
					return AppletSupport.CHANGED;
			}else{
				if(cachedValue == null || cachedValue.length()==0){
					return AppletSupport.CHANGED;
				}else{
					if(cachedValue.equals(newValue))
						return AppletSupport.SAME;
					else
						return AppletSupport.CHANGED;
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
				return AppletSupport.CHANGED;
		}
	}

	private int getTableAttribute(String table, String attribute)
	{
		if(tableList == null)
			return -1;
		Hashtable tableHash = (Hashtable)tableList.get(table);
		if(tableHash == null)
			return -1;
		// A missing table or attribute gives -1. A stored attribute must be an integer string, e.g.
		// DETAILSOPEN "1" for open.
		String tmp = (String)tableHash.get(attribute);
		if(tmp == null)
			return -1;
		return Integer.parseInt(tmp);
	}

	public String moreRows(String table)
	{
		if(tableList == null)
			return "false";
		Hashtable tableHash = (Hashtable)tableList.get(table);

		if(tableHash == null)
			return "false";
		return (String)tableHash.get("MORE_ROWS");
	}

	public boolean isTableEmpty(String table)
	{
		int ret = getDataStatus(table);

		return ret == 3;
	}

	public int getDataStatus(String table)
	{
		// Tables with no UPDATED entry, including after clearDataStatus, report 0, the same as OK.
		int result = 0;
		Hashtable tableHash;
		if(tableList != null)
		{
			tableHash = (Hashtable)tableList.get(table);
			if(tableHash != null){
				Integer is = (Integer)tableHash.get("UPDATED");
				if(is !=null)
					result = is.intValue();
			}
		}
		return result;
	}

	public void clearDataStatus(String table)
	{
		Hashtable tableHash;
		if(tableList != null)
		{
			tableHash = (Hashtable)tableList.get(table);
			if(tableHash !=null)
				tableHash.remove("UPDATED");
		}
	}

	public int getRowCount(String table)
	{
		return getTableAttribute(table, "ROWS");
	}

	public int getStartRow(String table)
	{
		return getTableAttribute(table, "START_ROW");
	}

	public String getScrollMessage(String table)
	{
		if(tableList == null)
			return "";
		Hashtable tableHash = (Hashtable)tableList.get(table);
		if(tableHash == null)
			return "";
		return (String)tableHash.get("SCROLL_MSG");
	}

	public String getTitle(String table)
	{
		if(tableList == null)
			return "null";
		Hashtable tableHash = (Hashtable)tableList.get(table);
		if(tableHash == null)
			return "null";
		String ret = (String)tableHash.get("TITLE");
		// A literal "null" title from the header is shown as empty, while an unknown table returns
		// "null".
		if(ret==null || ret.equals("null"))
			ret="";
		return ret;
	}

	public boolean areDetailsOpen(String table)
	{
		return (getTableAttribute(table, "DETAILSOPEN") == 1);
	}

	public String hasTableBeenFiltered(String table)
	{
		if(tableList==null)
			return null;
		Hashtable tableHash = (Hashtable)tableList.get(table);
		if(tableHash == null)
			return null;
		String ret = (String)tableHash.get("FILTERED");
		return ret.toLowerCase();
	}


	/*This method returns the NAV BAR MESSAGE.
		When the method is called, the context of the calling application
		must inform the user about the current position within the
		application. This is the way this message is read and presentated
		to the user. The browser applet must call this method everytime
		it wants to get the latest message that should be shown on the
		navigation bar. If nothing is set, then the application should
		show the string " ". This method will read the NAV_MSG message
		and then remove it.
	*/

	public String getNavBarMsg(){
		if(values==null)
			return " ";
		String msg = (String)values.get("NAV_MSG");
		if(msg==null || msg.length()==0)
			return " ";
		// The message is delivered once. A second call returns " " until a new response sets it
		// again.
		values.remove("NAV_MSG");
		return msg;
	}

	public int getNoRowMsg(String table)
	{
		return getTableAttribute(table, "NOROW_MSG");
	}

	/*This methos returns the name of the field that will be focused upon.
		If no field is specified then this method will return null.*/
	public String getFocusField(){
		if(values == null)
			return null;
		return (String)values.get("FOCUS_FIELD");
	}

	public String getRowData(String table, int row)
	{
		// The table map is looked up when the name changes or no map was found yet. Because readTable
		// reuses the maps of known tables, later rows stay visible through the cached reference.
		if(currentTable==null || !table.equals(currentTableName))
		{
			currentTableName = table;
			if(tableList == null)
				return null;
			currentTable = (Hashtable)tableList.get(table);
		}
		if(currentTable == null)
			return "&nbsp";
		return (String)currentTable.get("ROW_"+row);
	}
	//added for debug purposes
	public void systemOut(String p){
		System.out.println("JS OUTPUT: "+p);
	}

	public String incrementDate(String d){
		StringBuffer sb= new StringBuffer();
		sb.append("action=incDate");
		sb.append("&date="+AppletSupport.DoubleByteEncoder(d));

		if(execute(sb.toString()) == AppletSupport.EXECUTED)
		{
			String newDate = (String)values.get("NEWDATE");
			if(newDate != null)
				return newDate;
		}
		return "";
	}

	public String decrementDate(String d){
		StringBuffer sb= new StringBuffer();
		sb.append("action=decDate");
		sb.append("&date="+AppletSupport.DoubleByteEncoder(d));

		if(execute(sb.toString()) == AppletSupport.EXECUTED)
		{
			String newDate = (String)values.get("NEWDATE");
			if(newDate != null)
				return newDate;
		}
		return "";

	}

	public void setAcceptLang(String s){
		acceptLang = s;
	}

	public String getAcceptLang(){
		// Without an explicit setting, the default locale language is sent.
		if(acceptLang == null)
			return java.util.Locale.getDefault().getLanguage();
		else
			return acceptLang;
	}

}
