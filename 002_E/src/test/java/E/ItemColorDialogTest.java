/*
 * Checks the dialog that colours one element of a formula at a time: choosing an entry loads that
 * slot's colour, sliding edits that slot alone, Annulla restores the table the dialog opened with,
 * and Default installs a copy of the default table.
 */
package E;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.awt.Color;

import org.junit.Before;
import org.junit.Test;

import com.braberex.formula.C_2;
import com.braberex.formula.calculator.CommonOmegaApplet;

import testkit.Gui;

public class ItemColorDialogTest {

	private final ItemColorDialog dialog = new ItemColorDialog(null);
	private final C_2 formula = new C_2();
	private Color[] opened;

	@Before
	public void open() {
		// Slot CommonOmegaApplet.I[3] gets a known colour before the snapshot, so choosing entry 3
		// can be checked against it.
		formula.L_3[CommonOmegaApplet.I[3]] = new Color(10, 20, 30);
		opened = formula.L_3.clone();
		dialog.I(formula);
		dialog.setVisible(true);
	}

	@Test
	public void choosingAnElementAndMovingAScrollbarColoursItsSlot() {
		int slot = CommonOmegaApplet.I[3];
		Gui.choose(dialog.choice, 3);
		// Entry 3 of the choice maps to slot I[3], so C must be (10, 20, 30).
		assertEquals(opened[slot], dialog.C);
		Gui.slide(dialog.green, 77);
		Color[] expected = opened.clone();
		// Only green moves, (10, 20, 30) to (10, 77, 30), and every other slot must still match
		// the snapshot.
		expected[slot] = new Color(10, 77, 30);
		assertArrayEquals(expected, formula.L_3);
	}

	@Test
	public void cancelRestoresTheColoursTheDialogOpenedWith() {
		// A slide before any choice, a slide after one and a switch to the defaults must all be
		// undone by the single cancel.
		Gui.slide(dialog.red, 255);
		Gui.choose(dialog.choice, 3);
		Gui.slide(dialog.blue, 255);
		Gui.click(dialog, "Default");
		Gui.click(dialog, "Annulla");
		assertArrayEquals(opened, formula.L_3);
	}

	@Test
	public void defaultPutsACopyOfTheDefaultTableInPlace() {
		Color[] defaults = com.braberex.formula.box.I_2.I;
		Color[] saved = defaults.clone();
		Gui.click(dialog, "Default");
		assertArrayEquals(saved, formula.L_3);
		// Not the same array: the slide on red below must change the formula's slot while the
		// shared defaults stay equal to their saved clone.
		assertNotSame(defaults, formula.L_3);
		Gui.choose(dialog.choice, 3);
		Gui.slide(dialog.red, 1);
		// Red becomes 1 while green and blue keep the default slot's values.
		assertEquals(new Color(1, defaults[CommonOmegaApplet.I[3]].getGreen(), defaults[CommonOmegaApplet.I[3]].getBlue()), formula.L_3[CommonOmegaApplet.I[3]]);
		assertArrayEquals(saved, defaults);
	}

}
