/*
 * Shows a dialog where a key is typed into a masked field and checked through the
 * ActivationManager. If the key passes, a remote expiry check runs on a separate thread, and its
 * result either hides the dialog as done or re-enables the buttons with an error message.
 * showDialog queues a ResultUpdater that prefills the field with the manager's current key and
 * starts that check. The done flag is the state the steps share: closeDialog reads it to decide
 * whether to save the license and mark the manager closed.
 */
package activation;

import app.strings.StringTable;
import com.braberex.desktop.common.gui.MnemonicsDialog;
import com.braberex.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Dialog for entering and validating an activation key.<br>
 * <br>
 * 
 * It provides a text field for the key, an activate button and a cancel button.
 */
public class ActivationDialog extends JDialog implements DocumentListener
{
	private JPanel buttonPanel = new JPanel();
	private JButton activateButton = new JButton();
	private JButton cancelButton = new JButton();
	private BorderLayout contentLayout = new BorderLayout();
	private FlowLayout buttonLayout = new FlowLayout();
	private JLabel statusLabel = new JLabel();
	private JPanel contentPanel = new JPanel();
	private JPanel inputPanel = new JPanel();
	private JTextPane messagePane = new JTextPane();
	/**
	 * initComponents replaces this with a masked field; if the mask fails to parse, this plain
	 * field is kept.
	 */
	private JFormattedTextField codeField = new JFormattedTextField();

	/**
	 * Activation manager.
	 */
	private ActivationManager manager;

	/**
	 * Progress panel and bar.
	 */
	private JPanel progressPanel = new JPanel();
	private JProgressBar progressBar = new JProgressBar();
	private JTextArea infoArea = new JTextArea();

	/**
	 * Session attribut.
	 */
	private boolean done;

	/**
	 * Constructor.
	 * 
	 * @param frame JFrame.
	 * @param manager Activation manager.
	 * @param done Initial done state.
	 */
	public ActivationDialog(JFrame frame, ActivationManager manager,
			boolean done) {
		// Uses a string-table title and always creates the dialog modal.
		this(frame,
				manager.getApplication().formatMessage(StringTable.getString(6162)), done, true,
				manager);
	}

	/**
	 * Constructor.
	 * 
	 * @param frame Frame.
	 * @param title title.
	 * @param done Initial done state.
	 * @param modal modal.
	 * @param manager Activation manager.
	 */
	public ActivationDialog(Frame frame, String title, boolean done,
			boolean modal, ActivationManager manager) {
		super(frame, title, modal);
		this.setDone(done);
		this.manager = manager;
		initComponents();
		// Stays hidden until startValidation shows it for the remote check.
		progressBar.setVisible(false);
		// Closing the window goes through requestClose, the same path as Cancel, so the done/save
		// handling in closeDialog applies either way.
		addWindowListener(new DialogCloseListener(this));
	}

