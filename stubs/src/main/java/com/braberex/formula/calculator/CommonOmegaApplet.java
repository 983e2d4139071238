/*
 * Stand-in for the applet engine, which these sources do not hold: only the table that the colour
 * dialogs read.
 */
package com.braberex.formula.calculator;

public class CommonOmegaApplet {

	/** Dialog element index -> slot in a formula's colour array (box.I_2.I has one per slot). */
	public static final int[] I = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

}
