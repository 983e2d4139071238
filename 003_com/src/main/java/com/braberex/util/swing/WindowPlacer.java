package com.braberex.util.swing;

import java.awt.Window;

/**
 * Places a window that belongs to another.
 */
public class WindowPlacer {

	/** Places the window over the middle of its owner. */
	public static void place(Window owner, Window window) {
		// The owner comes first, as in centerOn; swapped, the owner would move.
		WindowUtils.centerOn(owner, window);
	}
}