	/**
	 * Init components.
	 */
	private void initComponents() {
		try {
			// A ParseException is swallowed below, leaving the unmasked field from the field
			// initializer.
			codeField = new JFormattedTextField(new MaskFormatter(StringTable.getString(6182)));
			codeField.setName(StringTable.getString(6212));
		} catch (ParseException e3) {
		}
		String text = manager.getApplication().formatMessage(StringTable.getString(6221));
		Font font = (Font) UIManager.get(StringTable.getString(6236));
		// Half the rendered pixel width of the info text is used as the layout width. For example,
		// 700 px gives 350; since 350 + 50 > 358, the dialog becomes 410 x 268.
		int textWidth = textWidth(text, font) / 2;
		if (textWidth + 50 > 358) {
			this.setSize(new Dimension(textWidth + 60, 268));
		} else {
			// Narrow text falls back to a fixed layout width and the 358 x 268 minimum size.
			textWidth = 305;
			this.setSize(new Dimension(358, 268));
		}
		this.setName(StringTable.getString(6247));
		this.getContentPane().setLayout(contentLayout);
		buttonPanel.setLayout(buttonLayout);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		activateButton = new JButton(manager.getApplication()
						.formatMessage(StringTable.getString(6258)));
		activateButton.setPreferredSize(new Dimension(100, 23));
		activateButton.setEnabled(false);
		activateButton.addActionListener(new ActivateListener(this));
		activateButton.setName(StringTable.getString(6278));
		cancelButton = new JButton(manager.getApplication()
						.formatMessage(StringTable.getString(6291)));
		cancelButton.setPreferredSize(new Dimension(100, 23));
		cancelButton.addActionListener(new CancelListener(this));
		statusLabel.setText(StringTable.getString(6310));
		// With a null layout, every child is placed by its own setBounds, each derived from
		// textWidth.
		contentPanel.setLayout(null);
		contentPanel.setBorder(BorderFactory.createTitledBorder(manager
				.getApplication().formatMessage(StringTable.getString(6323))));
		// Centers the 265 px input panel; with textWidth 305 the x position is (305 + 40 - 265) /
		// 2 = 40.
		inputPanel.setBounds(new Rectangle((textWidth + 40 - 265) / 2, 70, 265,
				30));
		messagePane.setEditable(false);
		messagePane.setPreferredSize(new Dimension(1, 40));
		messagePane.setBounds(new Rectangle(20, 100, (textWidth + 10), 55));
		messagePane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		messagePane.setOpaque(false);
		codeField.setColumns(35);
		// The dialog is the document listener that decides whether the activate button is enabled.
		codeField.getDocument().addDocumentListener(this);
		codeField.setHorizontalAlignment(SwingConstants.CENTER);
		codeField.setFont(new java.awt.Font(StringTable.getString(6342),
				Font.PLAIN, 11));
		// With textWidth 305 the 225 px progress panel sits at x = (305 + 60 - 225) / 2 = 70.
		progressPanel.setBounds(new Rectangle((textWidth + 60 - 225) / 2, 155,
				225, 30));
		progressBar.setPreferredSize(new Dimension(200, 20));
		progressBar.setSize(new Dimension(100, 14));
		infoArea.setBounds(new Rectangle(15, 30, (textWidth + 25), 35));
		infoArea.setEditable(false);
		infoArea.setBackground((Color) (UIManager
				.get(StringTable.getString(6353))));
		infoArea.setForeground((Color) (UIManager
				.get(StringTable.getString(6370))));
		infoArea.setFont(font);
		infoArea.setBorder(null);
		infoArea.setLineWrap(true);
		infoArea.setWrapStyleWord(true);
		infoArea.setText(manager.getApplication().formatMessage(StringTable.getString(
				6221)));
		infoArea.setDisabledTextColor(new Color(230, 235, 245));
		infoArea.setOpaque(false);
		buttonPanel.add(activateButton, StringTable.getString(1198));
		buttonPanel.add(statusLabel, null);
		buttonPanel.add(cancelButton, StringTable.getString(1198));
		contentPanel.setOpaque(false);
		contentPanel.add(infoArea, null);
		progressPanel.add(progressBar, null);
		contentPanel.add(progressPanel, null);
		inputPanel.add(codeField, null);
		contentPanel.add(inputPanel, null);
		contentPanel.add(messagePane, null);
		getContentPane().add(buttonPanel, StringTable.getString(5670));
		getContentPane().add(contentPanel, StringTable.getString(1198));
		// Mnemonics are built last, after every button and label has been added.
		MnemonicsDialog.createMnemonics(this,
				manager.getApplication());
	}

	/**
	 * Pixel width measured with this dialog's font metrics for the given font.
	 */
	public final int textWidth(String text, Font font) {
		return this.getFontMetrics(font).stringWidth(text);
	}

	public final void showStatus() {
		if (!isDone()) {
			// A zero middle part of the decoded key selects the no-days message; otherwise the day
			// count is appended after a separator string.
			if (manager.hasNoDaysLeft()) {
				setMessage(manager.getApplication().formatMessage(StringTable.getString(6106)));
			} else {
				final int days = manager.getDaysRemaining();
				setMessage(manager.getApplication().formatMessage(StringTable.getString(6124))
						+ StringTable.getString(2129) + days);
			}
		}
		// Reformatting runs even when done, so text set earlier keeps the centered bold style.
		formatStatusText();
	}

	// Centers the text in the message pane and sets its style
	private void formatStatusText() {
		StyledDocument doc = (StyledDocument) messagePane.getDocument();
		SimpleAttributeSet paraAttr = new SimpleAttributeSet();
		StyleConstants.setAlignment(paraAttr, StyleConstants.ALIGN_CENTER);
		// A zero-length range at offset 0 still applies the alignment to the paragraph containing
		// that offset.
		doc.setParagraphAttributes(0, 0, paraAttr, true);
		SimpleAttributeSet charAttr = new SimpleAttributeSet();
		StyleConstants.setFontFamily(charAttr, StringTable.getString(6099));
		StyleConstants.setBold(charAttr, true);
		StyleConstants.setFontSize(charAttr, 11);
		// Replaces the character style over the first 1000 characters.
		doc.setCharacterAttributes(0, 1000, charAttr, true);
	}

