/*
 * Modal dialog that shows an about text read from a class-path resource, with its placeholders
 * filled from the message reporter, a days-remaining count and a resource URL, plus a close
 * button. The constructor stores its arguments, then builds the content and assigns mnemonics. The
 * close button's action disposes of the dialog.
 */
package com.braberex.desktop.gui;

import com.braberex.desktop.common.gui.MessageReporter;
import com.braberex.desktop.common.gui.MnemonicsDialog;

import app.strings.StringTable;
import com.braberex.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.commons.io.IOUtils;

public class AboutDialog
		extends JDialog
		implements ActionListener {

	/**
	 * Appended after its label in the about text unless hideDaysRemaining is set.
	 */
	private int daysRemaining;
	private MessageReporter reporter;
	private boolean hideDaysRemaining;

	/**
	 * The fields are assigned before buildContent runs because it reads reporter, daysRemaining
	 * and hideDaysRemaining.
	 */
	public AboutDialog (JFrame parentFrame, int daysRemaining, MessageReporter reporter, boolean hideDaysRemaining) {
		super (parentFrame);
		this.daysRemaining = daysRemaining;
		this.reporter = reporter;
		this.hideDaysRemaining = hideDaysRemaining;
		// A failure while building is reported; the dialog is left partly built.
		try {
			buildContent ();
			MnemonicsDialog.createMnemonics (this, reporter);
		} catch (Exception e) {
			reporter.reportError (StringTable.getString (1147), e, true);
		}
	}

	/**
	 * Builds the dialog's content; an IOException from reading the text resource goes up to the
	 * constructor, which reports it.
	 */
	public final void buildContent ()
			throws IOException {

		this.getContentPane ().setLayout (new BorderLayout ());
		this.setTitle (StringTable.getString (6866));

		InputStream inputStream =
				this.getClass ().getResourceAsStream (
						StringTable.getString (6886));
		// The resource is read to its end, however it arrives, and then closed.
		byte[] data;
		try {
			data = IOUtils.toByteArray (inputStream);
		} finally {
			inputStream.close ();
		}

		// This resource's URL text replaces one placeholder in the about text.
		URL url =
				this.getClass ().getResource (
						StringTable.getString (6916));

		// The bytes are decoded with the platform default charset.
		String aboutString = new String (data);
		// The replacements run in sequence on the same string, so text inserted by an earlier step
		// is searched again by the later steps.
		aboutString =
				StringUtils.replace (aboutString,
						StringTable.getString (6956),
						reporter
								.formatMessage (StringTable.getString (6965)));
		aboutString =
				StringUtils.replace (aboutString,
						StringTable.getString (6977),
						reporter
								.formatMessage (StringTable.getString (6986)));
		aboutString =
				StringUtils.replace (aboutString,
						StringTable.getString (6998),
						reporter
								.getFallbackString (StringTable.getString (7009)));
		// When hidden, the placeholder is replaced by a separator text instead of the label and
		// number of days remaining.
		if (!this.hideDaysRemaining)
			aboutString =
					StringUtils.replace (aboutString,
							StringTable.getString (7031), reporter
									.formatMessage (StringTable.getString (6124))
									+ StringTable.getString (2129)
									+ this.daysRemaining);
		else
			aboutString =
					StringUtils.replace (aboutString,
							StringTable.getString (7031),
							StringTable.getString (2129));

		aboutString =
				StringUtils.replace (aboutString,
						StringTable.getString (7049),
						url.toString ());

		// The text is made read-only and the pane disabled, so it cannot be edited or used as an
		// input.
		JEditorPane editorPane = new JEditorPane (
				StringTable.getString (7062), aboutString);
		editorPane.setEditable (false);
		editorPane.setEnabled (false);
		editorPane.setContentType (StringTable.getString (7062));
		editorPane.setText (aboutString);
		editorPane.setBorder (null);
		editorPane.setForeground (Color.WHITE);

		// The pane and the button panel go into two separately named regions of the BorderLayout
		// set at the top.
		getContentPane ().add (editorPane, StringTable.getString (1198));
		editorPane.setBackground (new Color (224, 232, 242));

		JPanel buttonPanel = new JPanel ();
		JButton closeButton = new JButton (StringTable.getString (5718));
		closeButton.addActionListener (this);

		// With the close button as the root pane's default button, pressing Enter closes the
		// dialog through actionPerformed.
		closeButton.setDefaultCapable (true);
		buttonPanel.add (closeButton);
		getContentPane ().add (buttonPanel, StringTable.getString (5670));

		System.out.println (StringTable.getString (7072));
		setSize (new Dimension (500, 400));
		setResizable (false);
		// Because the dialog is modal, display() blocks its caller until the dialog is disposed.
		setModal (true);
		getRootPane ().setDefaultButton (closeButton);
		pack ();
	}

	public final void display () {
		setVisible (true);
	}

	/**
	 * Only the close button registers this listener, so any action that arrives here disposes of
	 * the dialog.
	 */
	public final void actionPerformed (ActionEvent e) {
		dispose ();
	}
}
