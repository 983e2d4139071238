package com.braberex.util.swing;

import javax.swing.JFrame;

/**
 * Places frames on the screen.
 */
public class FrameUtils {

	/** Centers the frame on the screen. */
	public static void center(JFrame frame) {
		// Frames center by the same rule as any other window.
		WindowUtils.center(frame);
	}
}