	// Closes dialog
	private void closeDialog() {
		if (isDone()) {
			// The license is saved only while done and only when the expiry equals -1; the manager
			// is marked closed whenever done.
			if (manager.getExpiry() == -1) {
				manager.saveLicense();
			}
			manager.setClosed(true);
		}
		// The dialog hides whether or not activation finished.
		setVisible(false);
	}

	public final void showDialog() {
		// The update is queued before setVisible; for a modal dialog setVisible blocks while
		// events keep being processed, so the updater runs while the dialog is on screen.
		SwingUtilities.invokeLater(new ResultUpdater(this));
		setVisible(true);
	}

	public final String getCode() {
		// Removes the mask character string from the field text, so the manager receives only the
		// typed characters.
		return StringUtils.replace(codeField.getText(), StringTable.getString(6412), ""); //$NON-NLS-1$
	}

	private void activate(ActionEvent e) {
		try {
			String code = getCode();
			// submitKey stores and decodes the key, which isActivated then inspects.
			manager.submitKey(code);
			Thread.currentThread();
			// Pauses the calling thread for one second; from the button this is the event thread.
			Thread.sleep(1000);
			if (manager.isActivated()) {
				startValidation();
			} else {
				// takePendingMessage returns the last failure text and clears it.
				setMessage(manager.takePendingMessage());
			}
		} catch (Exception ex) {
			// Any exception, such as a key that is not valid base 36, shows the generic error
			// message.
			setMessage(manager.getApplication()
					.formatMessage(StringTable.getString(5908)));
		}
	}

	public final void setMessage(String message) {
		messagePane.setText(message);
		formatStatusText();
	}

	public final void insertUpdate(DocumentEvent e) {
		// The button is enabled only when the text has no separator string and is longer than one
		// character; only insertions re-run this check.
		if (codeField.getText().indexOf(StringTable.getString(2129)) >= 0
				|| codeField.getText().length() <= 1) {
			activateButton.setEnabled(false);
		} else {
			activateButton.setEnabled(true);
		}
	}

	public final void removeUpdate(DocumentEvent e) {
	}

	public final void changedUpdate(DocumentEvent e) {
	}

	public final boolean isDone() {
		return done;
	}

	public final void setDone(boolean done) {
		this.done = done;
	}

	/**
	 * Start validation.
	 */
	public final void startValidation() {
		try {
			progressBar.setIndeterminate(true);
			progressBar.setVisible(true);
			// Both buttons stay disabled while the worker thread runs, so the user can neither
			// resubmit nor cancel until onValidationFinished.
			activateButton.setEnabled(false);
			cancelButton.setEnabled(false);
			messagePane.setText(StringTable.getString(5847));
			formatStatusText();
			ValidationTask task = new ValidationTask(this);
			// ValidationTask fetches the remote expiry and then calls back onValidationFinished.
			new Thread(task).start();
		} catch (Exception npe) {
		}
	}

	/**
	 * On validation finihed.
	 */
	public final void onValidationFinished() {
		// Succeeds when the expiry is not -1 and is either not -2, or the stored expiry is not -1,
		// or the key differs from the stored one. A failed lookup (-2) with a newly typed key
		// therefore still succeeds; -1 always fails.
		if (manager.getExpiry() != -1
				&& (manager.getExpiry() != -2
						|| manager.getStoredExpiry() != -1 || !manager
						.getLicenseKey().equals(manager.getStoredKey()))) {
			progressBar.setVisible(false);
			// Setting done before hiding makes a later closeDialog save the license when the
			// expiry is -1.
			this.setDone(true);
			setVisible(false);
		} else {
			setMessage(manager.getApplication().formatMessage(StringTable.getString(
					5908)));
			progressBar.setVisible(false);
			// On failure both buttons come back so another key can be tried.
			activateButton.setEnabled(true);
			cancelButton.setEnabled(true);
		}
	}

	/**
	 * Dialog.requestClose.
	 */
	final void requestClose() {
		// Called by CancelListener and DialogCloseListener.
		this.closeDialog();
	}

	/**
	 * Dialog.requestActivate.
	 */
	final void requestActivate(ActionEvent e) {
		// Called by ActivateListener with the button event.
		this.activate(e);
	}

	/**
	 * Dialog.getManager
	 * 
	 * @return Manager.
	 */
	final ActivationManager getManager() {
		// Used by ResultUpdater and ValidationTask to reach the shared manager.
		return manager;
	}

	/**
	 * Dialog.getCodeField
	 * 
	 * @return codeField.
	 */
	final JFormattedTextField getCodeField() {
		// Returns the field built in initComponents, not the one from the field initializer.
		return codeField;
	}
}
