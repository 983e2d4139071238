/*
 * Checks the start of the _it desktop applet: init must print exactly two build lines to standard
 * output, then one more line from the engine's initialisation.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AppletStartTest {

	@Test
	public void printsItsTwoBuildLinesThenInitialisesTheEngine() throws Exception {
		BraberexApplet_desktop_it applet = new BraberexApplet_desktop_it();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The buffer autoflushes as UTF-8, and the finally puts the console back even when init
		// throws, so later tests still print normally.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			applet.init();
		} finally {
			System.setOut(console);
		}
		// \R matches any line break, so \r\n counts as one break, and split drops a trailing empty
		// string, so three means exactly three printed lines.
		String[] lines = out.toString("UTF-8").split("\\R");
		assertEquals("BraberexApplet Build 0928", lines[0]);
		assertEquals("$Id: version.properties,v 1.141 2008/09/16 09:43:03 cvs Exp $", lines[1]);
		assertEquals("the engine's initialisation follows the build lines", 3, lines.length);
	}

}
