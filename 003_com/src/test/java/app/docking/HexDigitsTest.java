/*
 * Checks the hex digits DockLayoutController writes and reads: every value 0 to 15 survives
 * hexChar then hexValue, and digits above 9 are written as uppercase letters.
 */
package app.docking;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The hex digits in which a saved session holds each plotter's state. */
public class HexDigitsTest {

	@Test
	public void everyNibbleComesBackAsWritten() {
		for (int v = 0; v < 16; v++)
			assertEquals(v, DockLayoutController.hexValue(DockLayoutController.hexChar(v)));
		assertEquals('A', DockLayoutController.hexChar(10));
		assertEquals('9', DockLayoutController.hexChar(9));
	}

	@Test
	public void lowerCaseReadsAsUpperAndOtherCharactersAsZero() {
		// Lowercase f reads as 15, like F.
		assertEquals(15, DockLayoutController.hexValue('f'));
		assertEquals(0, DockLayoutController.hexValue('-'));
		// '-' reads as 0, while 'G', one past 'F', reads as 16.
		assertEquals(16, DockLayoutController.hexValue('G'));
	}
}
