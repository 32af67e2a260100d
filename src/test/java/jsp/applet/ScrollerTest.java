package jsp.applet;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScrollerTest {
	final Frame frame = new Frame();
	final Vector shown = new Vector();

	/** A Scroller of 200 x 100 in a packed Frame, given the NAME=VALUE parameters, then init(). */
	Scroller scroller(String... parameters) throws Exception {
		Hashtable values = new Hashtable();
		for (String p : parameters)
			values.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		URL base = new URL("http://host/app/jsp/credits.jsp");
		AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { AppletContext.class }, (proxy, method, args) -> {
				if (method.getName().equals("showDocument"))
					shown.addElement(args[0] + " " + args[1]);
				return null;
			});
		AppletStub stub = (AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { AppletStub.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getParameter" -> values.get(args[0]);
				case "getDocumentBase", "getCodeBase" -> base;
				case "getAppletContext" -> context;
				default -> null;
			});
		Scroller scroller = new Scroller();
		scroller.setStub(stub);
		scroller.setPreferredSize(new Dimension(200, 100));
		frame.add(scroller);
		frame.pack();
		scroller.init();
		return scroller;
	}

	@AfterEach
	void dispose() {
		frame.dispose();
	}

	void click(Scroller scroller) {
		scroller.dispatchEvent(new MouseEvent(scroller, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false));
	}

	/** Runs the runner for a while, then stops it; answers the most steps it could have made. */
	int runAWhile(Scroller scroller) throws Exception {
		long begin = System.nanoTime();
		scroller.runner = new Thread(scroller);
		scroller.runner.start();
		Thread.sleep(100);
		Thread runner = scroller.runner;
		scroller.stop();
		runner.join();
		return (int) ((System.nanoTime() - begin) / 1000000 / scroller.delay) + 1;
	}

	// S1
	@Test
	void initReadsTheParameters() throws Exception {
		Scroller up = scroller("LINES=<B>Team,Alex", "BGCOLOR=FFFFCC", "FGCOLOR=000080", "SPACING=15");
		assertEquals(3, up.NamesVector.size());
		assertEquals(" ", up.NamesVector.elementAt(0));
		assertEquals("<B>Team", up.NamesVector.elementAt(1));
		assertEquals(new Color(0xFFFFCC), up.background);
		assertEquals(new Color(0x000080), up.fontColor);
		assertEquals(15, up.spacing);
		assertEquals(100, up.current);
		Scroller down = scroller("LINES=a,b,c", "DIRECTION=1", "FONTSIZE=12");
		assertEquals(24, down.spacing);
		assertEquals(-4 * 24, down.current);
	}

	@Test
	void runMovesAndWrapsUp() throws Exception {
		Scroller scroller = scroller("LINES=a,b", "SPACING=10", "DELAY=5");
		scroller.current = -29;
		int steps = runAWhile(scroller);
		// -29, -30, -31 wraps to the height of 100, then moves up a step each DELAY
		assertTrue(scroller.current < 100 && scroller.current >= 100 - steps, "current " + scroller.current);
	}

	@Test
	void runMovesAndWrapsDown() throws Exception {
		Scroller scroller = scroller("LINES=a,b", "SPACING=10", "DELAY=5", "DIRECTION=1");
		scroller.current = 99;
		int steps = runAWhile(scroller);
		// 99, 100, 101 wraps to -30, then moves down a step each DELAY
		assertTrue(scroller.current > -30 && scroller.current <= -30 + steps, "current " + scroller.current);
	}

	@Test
	void paintDrawsAColourCodedLineInItsColour() throws Exception {
		Scroller scroller = scroller("LINES=<#FF0000>Red line", "FONTSIZE=20", "SPACING=20");
		scroller.current = 10;
		int[] red = new int[1];
		// on the event thread, after the paints that init's setBackground queued there
		EventQueue.invokeAndWait(() -> {
			scroller.paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
			BufferedImage image = (BufferedImage) scroller.offImage;
			for (int x = 0; x < 200; x++)
				for (int y = 0; y < 100; y++)
					if ((image.getRGB(x, y) & 0xFFFFFF) == 0xFF0000)
						red[0]++;
		});
		assertTrue(red[0] > 20, red[0] + " red pixels");
	}

	// S2
	@Test
	void firstClickStartsSecondOpensTheLink() throws Exception {
		Scroller scroller = scroller("LINES=a", "LINK=../about.jsp?x=1");
		scroller.start();
		assertNull(scroller.runner);
		click(scroller);
		assertTrue(scroller.runner.isAlive());
		assertTrue(shown.isEmpty());
		click(scroller);
		assertEquals("http://host/app/about.jsp?x=1 _blank", shown.elementAt(0));
		scroller.stop();
	}

	@Test
	void autoStartsOnStart() throws Exception {
		Scroller scroller = scroller("LINES=a", "AUTO=");
		scroller.start();
		assertTrue(scroller.runner.isAlive());
		scroller.stop();
	}
}
