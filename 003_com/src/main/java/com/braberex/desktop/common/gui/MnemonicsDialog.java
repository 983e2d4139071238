package com.braberex.desktop.common.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Gives the buttons of a dialog mnemonics and closes the dialog on Escape.
 */
public class MnemonicsDialog {
	/**
	 * The dialog whose Escape closes it; read through getDialog.
	 */
	private final JDialog dialog;

	private MnemonicsDialog (JDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Call once the dialog's buttons are added. The reporter may be null: the labels are already
	 * formatted.
	 */
	public static final void createMnemonics (JDialog dialog, MessageReporter reporter) {
		// One used-letter set per call, shared by nested panels, so two buttons in different
		// panels never get the same mnemonic.
		assignMnemonics (dialog.getContentPane (), new StringBuffer ());
		// Bound on the root pane for the focused window, so Escape works whichever child has
		// focus.
		dialog.getRootPane ().registerKeyboardAction (new CloseDialogAction (new MnemonicsDialog (dialog)),
				KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/**
	 * As for menus, each button takes the first character of its uppercased text that no earlier
	 * button took; one set of used letters serves the whole dialog.
	 */
	private static void assignMnemonics (Container container, StringBuffer usedLetters) {
		Component[] children = container.getComponents ();
		for (int i = 0; i < children.length; i++) {
			// Buttons with null text are skipped. A button is a Container too, so this branch also
			// keeps buttons from being searched as panels.
			if (children[i] instanceof AbstractButton && ((AbstractButton) children[i]).getText () != null) {
				AbstractButton button = (AbstractButton) children[i];
				String text = button.getText ().toUpperCase ();
				for (int j = 0; j < text.length (); j++) {
					char c = text.charAt (j);
					// Any character counts, spaces included. A button whose every character is
					// taken gets no mnemonic.
					if (usedLetters.indexOf (String.valueOf (c)) < 0) {
						usedLetters.append (c);
						button.setMnemonic (c);
						break;
					}
				}
			}
			else if (children[i] instanceof Container)
				assignMnemonics ((Container) children[i], usedLetters);
		}
	}

	static final JDialog getDialog (MnemonicsDialog that) {
		return that.dialog;
	}
}
