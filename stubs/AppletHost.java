/*
 * Stand-in for the browser's Java plug-in and the page's script, which can't be had here.
 * It hosts one applet in a Frame (stub and context as the plug-in gives them), then reads calls
 * to the applet's public methods from standard input, one a line, as the page's script makes them.
 *
 *   java -cp target/classes stubs/AppletHost.java CLASS WIDTH HEIGHT DOCUMENT_BASE [NAME=VALUE ...]
 *
 * A line is a method name and its arguments separated by spaces; an argument that holds spaces
 * or is empty goes in double quotes. The result is printed on a line of its own.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppletHost implements AppletStub, AppletContext {
	private final URL base;
	private final Map<String, String> parameters = new HashMap<>();

	AppletHost(URL base) {
		this.base = base;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: AppletHost CLASS WIDTH HEIGHT DOCUMENT_BASE [NAME=VALUE ...]");
			System.exit(2);
		}
		AppletHost host = new AppletHost(new URL(args[3]));
		for (int i = 4; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			host.parameters.put(args[i].substring(0, eq).toUpperCase(Locale.ROOT), args[i].substring(eq + 1));
		}
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(host);
		applet.setPreferredSize(new Dimension(Integer.parseInt(args[1]), Integer.parseInt(args[2])));
		Frame frame = new Frame(args[0]);
		frame.add(applet);
		frame.pack();
		applet.init();
		frame.setVisible(true);
		applet.start();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				end(applet);
			}
		});

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			List<String> words = split(line);
			String answer = words.isEmpty() ? null : call(applet, words.get(0), words.subList(1, words.size()));
			if (answer != null)
				System.out.println(answer);
		}
		end(applet);
	}

	static void end(Applet applet) {
		applet.stop();
		applet.destroy();
		System.exit(0);
	}

	/** Splits a line at spaces; double quotes keep spaces in an argument, or make it empty. */
	static List<String> split(String line) {
		List<String> words = new ArrayList<>();
		StringBuilder word = null;
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				if (word == null)
					word = new StringBuilder();
			} else if (c == ' ' && !quoted) {
				if (word != null)
					words.add(word.toString());
				word = null;
			} else {
				if (word == null)
					word = new StringBuilder();
				word.append(c);
			}
		}
		if (word != null)
			words.add(word.toString());
		return words;
	}

	/** Calls the public method of that name and argument count; answers its result (null for void) or an error line. */
	static String call(Applet applet, String name, List<String> args) {
		String error = "error: no method " + name + " with " + args.size() + " arguments";
		for (Method m : applet.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != args.size())
				continue;
			Object[] values = new Object[args.size()];
			try {
				for (int i = 0; i < values.length; i++)
					values[i] = convert(m.getParameterTypes()[i], args.get(i));
			} catch (IllegalArgumentException e) {
				error = "error: bad argument: " + e.getMessage();
				continue;
			}
			try {
				Object result = m.invoke(applet, values);
				return m.getReturnType() == void.class ? null : String.valueOf(result);
			} catch (InvocationTargetException e) {
				return "error: " + name + " threw " + e.getCause();
			} catch (IllegalAccessException e) {
				return "error: " + e;
			}
		}
		return error;
	}

	static Object convert(Class<?> type, String arg) {
		if (type == String.class)
			return arg;
		if (type == int.class)
			return Integer.valueOf(arg);
		if (type == boolean.class && (arg.equals("true") || arg.equals("false")))
			return Boolean.valueOf(arg);
		throw new IllegalArgumentException(arg + " is not a " + type.getName());
	}

	// AppletStub
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter(String name) {
		return parameters.get(name.toUpperCase(Locale.ROOT));
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// AppletContext
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return null;
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}
