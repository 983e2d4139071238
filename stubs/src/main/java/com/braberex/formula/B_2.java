/*
 * Stand-in for the applet engine, which these sources do not hold: a formula drawn in one colour.
 */
package com.braberex.formula;

import java.awt.Color;
import java.util.Arrays;

public class B_2 extends C_2 {

	/** Sets the formula's single colour and redraws. */
	public void Z(Color color) {
		Arrays.fill(L_3, color);
		I();
	}

}
