package com.braberex.desktop.common.gui;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;

/**
 * Close the <b>MnemonicsDialog</b> where
 * the action is located.
 */
class CloseDialogAction extends AbstractAction {
	private final MnemonicsDialog dialog;
	
	CloseDialogAction (MnemonicsDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed (ActionEvent e) {
		// Closes the dialog as its window's close button does: its listeners and its default close operation answer.
		MnemonicsDialog.getDialog(dialog).dispatchEvent(new WindowEvent(MnemonicsDialog.getDialog(dialog), WindowEvent.WINDOW_CLOSING));
	}
}
