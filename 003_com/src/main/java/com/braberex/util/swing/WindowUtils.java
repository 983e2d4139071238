package com.braberex.util.swing;

import java.awt.Window;

/**
 * Places windows on the screen.
 */
public class WindowUtils {

	/** Centers the window on the screen. */
	public static void center(Window window) {
		window.setLocationRelativeTo(null);
	}

	/** Centers the window over its owner. */
	public static void centerOn(Window owner, Window window) {
		// Size the window first. An owner that is not showing gives the screen center.
		window.setLocationRelativeTo(owner);
	}
}
