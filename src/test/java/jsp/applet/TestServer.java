package jsp.applet;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** In-test HTTP server: answers the body a test sets and keeps the last request it got. */
class TestServer implements AutoCloseable {
	final HttpServer server;
	volatile String answer = "";
	volatile String path, body, acceptLanguage;

	TestServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			path = exchange.getRequestURI().getPath();
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			acceptLanguage = exchange.getRequestHeaders().getFirst("accept-language");
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The request body less the locale parameters that come first. */
	String contents() {
		return body.replaceFirst("^language=[^&]*&country=[^&]*&variant=[^&]*&timeZone=[^&]*&", "");
	}

	/** A port on this machine that nothing listens on. */
	static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public void close() {
		server.stop(0);
	}
}
