/*
 * Stand-in for the applet engine, which these sources do not hold: a formula with the colour array
 * that the colour dialogs edit. It draws nothing.
 */
package com.braberex.formula;

import java.awt.Canvas;
import java.awt.Color;

public class C_2 extends Canvas {

	/** The formula's colours, one per slot; a new formula starts with a copy of the defaults. */
	public Color[] L_3 = (Color[]) com.braberex.formula.box.I_2.I.clone();

	/** Redraws the formula with its colours. */
	public void I() {
		repaint();
	}

}
