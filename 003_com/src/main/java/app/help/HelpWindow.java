/*
 * Shows help pages from class-path resources, chosen by the locale's language, in a Swing frame
 * with back, forward and home buttons. createWindow builds a separate JFrame (this instance only
 * holds state and listens), resolves baseUrl and the first page URL, then loads it through
 * refreshControls. After that, actionPerformed and hyperlinkUpdate move URL strings between
 * backStack, currentUrl and forwardStack and call refreshControls. refreshControls enables the
 * buttons from the stack sizes and loads currentUrl through loadPage, falling back to the
 * language's error page when the page is not found.
 */
package app.help;

import app.strings.StringTable;

import com.braberex.desktop.gui.BraberexDesktopController;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.BrowserLauncherRunner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * A simple web browser with backward and forward navigation buttons.
 */
@SuppressWarnings("rawtypes")
public class HelpWindow extends JFrame implements ActionListener,
		HyperlinkListener, Runnable {

	private final String pageSuffix = StringTable.getString(7399);

	private final String errorPageSuffix = StringTable.getString(7410);

	private final String tempPageSuffix = StringTable.getString(7435);

	/**
	 * URLs shown before the current one, most recent on top; pushed when leaving a page and popped
	 * by the back button.
	 */
	private Stack backStack;

	/**
	 * URLs left by the back button, popped by forward; cleared whenever a new link is followed.
	 */
	private Stack forwardStack;

	/**
	 * The page the editor pane should show; every navigation path sets it before calling
	 * refreshControls.
	 */
	private String currentUrl;

	private JEditorPane editorPane;

	private JButton backButton;

	private JButton forwardButton;

	private String errorPrefix;

	private String language;

	private String title;

	private URL baseUrl;

	private WindowListener windowListener;

	public HelpWindow() {
		super();
		this.windowListener = new ExitOnCloseListener(this);
	}

	/**
	 * Builds the window directly, so the language prompt in createWindow runs before any page is
	 * loaded.
	 */
	public static final void main(String[] args) {
		new HelpWindow().createWindow();
	}

	/**
	 * Reloads the current page.
	 */
	public final void run() {
		// refreshControls reloads currentUrl and updates the buttons; failures are only printed.
		try {
			this.refreshControls();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Displays the help window.
	 */
	public final void createWindow() {
		try {
			// Ask for the language to use...
			BraberexDesktopController controller = new BraberexDesktopController();
			controller.showLanguage(false);
			// Create the main data structure
			this.language = BraberexDesktopController.staticContext.getLocale()
					.getLanguage();
			this.title = BraberexDesktopController.staticUtils.formatMessage(StringTable
					.getString(7097));
			// Stacks, buttons, editorPane and baseUrl are only set in createWindow, so it must run
			// before run(), actionPerformed or hyperlinkUpdate, or those fail with a
			// NullPointerException.
			this.backStack = new Stack();
			this.forwardStack = new Stack();

			// Create the html pane
			this.editorPane = new JEditorPane();

			// Set up the UI
			JFrame helpWindow = new JFrame();
			JPanel container = new JPanel(new BorderLayout());
			JPanel topControls = new JPanel(new BorderLayout(5, 5));
			JPanel upperControls = new JPanel(new BorderLayout(5, 5));
			JPanel browserControls = new JPanel(new BorderLayout(5, 5));
			JScrollPane scroller = new JScrollPane(this.editorPane);
			ImageIcon logo = new ImageIcon(
					this
							.getClass()
							.getResource(
									StringTable
											.getString(264)));
			ImageIcon backImage = new ImageIcon(
					this
							.getClass()
							.getResource(
									StringTable
											.getString(7114)));
			ImageIcon forwardImage = new ImageIcon(
					this
							.getClass()
							.getResource(
									StringTable
											.getString(7152)));
			ImageIcon homeImage = new ImageIcon(
					this.getClass().getResource(
									StringTable
											.getString(7191)));
			ImageIcon blankImage = new ImageIcon(
					this
							.getClass()
							.getResource(
									StringTable
											.getString(7220)));
			// One blank icon is shared by four spacer labels that pad the edges of the control
			// panel.
			JLabel outerSpacer = new JLabel(blankImage);
			JLabel frameSpacer = new JLabel(blankImage);
			JLabel edgeSpacer = new JLabel(blankImage);
			JLabel toolbarSpacer = new JLabel(blankImage);
			this.backButton = new JButton(backImage);
			this.forwardButton = new JButton(forwardImage);
			JButton homeButton = new JButton(homeImage);

			// Set up the listeners of the navigation buttons
			this.backButton.addActionListener(this);
			this.forwardButton.addActionListener(this);
			homeButton.addActionListener(this);

			// Set up the button names
			this.backButton.setActionCommand(StringTable.getString(7251));
			this.forwardButton.setActionCommand(StringTable.getString(7256));
			homeButton.setActionCommand(StringTable.getString(7264));

			// Enable hrefs
			this.editorPane.addHyperlinkListener(this);

			// Set up the page locations
			System.err.println(StringTable.getString(7272)
					+ this.language);
			// Null if no resource exists for the language, in which case the next line throws and
			// the error is reported.
			this.baseUrl = this
					.getClass()
					.getResource(
							StringTable.getString(7286)
									+ this.language
									+ StringTable
											.getString(1294));
			this.errorPrefix = StringTable.getString(7303)
					+ this.baseUrl.toExternalForm()
					+ StringTable.getString(7308);
			// The first page is errorPrefix followed by a language-named part and pageSuffix; the
			// temporary and error pages below repeat the same pieces inline with their own suffix.
			this.currentUrl = this.errorPrefix + StringTable.getString(7311)
					+ this.language
					+ StringTable.getString(2059)
					+ this.pageSuffix;

			this.getContentPane().setLayout(new BorderLayout());
			// Set up the toolbar
			upperControls.add(toolbarSpacer, StringTable.getString(7319));
			upperControls.add(this.backButton, StringTable.getString(1198));
			upperControls.add(this.forwardButton, StringTable.getString(7324));
			topControls.add(upperControls, StringTable.getString(1198));
			topControls.add(homeButton, StringTable.getString(7324));
			browserControls.add(topControls, StringTable.getString(7319));
			browserControls.add(outerSpacer, StringTable.getString(7324));
			browserControls.add(frameSpacer, StringTable.getString(7329));
			browserControls.add(edgeSpacer, StringTable.getString(5670));

			// Populate the content pane
			container.add(scroller, StringTable.getString(1198));
			helpWindow.getContentPane().add(browserControls,
					StringTable.getString(7329));
			helpWindow.getContentPane().add(container, StringTable.getString(1198));
			// Set the frame's properties
			helpWindow.setTitle(this.title);
			helpWindow.setIconImage(logo.getImage());
			helpWindow.pack();
			// The frame is 200 pixels smaller than the screen in each direction, e.g. 1920x1080
			// gives 1720x880; this replaces the size pack computed.
			Dimension screenSize = new Dimension(Toolkit.getDefaultToolkit()
					.getScreenSize());
			helpWindow.setSize((int) screenSize.getWidth() - 200,
					(int) screenSize.getHeight() - 200);

			// Show the window
			helpWindow.setVisible(true);
			// JEditorPane fires hyperlink events only when not editable, so hyperlinkUpdate
			// depends on this.
			this.editorPane.setEditable(false);

			// Load the first page
			this.refreshControls();
			// DISPOSE_ON_CLOSE lets windowClosed reach CloseExitListener, which exits only when no
			// desktop is open.
			helpWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			helpWindow.addWindowListener(new CloseExitListener(this));
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any setup failure, including a missing language resource, is printed and then
			// reported.
			BraberexDesktopController.staticUtils.reportError(StringTable.getString(1147), ex, true);
		}
	}

	/**
	 *
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent ae) {
		try {
			// Commands match those set on the buttons in createWindow: home shows the temporary
			// page, and back and forward swap currentUrl with the top of the opposite stack. The
			// push happens before the pop, so an empty stack leaves the pushed URL behind and the
			// exception is only printed.
			if (ae.getActionCommand().equals(StringTable.getString(7264))) {
				this.showTemporaryPage();
			} else if (ae.getActionCommand().equals(
					StringTable.getString(7251))) {
				this.forwardStack.push(this.currentUrl);
				this.currentUrl = (String) this.backStack.pop();
			} else if (ae.getActionCommand().equals(
					StringTable.getString(7256))) {
				this.backStack.push(this.currentUrl);
				this.currentUrl = (String) this.forwardStack.pop();
			} else if (ae.getActionCommand()
					.equals(StringTable.getString(7394))) {
				this.backStack.push(this.currentUrl);
				this.currentUrl = StringTable.getString(7303)
						+ this.baseUrl.toExternalForm()
						+ StringTable.getString(7308)
						+ StringTable.getString(7311)
						+ this.language
						+ this.pageSuffix;
			}
			// Every command, matched or not, ends by reloading the current page and updating the
			// buttons.
			this.refreshControls();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Handles navigation through the page's hyperlinks.
	 *
	 * @see javax.swing.event.HyperlinkListener#hyperlinkUpdate(javax.swing.event.HyperlinkEvent)
	 */
	public final void hyperlinkUpdate(HyperlinkEvent event) {
		try {
			// Only clicks count; hover events are ignored.
			if (event.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
				URL url = event.getURL();

				// Links with this protocol open in an external browser on a new thread, so the
				// Swing thread is not held, and history is left unchanged.
				if (url.getProtocol().equals(StringTable.getString(7384))) {
					// Hand this kind of link over to the external launcher
					try {
						BrowserLauncher launcher = new BrowserLauncher(null);
						BrowserLauncherRunner runner = new BrowserLauncherRunner(launcher, url
								.toString(), null);

						Thread t = new Thread(runner);

						t.start();
						return;
					} catch (Exception ex) {
						ex.printStackTrace();
						return;
					}
				} else if (!url.toString().equals(this.currentUrl)) {
					// Check that the location is not a frame
					if (event instanceof HTMLFrameHyperlinkEvent) {

						HTMLFrameHyperlinkEvent linkEvent = (HTMLFrameHyperlinkEvent) event;

						// Frame links aimed at a target other than this one are loaded into their
						// frame by the document, without touching history.
						if (!linkEvent.getTarget().equals(StringTable.getString(7389))) {

							HTMLDocument doc = (HTMLDocument) this.editorPane
									.getDocument();

							doc.processHTMLFrameHyperlinkEvent(linkEvent);

							return;
						}
					}
					// Following a new link records history as a browser does: the old page goes on
					// backStack and forward history is discarded.
					this.backStack.push(this.currentUrl);
					this.forwardStack.clear();
					this.currentUrl = event.getURL().toString();
					this.refreshControls();
				}
				this.refreshControls();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the temporary page for the current language and then reloads
	 * the current page.
	 */
	private void showTemporaryPage() throws IOException {
		// The temporary page is loaded and then currentUrl is restored and reloaded, so history
		// stays unchanged and currentUrl ends as before.
		String oldUrl = this.currentUrl;
		this.currentUrl = StringTable.getString(7303)
				+ this.baseUrl.toExternalForm()
				+ StringTable.getString(7308)
				+ StringTable.getString(7311)
				+ this.language
				+ this.tempPageSuffix;

		this.refreshControls();
		this.currentUrl = oldUrl;
		this.refreshControls();
	}

	/**
	 * Updates the GUI controls when a page is loaded.
	 */
	private void refreshControls() throws IOException {
		try {
			// For example, after one followed link backStack holds one URL and forwardStack none,
			// so back is enabled and forward disabled.
			if (this.forwardStack.size() == 0) {
				this.forwardButton.setEnabled(false);
			} else {
				this.forwardButton.setEnabled(true);
			}

			if (this.backStack.size() == 0) {
				this.backButton.setEnabled(false);
			} else {
				this.backButton.setEnabled(true);
			}

			// Load the current page
			this.loadPage(this.currentUrl);
		} catch (FileNotFoundException ex) {
			// Buttons are already updated; currentUrl keeps the missing URL while the error page
			// is shown, and a failure here propagates to the caller.
			System.out
					.println(StringTable.getString(7335));
			// If no page was found, load the error suffix page
			this.loadPage(StringTable.getString(7303)
					+ this.baseUrl.toExternalForm()
					+ StringTable.getString(7308)
					+ StringTable.getString(7311)
					+ this.language
					+ this.errorPageSuffix);
		}
	}

	/**
	 * Loads the page available in the indicated location.
	 *
	 * @param url
	 *            The URL to visit.
	 */
	public final void loadPage(String url) throws IOException {
		this.editorPane.setContentType(StringTable.getString(7351));
		this.editorPane.putClientProperty(StringTable.getString(7376),
				StringTable.getString(1982));
		// An unreadable URL throws IOException, and its FileNotFoundException subclass triggers
		// the error-page fallback in refreshControls.
		this.editorPane.setPage(url);
	}
}
