package com.braberex.desktop.html;

import com.braberex.desktop.common.gui.MnemonicsDialog;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import app.strings.StringTable;

/**
 * The <code>ProgressDialog</code> class provides a modal dialog with a message and an indeterminate progress bar.
 */
public class ProgressDialog extends JDialog {

	private JProgressBar progressBar = new JProgressBar();
	private JLabel messageLabel;

	/**
	 * @param owner
	 * @param title
	 * @param message
	 */
	public ProgressDialog(final Dialog owner, final String title,
			final String message) {

		// Modal, so showing it blocks the caller until something hides it.
		super(owner, title, true);

		try {

			layoutComponents();

			// Built after the rest of the layout because it needs the message argument.
			messageLabel = new JLabel(message, SwingConstants.CENTER);
			messageLabel.setBounds(new Rectangle(25, 15, 340, 25));
			getContentPane().add(messageLabel, null);

			MnemonicsDialog.createMnemonics(this, null);

		} catch(final Exception e) {
			e.printStackTrace();
		}

	}

	private void layoutComponents() {

		// Set the default size.
		setSize(new Dimension(400, 126));

		// Layout all the widgets and containers.
		getContentPane().setLayout(null);

		// The bar is indeterminate, so no progress value is ever set.
		progressBar.setIndeterminate(true);
		setName(StringTable.getString(5132));

		progressBar.setBounds(new Rectangle(80, 55, 225, 15));
		getContentPane().add(progressBar, null);

	}

}
