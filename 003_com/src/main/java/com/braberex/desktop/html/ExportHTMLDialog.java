/*
 * Runs a modal Swing dialog that edits the HTML export settings of one file item: the applet code,
 * codebase and archive parameters, display text, output path, version and language list, plus
 * browser and language options. The constructor lays out the widgets, then setItemDescriptor
 * copies the item, fills the fields, loads the server list from a settings file and selects the
 * server whose codebase matches. Picks in the server and language lists flow through valueChanged
 * into updateFields, and edits to the code or archive field run checkFields to enable OK. OK
 * writes the fields back into the copied item, while Refresh fetches servers on a worker thread
 * behind a progress dialog. The servers vector, lastLanguage and the cancelled flag are shared by
 * these handlers.
 */
package com.braberex.desktop.html;

import com.braberex.desktop.common.gui.MessageReporter;
import com.braberex.desktop.common.gui.MnemonicsDialog;
import com.braberex.desktop.gui.MainMenuPanel;
import com.braberex.desktop.server.AppletServerService;
import com.braberex.desktop.server.LanguageBraberexAppletServer;
import com.braberex.desktop.server.BraberexAppletServer;
import com.braberex.util.StringUtils;
import com.braberex.util.swing.WindowPlacer;
import app.docking.ExtensionFilter;
import app.strings.StringTable;
import settings.TypedFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.xml.sax.SAXException;

/**
 * Acts as its own listener for buttons, list selections, checkboxes, text-document edits and the
 * server-refresh thread; each handler tells sources apart by action command or component name.
 */
