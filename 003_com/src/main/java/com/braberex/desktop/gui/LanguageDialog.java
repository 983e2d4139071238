package com.braberex.desktop.gui;

import app.strings.StringTable;

import com.braberex.desktop.common.gui.AppContext;
import com.braberex.desktop.common.gui.DefaultAppContext;
import com.braberex.desktop.common.gui.MessageReporter;
import com.braberex.desktop.common.gui.MnemonicsDialog;
import com.braberex.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog for choosing the desired language for GUI interface.
 */
public class LanguageDialog extends JDialog implements ActionListener
{
	/**
	 * Tabs for selecting the language.
	 */
	private JTabbedPane tabs = new JTabbedPane();
	
	/**
	 * Message label shown next to the language combo box.
	 */
	private JLabel label;
	
	/**
	 * Combo box with selectable languages.
	 */
	private JComboBox languageBox = new JComboBox();
	
	/**
	 * Accept button.
	 */
	private JButton okButton = new JButton();
	
	/**
	 * Secondary button; closes the dialog without confirming.
	 */
	private JButton cancelButton = new JButton();
	
	/**
	 * Application context.
	 */
	private AppContext appContext;
	
	private MessageReporter reporter;
	
	/**
	 * Main application controller.
	 */
	private BraberexDesktopController controller;	
	
	/**
	 * Selected language.
	 */
	private String selectedLanguage;
	
	/**
	 * Whether the language   changing process has been confirmed or canceled by the user.
	 */
	private boolean confirmed = false;
	
	/**
	 * Creates a new dialog for changing the language of the application.
	 * 
	 * @param  controller  Controller to get some components and control the closing of the dialog.
	 */
	public LanguageDialog(BraberexDesktopController controller)
	{
		// Modal dialog owned by the application frame, so showing it blocks input to that frame
		// until it is hidden.
		super(controller.context.getFrame(), true);
		
		this.controller = controller;
		this.appContext = controller.context;
		this.reporter = new MessageReporter(this, appContext);
		
		// Closing hides rather than disposes, so the caller can still read isConfirmed and
		// getSelectedLanguage afterwards.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setTitle(reporter.formatMessage(StringTable.getString(5728)));
		label = new JLabel(reporter.formatMessage(StringTable.getString(5740)));
		setName(StringTable.getString(5760));
		languageBox.setName(StringTable.getString(5779));
		okButton.setName(StringTable.getString(5122));
	}
	
	/**
	 * Creates all the components of the dialog.
	 */
	private void buildLayout()
	{
		// Width is the label text plus 30 pixels of margin, never below 460; a 500-pixel label
		// gives 530.
		int width = measureWidth(label.getText(), label.getFont()) + 30;
		
		if (width < 460)
			setSize(new Dimension(460, 175));
		else setSize(new Dimension(width, 175));

		getContentPane().setLayout(new BorderLayout());
		tabs.setBorder(BorderFactory.createEtchedBorder(0));
		JPanel buttons = buttonPanel(true);
		getContentPane().add(tabs, StringTable.getString(1198));
		getRootPane().setDefaultButton(okButton);
		getContentPane().add(buttons, StringTable.getString(5670));
		tabs.addTab(reporter.formatMessage(StringTable.getString(6554)), languagePanel());
		MnemonicsDialog.createMnemonics(this, reporter);
	}
	
	/**
	 * Initializes all the components into the panel, for the language combo box.
	 * 
	 * @return  Panel with the combo to select the language.
	 */
	public final JPanel languagePanel()
	{
		// Each call adds every language to the shared combo box again, so calling both initialize
		// and showCompact on one dialog lists each language twice.
		JPanel panel = new JPanel();
		List languages = controller.getAppletLoader().getLanguages();

		((FlowLayout) panel.getLayout()).setHgap(100);
		
		for (int i = 0; i < languages.size(); i++)
			languageBox.addItem(new NamedValue((String)languages.get(i),
											   reporter.getFallbackString(NamedValue.defaultLabel + languages.get(i))));
			
		// Preselection by a new NamedValue works only if NamedValue equality matches on the
		// language value; the cast assumes the context is a DefaultAppContext.
		String language = ((DefaultAppContext)appContext).getLocale().getLanguage();											   
		languageBox.setSelectedItem(new NamedValue(language,
											   reporter.getFallbackString(NamedValue.defaultLabel + language)));
		
		panel.add(languageBox, null);											   
		panel.add(label);
		
		return panel;
	}
	
