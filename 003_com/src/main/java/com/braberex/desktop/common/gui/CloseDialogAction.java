package com.braberex.desktop.common.gui;

import java.awt.event.ActionEvent;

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
		// Disposes the window found for the dialog held by this action.
		MnemonicsDialog.getDialog(dialog).dispose();
	}
}
