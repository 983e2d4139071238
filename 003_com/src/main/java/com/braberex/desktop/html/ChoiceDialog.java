/*
 * Modal dialog that asks the user either to keep the current value or to pick one of the supplied
 * ids from a combo box. The constructor builds a fixed-position layout. actionPerformed then
 * enables or disables the list as the radio buttons change, and hides the dialog on OK or Cancel.
 * Because the dialog is modal, a caller's setVisible(true) blocks until one of those buttons hides
 * it. The caller then reads isCancelled, isKeepSelected and getChoiceIndex. The window's close box
 * does nothing, so only the two buttons dismiss the dialog.
 */
package com.braberex.desktop.html;

import com.braberex.desktop.common.gui.MessageReporter;
import com.braberex.desktop.common.gui.MnemonicsDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import app.strings.StringTable;

/**
 * The <code>ChoiceDialog</code> class creates a modal dialog that offers to keep the current value or to pick one from a list.
 */
public class ChoiceDialog extends JDialog implements ActionListener {

	private JComboBox choiceBox;
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private Vector choices;
	private ButtonGroup buttonGroup = new ButtonGroup();
	private JPanel choicePanel = new JPanel();
	private JRadioButton keepRadio = new JRadioButton();
	private JRadioButton choiceRadio = new JRadioButton();
	private JLabel messageLabel = new JLabel();
	private MessageReporter messageReporter;
	/**
	 * Starts true, so hiding the dialog by any path other than OK reads as cancelled.
	 */
	private boolean cancelled = true;

	/**
	 * @param owner
	 * @param ids  The choices shown in the list
	 * @param messageReporter
	 */
	public ChoiceDialog(final Frame owner, final Vector ids, final MessageReporter messageReporter) {
		// The reporter parameter is used here, outside the try block, so a null reporter throws
		// from the constructor itself.
		super(owner, messageReporter.formatMessage(StringTable.getString(7508)), true);

		try {
			// Both fields must be set before layoutComponents, which reads them for the combo
			// items and every label.
			choices = ids;
			this.messageReporter = messageReporter;
			layoutComponents();

			MnemonicsDialog.createMnemonics(this, messageReporter);
		} catch (final Exception e) {
			// A failure is only printed, and the dialog is still returned, possibly partly laid
			// out.
			e.printStackTrace();
		}

	}

	private void layoutComponents() {
		// Set the default size.
		setSize(new Dimension(581, 183));

		// Layout all the widgets and containers.
		getContentPane().setLayout(null);

		// With the null layout, every widget sits at its setBounds rectangle; children of
		// choicePanel are placed relative to the panel.
		choiceBox = new JComboBox(choices);
		choiceBox.setBounds(new Rectangle(420, 85, 95, 20));
		// Starts disabled to match keepRadio being preselected below.
		choiceBox.setEnabled(false);

		okButton.setText(messageReporter.formatMessage(StringTable.getString(5122)));
		okButton.setBounds(new Rectangle(175, 130, 95, 20));
		// These action commands are the keys actionPerformed compares against, so a change here
		// needs the matching branch changed too.
		okButton.setActionCommand(StringTable.getString(4933));
		okButton.addActionListener(this);

		cancelButton.setText(messageReporter.formatMessage(StringTable.getString(5108)));
		cancelButton.setBounds(new Rectangle(280, 130, 95, 20));
		cancelButton.setActionCommand(StringTable.getString(4926));
		cancelButton.addActionListener(this);

		choicePanel.setBounds(new Rectangle(10, 10, 555, 115));
		choicePanel.setLayout(null);

		choiceRadio.setText(messageReporter.formatMessage(StringTable.getString(7528)));
		choiceRadio.setActionCommand(StringTable.getString(7550));
		choiceRadio.setBounds(new Rectangle(10, 85, 405, 20));
		choiceRadio.addActionListener(this);

		messageLabel.setText(messageReporter.formatMessage(StringTable.getString(7557)));
		messageLabel.setBounds(new Rectangle(10, 5, 540, 45));

		keepRadio.setText(messageReporter.formatMessage(StringTable.getString(7576)));
		keepRadio.setActionCommand(StringTable.getString(7598));
		keepRadio.setBounds(new Rectangle(10, 60, 485, 20));
		keepRadio.addActionListener(this);

		// The group makes the radios exclusive, so isKeepSelected returning false means
		// choiceRadio is selected.
		buttonGroup.add(keepRadio);
		buttonGroup.add(choiceRadio);
		keepRadio.setSelected(true);

		choicePanel.add(messageLabel);
		choicePanel.add(keepRadio);
		choicePanel.add(choiceRadio);
		choicePanel.add(choiceBox);
		choicePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		getContentPane().add(choicePanel);
		getContentPane().add(okButton);
		getContentPane().add(cancelButton);

		setResizable(false);

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	public final void actionPerformed(final ActionEvent event) {
		if (event.getActionCommand().equals(StringTable.getString(7598))) {

			choiceBox.setEnabled(false);

		} else if (event.getActionCommand().equals(StringTable.getString(7550))) {

			choiceBox.setEnabled(true);

		} else if (event.getActionCommand().equals(StringTable.getString(4933))) {

			// cancelled becomes false only here, letting callers tell OK from Cancel.
			setCancelled(false);

			setVisible(false);

		} else if (event.getActionCommand().equals(StringTable.getString(4926))) {

			// Cancel leaves cancelled at true.
			setVisible(false);

		}

	}

	/**
	 * @return TRUE if the keep option is selected
	 */
	public final boolean isKeepSelected() {
		return keepRadio.isSelected();
	}

	/**
	 * @return The index that indicates the position of the selected item
	 */
	public final int getChoiceIndex() {
		// Returns -1 when nothing is selected, for example with an empty ids vector; it is
		// meaningful only when isKeepSelected is false.
		return choiceBox.getSelectedIndex();
	}

	/**
	 * @return FALSE once the OK button has been pressed
	 */
	public final boolean isCancelled() {
		return cancelled;
	}

	public final void setCancelled(final boolean cancelled) {
		this.cancelled = cancelled;
	}
}
