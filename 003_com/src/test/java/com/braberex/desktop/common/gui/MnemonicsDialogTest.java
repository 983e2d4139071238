/*
 * Shows a dialog on the event thread and waits until it has focus. A Robot then presses Escape,
 * and the test checks that the dialog's own windowClosing listener runs within five seconds.
 */
package com.braberex.desktop.common.gui;

import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MnemonicsDialogTest {

	/** Escape closes as the close button does, so the dialog's own close handling runs. */
	@Test(timeout = 20000)
	public void escapeReachesTheDialogsWindowClosing () throws Exception {
		CountDownLatch closing = new CountDownLatch (1);
		// This is an array of one so that the lambda on the event thread can hand the dialog back
		// to the test thread.
		JDialog[] dialog = new JDialog[1];
		SwingUtilities.invokeAndWait (() -> {
			dialog[0] = new JDialog ();
			dialog[0].add (new JButton ("OK"));
			dialog[0].addWindowListener (new WindowAdapter () {
				public void windowClosing (WindowEvent e) {
					closing.countDown ();
				}
			});
			MnemonicsDialog.createMnemonics (dialog[0], null);
			dialog[0].pack ();
			dialog[0].setVisible (true);
		});
		try {
			// Robot keys go to the focused window, so Escape is sent only after the dialog has
			// focus; the 20-second test timeout ends the wait if focus never comes.
			while (!dialog[0].isFocused ())
				Thread.sleep (50);
			Robot robot = new Robot ();
			robot.keyPress (KeyEvent.VK_ESCAPE);
			robot.keyRelease (KeyEvent.VK_ESCAPE);
			assertTrue (closing.await (5, TimeUnit.SECONDS));
		} finally {
			SwingUtilities.invokeAndWait (dialog[0]::dispose);
		}
	}
}
