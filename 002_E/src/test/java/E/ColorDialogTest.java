/*
 * Drives a colour dialog through its scrollbars and buttons and checks what reaches the formula's
 * colour table L_3 when the choice is accepted and when it is cancelled.
 */
package E;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;

import org.junit.Test;

import com.braberex.formula.B_2;

import testkit.Gui;

public class ColorDialogTest {

	private final ColorDialog dialog = new ColorDialog(null);
	private final B_2 formula = new B_2();

	@Test
	public void acceptingHandsTheChosenColourToTheFormula() {
		dialog.I(formula);
		dialog.setVisible(true);
		// Gui.slide sets the value and dispatches the adjustment event, so the dialog's listener
		// runs; green stays at 0, so every slot must become (200, 0, 40).
		Gui.slide(dialog.red, 200);
		Gui.slide(dialog.blue, 40);
		Gui.click(dialog, "Accetta");
		assertFalse(dialog.isVisible());
		for (Color c : formula.L_3)
			assertEquals(new Color(200, 0, 40), c);
	}

	@Test
	public void cancellingRestoresBlackAndHandsNothing() {
		// Taken before the dialog sees the formula, so the comparison shows whether cancelling
		// left every slot as it was.
		Color[] before = formula.L_3.clone();
		dialog.I(formula);
		dialog.setVisible(true);
		Gui.slide(dialog.green, 90);
		Gui.click(dialog, "Annulla");
		assertFalse(dialog.isVisible());
		// The (0, 90, 0) that the slide made is dropped: C is black again.
		assertEquals(Color.black, dialog.C);
		assertArrayEquals(before, formula.L_3);
	}

}
