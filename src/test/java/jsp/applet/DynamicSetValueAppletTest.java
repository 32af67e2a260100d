package jsp.applet;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.net.URL;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DynamicSetValueAppletTest {
	static final String NL = System.getProperty("line.separator");
	final TestServer server;
	final DynamicSetValueApplet applet;

	DynamicSetValueAppletTest() throws Exception {
		server = new TestServer();
		applet = applet(server.url("/app/jsp/labor/entry/entry.jsp?id=1"));
	}

	/** The applet as a page holds it, with that document base. */
	static DynamicSetValueApplet applet(String documentBase) throws Exception {
		URL base = new URL(documentBase);
		DynamicSetValueApplet applet = new DynamicSetValueApplet();
		applet.setStub((AppletStub) Proxy.newProxyInstance(AppletStub.class.getClassLoader(),
			new Class[] { AppletStub.class }, (proxy, method, args) -> method.getName().equals("getDocumentBase") ? base : null));
		return applet;
	}

	@AfterEach
	void close() {
		server.close();
	}

	// D1
	@Test
	void setValueSendsTheFieldAndReadsTheAnswer() {
		assertNull(applet.getFocusField());
		assertEquals("", applet.getExceptionString());
		server.answer = "EXECUTION_STATUS=EXECUTED\nHOURS= 10 h \nHOURS_REQUIRED=true\nHOURS_READONLY=\nHOURS_LD=TRUE\n"
			+ "NAV_MSG=HOURS set\nFOCUS_FIELD=NOTES\n";
		assertEquals(0, applet.setValue("HOURS", "10 h"));
		assertEquals("/app/jsp/labor/entry/entry.jsp", server.path);
		assertEquals("action=setvalue&row=-1&fieldName=HOURS&newValue=10+h", server.contents());
		assertEquals("10 h", applet.getCachedValueFor("HOURS"));
		assertTrue(applet.isBound("HOURS"));
		assertFalse(applet.isBound("NOTES"));
		assertEquals("TRUE", applet.isFieldRequired("HOURS"));
		assertEquals("null", applet.isFieldReadOnly("HOURS"));
		assertEquals("true", applet.hasLongDesc("HOURS"));
		assertEquals("HOURS set", applet.getNavBarMsg());
		assertEquals(" ", applet.getNavBarMsg());
		assertEquals("NOTES", applet.getFocusField());
	}

	@Test
	void setValueWarningsAndExceptionsBelongToOneAnswer() {
		server.answer = "EXECUTION_STATUS=WARNING\nAPPLET_RETURN_MESSAGE=first\nAPPLET_RETURN_MESSAGE=second\n"
			+ "GENERATED_EXCEPTION=Bad!-@)value!-@)\n";
		assertEquals(5, applet.setValue("HOURS", "", true, 4));
		assertEquals("action=setvalue&row=4&setvaluecomfirm=1&fieldName=HOURS&newValue=", server.contents());
		assertEquals("first\nsecond", applet.getWarningMsg());
		assertEquals("second", applet.getWarningMsg(1));
		assertEquals("", applet.getWarningMsg(2));
		assertEquals("Bad" + NL + "value", applet.getExceptionString());
		server.answer = "EXECUTION_STATUS=APPLICATION_EXCEPTION\n";
		assertEquals(2, applet.setValue("", "x", false));
		assertEquals("action=setvalue&row=-1&fieldName=null&newValue=x", server.contents());
		assertEquals("", applet.getWarningMsg());
		assertEquals("", applet.getExceptionString());
	}

	// D2
	@Test
	void keepsAndComparesThePagesValues() {
		applet.setStartValue("NOTES", "a!-@)b!-@)");
		assertEquals("a" + NL + "b", applet.getCachedValueFor("NOTES"));
		assertEquals(0, applet.compareWithCachedValue("NOTES", "a" + NL + "b"));
		assertEquals(1, applet.compareWithCachedValue("NOTES", "a"));
		applet.setStartValue("EMPTY", null);
		assertEquals(0, applet.compareWithCachedValue("EMPTY", ""));
		assertEquals(1, applet.compareWithCachedValue("EMPTY", "v"));
		applet.setFieldRequired("NOTES", "");
		assertEquals("FALSE", applet.isFieldRequired("NOTES"));
		applet.setFieldRequired("NOTES", "true");
		assertEquals("TRUE", applet.isFieldRequired("NOTES"));
		applet.setFieldReadOnly("NOTES", "yes");
		assertEquals("YES", applet.isFieldReadOnly("NOTES"));
	}

	// D3
	@Test
	void failedLoginGivesLoginFailed() {
		server.answer = "EXECUTION_STATUS=LOGIN_FAILED\nGENERATED_EXCEPTION=Login failed.!-@)\n";
		assertEquals(4, applet.authenticateUser("ASAMPLE", "p w", "sign", ""));
		assertEquals("action=authenticateuser&username=ASAMPLE&password=p+w&reason=sign", server.contents());
		assertEquals("Login failed.", applet.getExceptionString());
	}

	// D4
	@Test
	void countRowsAnswersTheFirstLine() {
		server.answer = "7\nEXECUTION_STATUS=EXECUTED\n";
		assertEquals("7", applet.countRows("labor"));
		assertEquals("action=count&table=labor", server.contents());
	}

	// D5
	@Test
	void tableActionsReadEachBlockMode() throws Exception {
		assertNull(applet.getRowData("labor", 3));
		server.answer = "EXECUTION_STATUS=EXECUTED\nTABLE_RET\nlabor\tALL\t2\t5\ttrue\tRows 6-7 of 9\tFALSE\t0\tLabor\nr1\nr2\n";
		assertEquals(0, applet.tableAction("refresh", "labor", -1, "0"));
		assertEquals("action=refresh&table=labor&row=-1&clickMsg=0", server.contents());
		assertEquals(2, applet.getRowCount("labor"));
		assertEquals(5, applet.getStartRow("labor"));
		assertEquals("r1", applet.getRowData("labor", 3));
		assertEquals("r2", applet.getRowData("labor", 4));
		assertEquals("true", applet.moreRows("labor"));
		assertEquals(2, applet.getDataStatus("labor"));
		assertFalse(applet.isTableEmpty("labor"));
		assertEquals("Rows 6-7 of 9", applet.getScrollMessage("labor"));
		assertEquals("Labor", applet.getTitle("labor"));
		assertFalse(applet.areDetailsOpen("labor"));
		assertEquals("false", applet.hasTableBeenFiltered("labor"));
		assertEquals(-1, applet.getNoRowMsg("labor"));
		applet.clearDataStatus("labor");
		assertEquals(0, applet.getDataStatus("labor"));

		server.answer = "EXECUTION_STATUS=EXECUTED\nTABLE_RET\nlabor\tROW_4\t2\t5\tfalse\tRows 6-7 of 7\tfalse\t1\tLabor\n"
			+ "r2 new\nTABLE_FIELD_INITS\nCODE=X\nHOURS=6\n";
		assertEquals(0, applet.tableAction("selectrow", "labor", 4, "12"));
		assertEquals("r1", applet.getRowData("labor", 3));
		assertEquals("r2 new", applet.getRowData("labor", 4));
		assertEquals(1, applet.getDataStatus("labor"));
		assertTrue(applet.areDetailsOpen("labor"));
		assertEquals(2, applet.getTableFieldInitsCount());
		assertEquals("HOURS=6", applet.getTableFieldInit(1));

		server.answer = "EXECUTION_STATUS=EXECUTED\nTABLE_RET\nlabor\tNOROW_MSG\t2\t5\tfalse\tRows 6-7 of 7\tfalse\t0\tLabor\n12\n";
		assertEquals(0, applet.tableAction("selectrow", "labor", 9, "12"));
		assertEquals(12, applet.getNoRowMsg("labor"));
		assertEquals(0, applet.getTableFieldInitsCount());

		server.answer = "EXECUTION_STATUS=EXECUTED\nTABLE_RET\nmaterials\tEMPTY\t0\t0\tfalse\tNo rows\tfalse\t0\n";
		assertEquals(0, applet.sortTable("materials", "ITEM", true));
		assertEquals("action=sorttable&table=materials&sortfield=ITEM&confirm=OK", server.contents());
		assertTrue(applet.isTableEmpty("materials"));
		assertEquals("", applet.getTitle("materials"));
	}

	// D6
	@Test
	void getFullNameAnswersOnlyWhenExecuted() {
		server.answer = "EXECUTION_STATUS=EXECUTED\nFULLNAME=Casey Demo\n";
		assertEquals("Casey Demo", applet.getFullName("CDEMO", ""));
		assertEquals("action=getfullname&laborcode=CDEMO", server.contents());
		server.answer = "EXECUTION_STATUS=APPLICATION_EXCEPTION\n";
		assertEquals("", applet.getFullName("NOBODY", ""));
	}

	// D7
	@Test
	void stepsTheDateOnlyWhenExecuted() {
		server.answer = "EXECUTION_STATUS=EXECUTED\nNEWDATE=1/1/27\n";
		assertEquals("1/1/27", applet.incrementDate("12/31/26"));
		assertEquals("action=incDate&date=12%2F31%2F26", server.contents());
		server.answer = "EXECUTION_STATUS=APPLICATION_EXCEPTION\n";
		assertEquals("", applet.decrementDate("never"));
		assertEquals("action=decDate&date=never", server.contents());
	}

	// D8
	@Test
	void sendsRawActions() {
		server.answer = "EXECUTION_STATUS=SYSTEM_EXCEPTION\n";
		assertEquals(1, applet.dynamicServletAction("action=launch&x=1"));
		assertEquals("action=launch&x=1", server.contents());
		applet.dynamicAction("/app/notify.jsp", "action=refresh");
		assertEquals("/app/notify.jsp", server.path);
		assertEquals("action=refresh", server.contents());
	}

	// D9
	@Test
	void failedConnectionGivesTheSetMessage() throws Exception {
		int port = TestServer.closedPort();
		DynamicSetValueApplet unreachable = applet("http://127.0.0.1:" + port + "/app/x.jsp");
		unreachable.setCannotConnectMsg("No server");
		assertEquals(1, unreachable.setValue("HOURS", "1"));
		assertEquals("No server\nhttp://127.0.0.1:" + port + "/app/x.jsp", unreachable.getExceptionString());
	}

	@Test
	void pageHelpers() {
		assertEquals(server.url("/app/jsp/common/system/login.jsp"), applet.getLoginPath());
		applet.setRequestPath("/app/action.jsp");
		applet.setAcceptLang("fr");
		assertEquals("fr", applet.getAcceptLang());
		server.answer = "EXECUTION_STATUS=EXECUTED\n";
		assertEquals(0, applet.dynamicServletAction("action=x"));
		assertEquals("/app/action.jsp", server.path);
		assertEquals("fr", server.acceptLanguage);
		assertEquals(4, applet.getAppletFinal("LOGIN_FAILED"));
		assertEquals(3, applet.getAppletFinal("other"));
		assertEquals("TRUE", applet.getAppletString("TRUE"));
		assertEquals("", applet.getAppletString("true"));
	}
}