	/**
	 * Creates the clickable buttons.
	 * 
	 * @param full  Whether all buttons are to be added or just the most basic.
	 * 
	 * @return  Panel with the desired buttons.
	 */
	public final JPanel buttonPanel(boolean full)
	{
		// Each call adds this dialog as a listener again, so a second call makes one click fire
		// actionPerformed twice.
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout());
		okButton.setText(reporter.formatMessage(StringTable.getString(5122)));
		okButton.setActionCommand(StringTable.getString(5718));
		okButton.addActionListener(this);
		buttonsPanel.add(okButton, null);
		
		if (full)
		{
			cancelButton.setText(reporter.formatMessage(StringTable.getString(5108)));
			cancelButton.setActionCommand(StringTable.getString(5721));
			cancelButton.addActionListener(this);
			buttonsPanel.add(cancelButton, null);
		}
		return buttonsPanel;
	}
	
	/**
	 * Initialize the dialog.
	 */
	public final void initialize()
	{
		buildLayout();
	}
	
	/**
	 * Lays out the dialog in a compact form, with only the accept button.
	 */
	public final void showCompact()
	{
		// Compact width uses the message text, with a 200-pixel floor; above that it adds 30
		// pixels of margin.
		String message = reporter.formatMessage(StringTable.getString(5651));
		int size = measureWidth(message, label.getFont());
		
		if (size < 200)
			setSize(new Dimension(200, 130));
		else setSize(new Dimension(size + 30, 130));

		getContentPane().setLayout(new BorderLayout());
		JPanel panel = languagePanel();
		getContentPane().add(panel, StringTable.getString(1198));
		JPanel buttonsPanel = buttonPanel(false);
		getContentPane().add(buttonsPanel, StringTable.getString(5670));
		// The label still holds its constructor text while measuring, so the width above is taken
		// from the message before it is set here.
		label.setText(message);
		// Removing and re-adding the combo box moves it after the label in the panel's flow order.
		panel.remove(languageBox);
		panel.add(languageBox);
		setTitle(reporter.formatMessage(StringTable.getString(5676)));
		setResizable(false);
		// Strips matching buttons from the whole dialog tree after the panels are added, so it
		// runs over the final layout.
		removeMatching(this);
		// Set last so the compact dialog cannot be closed from the window frame, only through the
		// accept button.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}
	
	/**
	 * Computes the length of a message in pixels.
	 * 
	 * @param  text  Message that we are to measure.
	 * @param  font  Font type being used.
	 * 
	 * @return  Width of the message, in pixels.
	 */
	public final int measureWidth(String text, Font font)
	{
		// Adds 2 pixels of slack to the measured text width.
		FontMetrics fontMetrics = getFontMetrics(font);
		int width = fontMetrics.stringWidth(text);

		return width + 2;
	}
	
	/**
	 * Process events from buttons.
	 * 
	 * @param  event  Event that triggered this method.
	 */
	public final void actionPerformed(ActionEvent event)
	{
		// Only the accept command records the selection; any other command just hides the dialog
		// and leaves confirmed unchanged.
		if (event.getActionCommand().equals(StringTable.getString(5718)))
		{
			selectedLanguage = ((NamedValue)languageBox.getSelectedItem()).getValue();
			confirmed = true;
		}
		
		setVisible(false);
	}
	
	/**
	 * Returns whether the dialog has been accepted or canceled by the user.
	 * 
	 * @return  Whether the dialog has been accepted.
	 */
	public final boolean isConfirmed()
	{
		return confirmed;
	}
	
	/**
	 * Returns the selected language chosen by the user through the combo box.
	 * 
	 * @return  Selected language.
	 */
	public final String getSelectedLanguage()
	{
		return selectedLanguage;
	}
	
	/**
	 * Recursively removes from the panel all the buttons whose action text contains
	 * a certain marker string.
	 * 
	 * @param  component  The panel which contents are being processed.
	 */
	public static final void removeMatching(Component component)
	{
		// Walks menus through getMenuComponents, because their items are not regular container
		// children.
		Component aComponent[];
		
		if (component instanceof JMenu)
		{
			JMenu menu = (JMenu)component;
			aComponent = menu.getMenuComponents();
			
			for (int i = 0; i < aComponent.length; i++)
				removeMatching(aComponent[i]);

		} 
		else if (component instanceof AbstractButton)
		{
			Action action = ((AbstractButton)component).getAction();
			
			// A button without an action is tested against an empty string.
			if (StringUtils.contains(action == null ? "" : action.toString(), StringTable.getString(5700)))
			{
				Container parent = component.getParent();
				// Removing from the parent is safe during the walk because each loop iterates a
				// copied array of children.
				parent.remove(component);
			}
		} 
		else if (component instanceof Container)
		{
			Container container = (Container)component;
			aComponent = container.getComponents();
			
			for (int i = 0; i < aComponent.length; i++)
				removeMatching(aComponent[i]);

		}
	}
}
