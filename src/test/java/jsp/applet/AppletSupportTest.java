package jsp.applet;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class AppletSupportTest {

	// A1
	@Test
	void requestPathFromUrlResolvesAndDropsQuery() throws Exception {
		URL page = new URL("http://host:8080/app/jsp/labor/entry.jsp?id=7");
		assertEquals("http://host:8080/app/jsp/labor/list.jsp",
			AppletSupport.getJSPRequestPath(page, "list.jsp?x=1"));
		assertEquals("http://host:8080/other/a.jsp", AppletSupport.getJSPRequestPath(page, "/other/a.jsp"));
		assertEquals("http://host:8080/app/jsp/labor/entry.jsp", AppletSupport.getJSPRequestPath(page, null));
	}

	@Test
	void requestPathFromContextKeepsLeadingElements() {
		String context = "http://host:8080/app/jsp/labor/entry/entry.jsp?id=7";
		assertEquals("http://host:8080/app/jsp/common/system/login.jsp",
			AppletSupport.getJSPRequestPath(context, "jsp/common/system/login.jsp", null));
		assertEquals("http://host:8080/root/jsp/common/login.jsp",
			AppletSupport.getJSPRequestPath("http://host:8080/jsp/labor/entry.jsp", "/jsp/common/login.jsp", "root"));
		assertEquals("http://host:8080/app/jsp/labor/entry/entry.jsp",
			AppletSupport.getJSPRequestPath(context, null, null));
	}

	// A2
	@Test
	void dynamicActionPostsLocaleThenContentsAndReadsAnswer() throws Exception {
		try (TestServer server = new TestServer()) {
			server.answer = "EXECUTION_STATUS=EXECUTED\nNAME= a=b  \nno marker\n=skipped\n";
			Hashtable result = AppletSupport.dynamicAction(server.url("/app/jsp/labor/entry.jsp?id=1"),
				"jsp/common/action.jsp", null, "action=x&v=" + AppletSupport.DoubleByteEncoder("a b&c"), "fr");
			assertEquals("/app/jsp/common/action.jsp", server.path);
			assertTrue(server.body.matches("language=[^&]*&country=[^&]*&variant=[^&]*&timeZone=[^&]*&action=x&v=a\\+b%26c"),
				server.body);
			assertEquals("fr", server.acceptLanguage);
			assertEquals(2, result.size());
			assertEquals("a=b", result.get("NAME"));
			assertEquals(AppletSupport.EXECUTED, AppletSupport.getExecutionStatus(result));
		}
	}

	@Test
	void contentsStartingWithAmpersandGetNoSecondOne() throws Exception {
		try (TestServer server = new TestServer()) {
			assertTrue(AppletSupport.dynamicAction(server.url("/a.jsp"), "&action=x", "en").isEmpty());
			assertTrue(server.body.matches("language=[^&]*&country=[^&]*&variant=[^&]*&timeZone=[^&]*&action=x"),
				server.body);
		}
	}

	@Test
	void unreachableServerGivesNull() throws Exception {
		int port = TestServer.closedPort();
		assertNull(AppletSupport.dynamicAction("http://127.0.0.1:" + port + "/a.jsp", "action=x", "en"));
	}

	@Test
	void executionStatusMapsEachToken() {
		String[] tokens = { "EXECUTED", "SYSTEM_EXCEPTION", "APPLICATION_EXCEPTION", "LOGIN_FAILED", "BLOCKED",
			"WARNING", "TIMEOUT", "DO_NOTHING", "RELOAD", "executed", "" };
		int[] expected = { 0, 1, 2, 4, -2, 5, 6, 7, 8, 3, 3 };
		for (int i = 0; i < tokens.length; i++) {
			Hashtable result = new Hashtable();
			result.put("EXECUTION_STATUS", tokens[i]);
			assertEquals(expected[i], AppletSupport.getExecutionStatus(result), tokens[i]);
		}
		assertEquals(3, AppletSupport.getExecutionStatus(new Hashtable()));
		assertEquals(3, AppletSupport.getExecutionStatus(null));
	}
}
