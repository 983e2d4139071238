/*
 * Stand-in for the applet engine, which these sources do not hold: only the default colour table
 * that the colour dialogs read.
 */
package com.braberex.formula.box;

import java.awt.Color;

public class I_2 {

	/** Default colours, one per slot that CommonOmegaApplet.I names. */
	public static final Color[] I = { Color.black, Color.blue, Color.darkGray, Color.red,
			Color.orange, Color.magenta, Color.gray, Color.black, Color.white, Color.lightGray,
			Color.green.darker() };

}
