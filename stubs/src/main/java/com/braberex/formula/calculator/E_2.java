/*
 * Stand-in for the applet engine, which these sources do not hold: the calculator applet that the
 * language applets extend. It only lets their init() run; it calculates nothing.
 */
package com.braberex.formula.calculator;

import java.applet.Applet;
import java.awt.Label;

public class E_2 extends Applet {

	public void init() {
		System.out.println("applet engine stand-in: initialised");
		add(new Label("applet engine stand-in"));
	}

}