public class ExportHTMLDialog extends JDialog implements ActionListener,
		ListSelectionListener, ItemListener, Runnable, DocumentListener {
	private JPanel contentPanel = new JPanel();

	private JPanel serverPanel = new JPanel();

	private JPanel codePanel = new JPanel();

	private JPanel optionsPanel = new JPanel();

	private JButton cancelButton = new JButton();

	private JButton okButton = new JButton();

	private JTextField codeField = new JTextField();

	private JTextField codebaseField = new JTextField();

	private JTextField archiveField = new JTextField();

	private JTextField equalsField = new JTextField();

	private JLabel codeLabel = new JLabel();

	private JLabel codebaseLabel = new JLabel();

	private JLabel archiveLabel = new JLabel();

	private JLabel equalsLabel = new JLabel();

	private JLabel pathLabel = new JLabel();

	private JTextField pathField = new JTextField();

	private JButton browseButton = new JButton();

	private JScrollPane serverScroll;

	/**
	 * Working copy of the item being edited; the caller's object is left alone and the result is
	 * read back through getItemDescriptor.
	 */
	private HtmlFileInfo itemDescriptor;

	private MessageReporter messages;

	/**
	 * True from the moment the dialog is shown until OK passes validation.
	 */
	private boolean cancelled;

	private JList serverList = new JList();

	private JButton refreshButton = new JButton();

	/**
	 * Every known server in loaded order; updateListServers filters it into serverList, so the
	 * list on screen can be a subset.
	 */
	private Vector servers = new Vector();

	private JList languageList = new JList();

	/**
	 * Created anew for each refresh and disposed by run when the fetch ends.
	 */
	private ProgressDialog progressDialog;

	private JLabel versionLabel = new JLabel();

	private JTextField versionField = new JTextField();

	private JLabel langsLabel = new JLabel();

	private JTextField langsField = new JTextField();

	private JLabel languageLabel = new JLabel();

	private JTextField langField = new JTextField();

	/**
	 * Captured from codeField before any enabling changes, then reused as the list background
	 * while manual mode disables the lists.
	 */
	private Color defaultBackground;

	public final static String PATH_APPLICATION_HOME = "Sample Studio";

	public final static String SERVER_FILE = "server.xml";

	private JCheckBox withoutLangBox = new JCheckBox();

	private JCheckBox openBrowserBox = new JCheckBox();

	private JCheckBox manualBox = new JCheckBox();

	/**
	 * Language code last chosen or implied, used to restore the language selection after the
	 * language list is rebuilt for another server.
	 */
	private String lastLanguage;

	/**
	 * Any exception from layout or from reading the item is only printed, so the dialog is still
	 * built, possibly with empty fields.
	 */
	public ExportHTMLDialog(Frame parent, TypedFile itemDescriptor,
			MessageReporter messages) {
		super(parent, messages.formatMessage(StringTable.getString(5301)), true);
		this.messages = messages;
		try {
			initLayout();
			MnemonicsDialog.createMnemonics(this, messages);
			setItemDescriptor(itemDescriptor);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses absolute positioning throughout, so every component gets explicit bounds before being
	 * added. Code, codebase, archive and language fields start disabled because manual mode starts
	 * off, and the code panel starts hidden because the without-language box starts unchecked.
	 */
	private void initLayout() throws Exception {
		setSize(new Dimension(750, 431));
		optionsPanel.setLayout(null);
		contentPanel.setBounds(new Rectangle(10, 10, 720, 350));
		optionsPanel.setBounds(new Rectangle(300, 60, 400, 175));
		cancelButton.setBounds(new Rectangle(605, 370, 115, 20));
		okButton.setBounds(new Rectangle(480, 370, 115, 20));
		codeField.setBounds(new Rectangle(75, 55, 310, 20));
		codebaseField.setBounds(new Rectangle(75, 85, 310, 20));
		archiveField.setBounds(new Rectangle(75, 115, 310, 20));
		langField.setBounds(new Rectangle(75, 145, 310, 20));
		equalsField.setBounds(new Rectangle(380, 250, 310, 20));
		codeLabel.setBounds(new Rectangle(15, 55, 65, 20));
		codeLabel.setLabelFor(codeField);
		codebaseLabel.setBounds(new Rectangle(15, 85, 55, 20));
		codebaseLabel.setLabelFor(codebaseField);
		archiveLabel.setBounds(new Rectangle(15, 115, 50, 20));
		archiveLabel.setLabelFor(archiveField);
		languageLabel.setBounds(new Rectangle(15, 145, 95, 20));
		equalsLabel.setBounds(new Rectangle(315, 250, 50, 20));
		equalsLabel.setLabelFor(equalsField);
		versionLabel.setBounds(new Rectangle(315, 285, 65, 15));
		versionField.setBounds(new Rectangle(380, 280, 65, 20));
		versionLabel.setLabelFor(versionField);
		langsLabel.setBounds(new Rectangle(480, 285, 60, 15));
		langsField.setBounds(new Rectangle(530, 280, 65, 20));
		langsLabel.setLabelFor(langsField);
		pathLabel.setBounds(new Rectangle(15, 20, 150, 20));
		pathField.setBounds(new Rectangle(120, 20, 380, 20));
		pathLabel.setLabelFor(pathField);
		browseButton.setBounds(new Rectangle(515, 20, 120, 20));
		serverPanel.setBounds(new Rectangle(15, 60, 280, 225));
		codePanel.setBounds(new Rectangle(215, 60, 80, 225));
		withoutLangBox.setBounds(new Rectangle(15, 290, 280, 20));
		openBrowserBox.setBounds(new Rectangle(315, 320, 310, 20));
		manualBox.setBounds(new Rectangle(20, 20, 310, 20));
		refreshButton.setBounds(new Rectangle(25, 320, 260, 20));
		getContentPane().setLayout(null);
		contentPanel.setLayout(null);
		contentPanel.setBorder(BorderFactory.createEtchedBorder());
		cancelButton.setText(messages.formatMessage(StringTable.getString(5108)));
		cancelButton.setActionCommand(StringTable.getString(4926));
		cancelButton.setName(StringTable.getString(5324));
		cancelButton.addActionListener(this);
		okButton.setText(messages.formatMessage(StringTable.getString(5122)));
		okButton.setName(StringTable.getString(5337));
		okButton.setActionCommand(StringTable.getString(4933));
		okButton.addActionListener(this);
		codeLabel.setText(StringTable.getString(5346));
		codebaseLabel.setText(StringTable.getString(5352));
		archiveLabel.setText(StringTable.getString(5362));
		equalsLabel.setText(StringTable.getString(5371));
		pathLabel.setText(messages.formatMessage(StringTable.getString(5377)));
		browseButton.setText(messages.formatMessage(StringTable.getString(5400)));
		browseButton.setActionCommand(StringTable.getString(4999));
		browseButton.setName(StringTable.getString(5415));
		browseButton.addActionListener(this);
		serverPanel.setLayout(new BorderLayout());
		refreshButton.setText(messages.formatMessage(StringTable.getString(5429)));
		refreshButton.setActionCommand(StringTable.getString(5036));
		refreshButton.setName(StringTable.getString(5451));
		refreshButton.addActionListener(this);
		versionLabel.setText(StringTable.getString(5464));
		langsLabel.setText(StringTable.getString(5472));
		pathField.setName(StringTable.getString(5479));
		codePanel.setLayout(new BorderLayout());
		getContentPane().add(okButton, null);
		getContentPane().add(cancelButton, null);
		contentPanel.add(withoutLangBox, null);
		contentPanel.add(openBrowserBox, null);
		contentPanel.add(optionsPanel, null);
		contentPanel.add(langsField, null);
		contentPanel.add(langsLabel, null);
		contentPanel.add(versionField, null);
		contentPanel.add(versionLabel, null);
		optionsPanel.add(manualBox, null);
		optionsPanel.add(archiveLabel, null);
		optionsPanel.add(codebaseLabel, null);
		contentPanel.add(codePanel, null);
		contentPanel.add(refreshButton, null);
		serverScroll = new JScrollPane(serverList);
		contentPanel.add(serverPanel, null);
		contentPanel.add(browseButton, null);
		contentPanel.add(pathField, null);
		contentPanel.add(pathLabel, null);
		contentPanel.add(equalsLabel, null);
		contentPanel.add(equalsField, null);
		optionsPanel.add(codeLabel, null);
		optionsPanel.add(archiveField, null);
		optionsPanel.add(codebaseField, null);
		optionsPanel.add(codeField, null);
		optionsPanel.add(langField, null);
		optionsPanel.add(languageLabel, null);
		getContentPane().add(contentPanel, null);
		this.setResizable(false);
		serverList.addListSelectionListener(this);
		serverList.setName(StringTable.getString(4303));
		languageList.setName(StringTable.getString(4311));
		languageList.addListSelectionListener(this);
		TitledBorder serverBorder = BorderFactory.createTitledBorder(messages
				.formatMessage(StringTable.getString(5489)));
		serverPanel.setBorder(serverBorder);
		serverPanel.add(serverScroll, StringTable.getString(1198));
		codePanel.setBorder(BorderFactory.createTitledBorder(messages
				.formatMessage(StringTable.getString(5504))));
		optionsPanel.setBorder(BorderFactory.createTitledBorder(messages
				.formatMessage(StringTable.getString(5521))));
		withoutLangBox.setText(messages.formatMessage(StringTable
				.getString(5544)));
		openBrowserBox.setText(messages.formatMessage(StringTable
				.getString(5572)));
		manualBox.setText(messages.formatMessage(StringTable.getString(5595)));
		codePanel.add(languageList, StringTable.getString(1198));
		withoutLangBox.setSelected(false);
		withoutLangBox.setName(StringTable.getString(3175));
		withoutLangBox.addItemListener(this);
		manualBox.setSelected(false);
		manualBox.setName(StringTable.getString(4247));
		manualBox.addItemListener(this);
		languageLabel.setText(messages.formatMessage(StringTable.getString(5618))
				+ StringTable.getString(2134));
		// These bounds replace the ones given to langField earlier, making it a narrow field
		// beside its label.
		langField.setBounds(new Rectangle(115, 145, 45, 20));
		codePanel.setVisible(false);
		archiveField.setEnabled(false);
		archiveField.setName(StringTable.getString(5638));
		codeField.setEnabled(false);
		codebaseField.setEnabled(false);
		codeField.getDocument().addDocumentListener(this);
		archiveField.getDocument().addDocumentListener(this);
		langField.setEnabled(false);
		// Read here, before any list background is changed, so the value is the look-and-feel's
		// own text-field background.
		this.defaultBackground = codeField.getBackground();
		// Closing the window only hides it, so the cancelled flag set on showing stays true.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		addWindowListener(new ExportDialogWindowAdapter(this));
	}

	/**
	 * Must run after initLayout, since it fills widgets and then calls getServers, lookForServer
	 * and checkFields, which read the lists and fields built there.
	 */
	public final void setItemDescriptor(TypedFile itemDescriptor)
			throws Exception {
		// An HtmlFileInfo is copied through its copy constructor and any other TypedFile is
		// wrapped, so later puts and setText calls go to the new object only.
		this.itemDescriptor = (itemDescriptor instanceof HtmlFileInfo) ? new HtmlFileInfo(
				(HtmlFileInfo) itemDescriptor)
				: new HtmlFileInfo(itemDescriptor);
		archiveField
				.setText((String) this.itemDescriptor.getParameters().get(
						StringTable.getString(3234)));
		codeField.setText((String) this.itemDescriptor.getParameters().get(
				StringTable.getString(1)));
		codebaseField.setText((String) this.itemDescriptor.getParameters().get(
				StringTable.getString(1549)));
		equalsField.setText(this.itemDescriptor.getText());
		String path = this.itemDescriptor.resolvePath();
		// With no URL yet, the path is built as the resolved folder plus a separator (added only
		// when missing) plus the file name after a string-table replacement.
		if (this.itemDescriptor.getUrl() == null
				|| this.itemDescriptor.getUrl().equals("")) {
			if (!path.endsWith(File.separator))
				path = path + File.separator;
			path = path + this.itemDescriptor.getFile().getName().replaceAll(
					StringTable.getString(3193), StringTable.getString(3180));
		}
		// A path containing the string-table marker is swapped for a name under the application's
		// default directory.
		if (!StringUtils.contains(path, StringTable.getString(5145)))
			pathField.setText(path);
		else
			pathField.setText(MainMenuPanel.getDefaultDirectory().getAbsolutePath()
					+ File.separator + StringTable.getString(5284));
		String langs = (String) this.itemDescriptor.getParameters().get(
				StringTable.getString(4993));
		String version = (String) this.itemDescriptor.getParameters().get(
				StringTable.getString(4986));
		// Null or empty language and version parameters fall back to the same string-table
		// default.
		if (langs != null && !langs.equals(""))
			langsField.setText(langs);
		else
			langsField.setText(StringTable.getString(5296));
		if (version != null && !version.equals(""))
			versionField.setText(version);
		else
			versionField.setText(StringTable.getString(5296));
		// Loading must come before lookForServer, which scans serverList and needs codebaseField
		// already filled from the item's parameters.
		getServers();
		lookForServer();
		checkFields();
		// Cleared last because the selection events fired by lookForServer write lastLanguage;
		// without this a stale language would be restored on the next server pick.
		lastLanguage = null;
	}

	/**
	 * Returns the working copy; after OK it carries the edited parameters, text and relative URL.
	 */
	public final HtmlFileInfo getItemDescriptor() {
		return itemDescriptor;
	}

	/**
	 * The four commands are checked in separate ifs against string-table entries, so a command
	 * matches at most one branch and any exception in a branch is only printed.
	 */
	public final void actionPerformed(ActionEvent actionEvent) {
		try {
			if (actionEvent.getActionCommand()
					.equals(StringTable.getString(4926)))
				setVisible(false);
			if (actionEvent.getActionCommand().equals(
					StringTable.getString(4933))) {
				String error = null;
				// Rejects OK when any of the text, code, codebase or archive fields contains the
				// string-table entry, showing an error and keeping the dialog open with cancelled
				// still true.
				if (StringUtils.contains(equalsField.getText(),
						StringTable.getString(391))
						|| StringUtils.contains(codeField.getText(),
								StringTable.getString(391))
						|| StringUtils.contains(codebaseField.getText(),
								StringTable.getString(391))
						|| StringUtils.contains(archiveField.getText(),
								StringTable.getString(391)))
					error = messages.formatMessage(StringTable
							.getString(4936));
				if (error != null) {
					JOptionPane.showMessageDialog(this, error, messages
							.formatMessage(StringTable.getString(4967)),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Cleared only on the OK path once the check has passed; setVisible(true) sets it,
				// so isCancel stays true for Cancel, window close and a rejected OK.
				cancelled = false;
				itemDescriptor.getParameters().put(StringTable.getString(1),
						codeField.getText());
				itemDescriptor.getParameters().put(
						StringTable.getString(1549), codebaseField.getText());
				itemDescriptor.getParameters().put(
						StringTable.getString(3234), archiveField.getText());
				// An empty text field leaves those two parameters as they were, while setText
				// below still stores the empty text.
				if (!equalsField.getText().equals("")) {
					itemDescriptor.getParameters().put(
							StringTable.getString(2929), equalsField.getText());
					itemDescriptor.getParameters().put(
							StringTable.getString(3098), equalsField.getText());
				}
				itemDescriptor.getParameters().put(
						StringTable.getString(4986), versionField.getText());
				itemDescriptor.getParameters().put(
						StringTable.getString(4993), langsField.getText());
				itemDescriptor.setText(equalsField.getText());
				// The chosen path is stored as the item's URL in the form returned by
				// relativePath.
				String pathToSave = itemDescriptor.relativePath(pathField
						.getText());
				itemDescriptor.setUrl(pathToSave);
				setVisible(false);
			}
			if (actionEvent.getActionCommand().equals(
					StringTable.getString(4999))) {
				// A null result means the chooser was dismissed, leaving the path as it was; a
				// chosen file is stored in canonical form.
				File file = MainMenuPanel.chooseFile(
						getParent(),
						messages,
						StringTable.getString(1067),
						new File(pathField.getText()),
						new ExtensionFilter(StringTable.getString(2960)),
						StringTable.getString(5007), false);
				if (file != null)
					pathField.setText(file.getCanonicalPath());
			}
			if (actionEvent.getActionCommand().equals(
					StringTable.getString(5036))) {
				// A fresh progress dialog per refresh, because run disposes the previous one in
				// its finally block.
				progressDialog = new ProgressDialog(this, getTitle(), messages
						.formatMessage(StringTable.getString(5043)));
				WindowPlacer.place(this, progressDialog);
				// The thread is started before the progress dialog is shown, so the fetch runs
				// while the progress dialog is on screen.
				new Thread(this).start();
				progressDialog.setVisible(true);
				// Re-filters serverList once setVisible returns; the servers vector itself is
				// replaced by the task that run hands to the event thread.
				updateListServers();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * True after Cancel, closing the window or a rejected OK; false only after OK passes
	 * validation.
	 */
	public final boolean isCancel() {
		return cancelled;
	}

	/**
	 * Fills the language list with the server's languages in their natural sort order; a null
	 * server empties it.
	 */
	public final void updateLanguages(BraberexAppletServer appletServer) {
		if (appletServer != null) {
			LanguageBraberexAppletServer[] languages = appletServer.getLangs();
			Vector languageVector = new Vector();
			for (int i = 0; i < languages.length; i++)
				languageVector.addElement(languages[i]);
			// Sorting relies on LanguageBraberexAppletServer being Comparable, as the shown
			// cast-free sort requires.
			Collections.sort(languageVector);
			languageList.setListData(languageVector);
		} else
			languageList.setListData(new Vector());
	}

	/**
	 * Archive and code come from the language entry, but the codebase comes from the server
	 * currently selected in serverList. A null language clears all three fields, and each change
	 * triggers checkFields through the document listeners on code and archive.
	 */
	public final void updateFields(LanguageBraberexAppletServer lang) {
		if (lang != null) {
			BraberexAppletServer selectedServer = (BraberexAppletServer) serverList
					.getSelectedValue();
			archiveField.setText(lang.getArchive());
			codeField.setText(lang.getCode());
			codebaseField.setText(selectedServer.getCodebase());
		} else {
			archiveField.setText("");
			codeField.setText("");
			codebaseField.setText("");
		}
	}

	/**
	 * Runs on the worker thread started by Refresh. The fetched list is handed to the event thread
	 * through invokeAndWait, and the finally block hides and disposes the progress dialog on
	 * success and failure alike, including after the early return.
	 */
	public final void run() {
		try {
			AppletServerService appletService = new AppletServerService();
			Vector appletListServers = appletService.fetchServers();
			SwingUtilities.invokeAndWait(new ServerListSaveTask(this,
					appletListServers));
		} catch (Exception exc) {
			JOptionPane.showMessageDialog(this, messages.formatMessage(StringTable
					.getString(4321)), getTitle(), JOptionPane.ERROR_MESSAGE);
			exc.printStackTrace();
			return;
		} finally {
			progressDialog.setVisible(false);
			progressDialog.dispose();
		}
	}

	/**
	 * Skips events while the selection is still adjusting. The component name separates the server
	 * list from the language list.
	 */
	public final void valueChanged(ListSelectionEvent listSelectionEvent) {
		JComponent component = (JComponent) listSelectionEvent.getSource();
		if (!listSelectionEvent.getValueIsAdjusting()) {
			if (component.getName().equals(StringTable.getString(4303))) {
				BraberexAppletServer selectedServer = (BraberexAppletServer) serverList
						.getSelectedValue();
				// Server fields are filled from the item's own language only in normal mode with
				// the without-language box off; manual mode leaves the typed fields alone.
				if (!withoutLangBox.isSelected() && selectedServer != null
						&& !manualBox.isSelected()) {
					updateFields(selectedServer.getLang(itemDescriptor
							.getInfo()));
					lastLanguage = itemDescriptor.getInfo();
				}
				if (!manualBox.isSelected() && selectedServer != null) {
					// Kept aside because updateLanguages replaces the list data, and the selection
					// events it fires can overwrite lastLanguage; it is put back once the old
					// language is found again.
					String oldLanguage = lastLanguage;
					updateLanguages(selectedServer);
					if (oldLanguage != null) {
						LanguageBraberexAppletServer oldLang = selectedServer
								.getLang(oldLanguage);
						if (oldLang != null) {
							ListModel listModel = languageList.getModel();
							for (int i = 0; i < listModel.getSize(); i++) {
								LanguageBraberexAppletServer language = (LanguageBraberexAppletServer) listModel
										.getElementAt(i);
								if (oldLang.getLanguage().equals(
										language.getLanguage()))
									languageList.setSelectedIndex(i);
							}
						}
						lastLanguage = oldLanguage;
					}
				}
			}
			if (component.getName().equals(StringTable.getString(4311))) {
				LanguageBraberexAppletServer language = (LanguageBraberexAppletServer) languageList
						.getSelectedValue();
				if (language != null) {
					updateFields(language);
					lastLanguage = language.getLanguage();
				}
			}
		}
	}

	/**
	 * A missing server file leaves servers and serverList unchanged; otherwise the lines are
	 * joined into one string with no separators and parsed.
	 */
	public final void getServers() throws FileNotFoundException, IOException,
			SAXException {
		File serverfile = getServerFile();
		String servers = "";
		if (serverfile.exists()) {
			BufferedReader serverInput = new BufferedReader(new FileReader(
					serverfile));
			// readLine drops line breaks, so an XML document split across lines is joined without
			// them before parsing.
			while (serverInput.ready())
				servers = servers + serverInput.readLine();
			// Closed once read, before parsing, so a parse error leaves it closed.
			serverInput.close();
			// Replaces the whole list, then re-filters what serverList shows.
			this.servers = BraberexAppletServer.parseServers(servers);
			updateListServers();
		}
	}

	/**
	 * Creates the parent folders and the file when absent, then overwrites it with the serialised
	 * server list; the writer is closed even if writing fails.
	 */
	public final void writeServers() throws FileNotFoundException, IOException,
			SAXException {
		File serverfile = getServerFile();
		File folder = serverfile.getParentFile();
		if (!folder.exists())
			folder.mkdirs();
		if (!serverfile.exists())
			serverfile.createNewFile();
		try (FileWriter fw = new FileWriter(serverfile)) {
			fw.write(BraberexAppletServer.writeServers(servers));
		}
	}

	/**
	 * Picks a home folder from an environment variable when a system property contains the
	 * string-table marker; any Throwable there is swallowed and the fallback below is used.
	 */
	public static final File getServerFile() {
		String appHomeDir = null;
		try {
			if (StringUtils.contains(System.getProperty(StringTable
					.getString(427)), StringTable.getString(4252)))
				appHomeDir = System.getenv(StringTable.getString(4260))
						+ File.separator + StringTable.getString(4268);
		} catch (Throwable exception) {
		}
		// Fallback home taken from another system property; both branches append the same
		// subfolder, and the file name comes from the string table.
		if (appHomeDir == null)
			appHomeDir = System.getProperty(StringTable.getString(4282))
					+ File.separator + StringTable.getString(4268);
		return new File(appHomeDir, StringTable.getString(4292));
	}

	/**
	 * With the without-language box checked, every server is listed; otherwise only servers that
	 * report the item's own language are listed. For example, with three servers of which one
	 * supports the item's language, the list shows one entry.
	 */
	public final void updateListServers() {
		if (withoutLangBox.isSelected())
			serverList.setListData(servers);
		else {
			Vector supported = new Vector();
			for (int i = 0; i < servers.size(); i++) {
				BraberexAppletServer server = (BraberexAppletServer) servers
						.get(i);
				if (server.hasLanguage(itemDescriptor.getInfo()))
					supported.addElement(server);
			}
			serverList.setListData(supported);
		}
	}

	/**
	 * The without-language box rebuilds the server list and shows or hides the language panel; the
	 * manual box swaps input between the text fields and the two lists.
	 */
	public final void itemStateChanged(ItemEvent itemEvent) {
		JComponent component = (JComponent) itemEvent.getSource();
		if (component.getName().equals(StringTable.getString(3175))) {
			BraberexAppletServer selectedServer = (BraberexAppletServer) serverList
					.getSelectedValue();
			// The selection is read before this call because setListData clears it; it is restored
			// at the end if the server is still listed.
			updateListServers();
			if (!withoutLangBox.isSelected()) {
				languageList.setListData(new Vector());
				codePanel.setVisible(false);
				serverPanel.setBounds(new Rectangle(15, 60, 280, 225));
			} else {
				// Narrowing the server panel from 280 to 190 pixels leaves room for the 80-pixel
				// language panel placed at x 215.
				serverPanel.setBounds(new Rectangle(15, 60, 190, 225));
				codePanel.setVisible(true);
			}
			// Restoring the selection fires valueChanged, which refills the fields and languages
			// for that server.
			if (selectedServer != null)
				serverList.setSelectedValue(selectedServer, true);
		}
		if (component.getName().equals(StringTable.getString(4247))) {
			// In manual mode the three parameter fields become editable and both lists are
			// disabled; langField stays as it was here and is disabled again when manual mode
			// ends.
			if (manualBox.isSelected()) {
				archiveField.setEnabled(true);
				codeField.setEnabled(true);
				codebaseField.setEnabled(true);
				serverList.setEnabled(false);
				languageList.setEnabled(false);
				serverList.setBackground(this.defaultBackground);
				languageList.setBackground(this.defaultBackground);
			} else {
				archiveField.setEnabled(false);
				codeField.setEnabled(false);
				codebaseField.setEnabled(false);
				langField.setEnabled(false);
				serverList.setEnabled(true);
				languageList.setEnabled(true);
				serverList.setBackground(Color.WHITE);
				languageList.setBackground(Color.WHITE);
			}
		}
	}

	/**
	 * Returns the inverse of the checkbox state, and the setter below stores the inverse, so the
	 * two stay consistent with each other.
	 */
	public final boolean getWithoutLangSupport() {
		return !withoutLangBox.isSelected();
	}

	public final void setWithoutLangSupport(boolean withoutLang) {
		withoutLangBox.setSelected(!withoutLang);
	}

	public final boolean getOpenHtmlBrowser() {
		return openBrowserBox.isSelected();
	}

	public final void setOpenHtmlBrowser(boolean open) {
		openBrowserBox.setSelected(open);
	}

	/**
	 * True when langField is empty.
	 */
	public final boolean isLangSelected() {
		return langField.getText().length() == 0;
	}

	public final String getLastLang() {
		return langField.getText();
	}

	/**
	 * Selects every server whose codebase equals codebaseField, after removing one trailing
	 * character when the field ends with the string-table entry. Each match also reselects the
	 * language held in langField.
	 */
	public final void lookForServer() {
		ListModel listModel = serverList.getModel();
		for (int i = 0; i < listModel.getSize(); i++) {
			BraberexAppletServer server = (BraberexAppletServer) listModel
					.getElementAt(i);
			String codebase = this.codebaseField.getText();
			if (codebase != null) {
				if (codebase.endsWith(StringTable.getString(2059)))
					codebase = codebase.substring(0, codebase.length() - 1);
				if (server.getCodebase().equals(codebase)) {
					// Read before the selection changes, because selecting a server can rewrite
					// the code field, whose listener runs checkFields and may overwrite langField.
					final String lang = this.langField.getText();
					serverList.setSelectedIndex(i);
					selectLanguage(lang);
				}
			}
		}
	}

	/**
	 * All three document callbacks rerun checkFields on any edit to the code or archive field.
	 */
	public final void insertUpdate(DocumentEvent e) {
		checkFields();
	}

	public final void removeUpdate(DocumentEvent e) {
		checkFields();
	}

	public final void changedUpdate(DocumentEvent e) {
		checkFields();
	}

	/**
	 * Enables OK only when both code and archive are non-empty, then derives a language code from
	 * the end of the code text into langField.
	 */
	public final void checkFields() {
		okButton.setEnabled(!codeField.getText().equals("")
				&& !archiveField.getText().equals(""));
		String code = codeField.getText().trim();
		// A code ending with the string-table suffix loses its last six characters before the
		// language is looked for.
		if (code.endsWith(StringTable.getString(4072)))
			code = code.substring(0, code.length() - 6);
		int last = code.lastIndexOf(StringTable.getString(3191));
		// Copies the text after the last match only when it is exactly two characters. For a
		// 10-character code with the last match at 7, 7 + 3 equals 10, so characters 8 and 9 go to
		// langField. With no match, last is -1, so only a two-character code is copied whole.
		if (last + 3 == code.length())
			langField.setText(code.substring(last + 1));
	}

	/**
	 * Selects each list entry whose language equals the argument, so with duplicates the last one
	 * wins. A null argument would fail on equals when the list is not empty.
	 */
	public final void selectLanguage(String language) {
		ListModel listModel = languageList.getModel();
		for (int i = 0; i < listModel.getSize(); i++) {
			LanguageBraberexAppletServer lang = (LanguageBraberexAppletServer) listModel
					.getElementAt(i);
			if (language.equals(lang.getLanguage()))
				languageList.setSelectedIndex(i);
		}
	}

	public final void setVisible(boolean b) {
		// Showing marks the dialog cancelled; hiding leaves the flag as it is, so only the OK path
		// can clear it.
		if (b)
			cancelled = true;
		super.setVisible(b);
	}

	// Replaces the dialog's server list and returns the new list.
	static final Vector storeServers(ExportHTMLDialog dialog, Vector servers) {
		// Sets the field directly and returns the same vector; serverList is not refreshed here,
		// so callers run updateListServers afterwards.
		dialog.servers = servers;
		return servers;
	}
}
