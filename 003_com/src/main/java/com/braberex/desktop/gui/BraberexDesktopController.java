/*
 * Runs one desktop window. The constructor builds an app context, a preference store and a message
 * reporter. initialize() then wires the applet dock, its document manager, the menus and the
 * frame, and start() runs the activation check, loads recent files, saves the session and opens
 * the starting item, so the three must run in that order. Menu actions either send named commands
 * to the document manager's session or drive file choosers, and property and menu events refresh
 * the title and which actions are enabled. Static fields are shared by every window: the desktop
 * list, the recent-files list, export choices, and a context and applet loader built at class
 * load. Untitled documents are tracked in itemsByFile, and membership there decides how save,
 * revert, close and session saving treat an item.
 */
package com.braberex.desktop.gui;

import activation.ActivationDialog;
import activation.ActivationManager;
import app.docking.ExtensionFilter;
import app.help.HelpWindow;
import app.reflect.ReflectiveInvoker;
import settings.FileTypeFilter;
import settings.PreferenceStore;
import settings.TypedFile;
import app.strings.StringTable;
import xml.translation.IdentifierRenamer;
import com.braberex.desktop.common.gui.AppContext;
import com.braberex.desktop.common.gui.DefaultAppContext;
import com.braberex.desktop.common.gui.DocumentManager;
import com.braberex.desktop.common.gui.LocalizedClassLoader;
import com.braberex.desktop.common.gui.MessageReporter;
import com.braberex.desktop.html.AppletHtmlFile;
import com.braberex.desktop.html.AppletTagWrapper;
import com.braberex.desktop.html.ChoiceDialog;
import com.braberex.desktop.html.HtmlFileInfo;
import com.braberex.desktop.html.ExportHTMLDialog;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.BrowserLauncherRunner;

import java.awt.Component;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Receives property events from the applet dock, and menu events from the file and edit menus, so
 * the title and action states follow the document state.
 */
public class BraberexDesktopController implements PropertyChangeListener, MenuListener {
    /**
     * used to interact with the applet
     */
    DockApplets dockApplets;
    /**
     * used in the desktop app
     */
    AppContext context;
    /**
     * Built once by initStatic at class load; showLanguage also changes its locale, so every
     * window that reads it sees the last language applied.
     */
    public static AppContext staticContext;
    private MenuActions menus;
    private MessageReporter utils;
    /**
     * Reporter built in initStatic with a plain Object as its owner, for use where no controller
     * instance is at hand.
     */
    public static MessageReporter staticUtils;

    private LocalizedClassLoader appletLoader;
    /**
     * Loader over appletDir, scanned once during class initialization.
     */
    public static LocalizedClassLoader staticAppletLoader;

    private MainMenuPanel mainMenu;
    private DocumentManager documentManager;
    /**
     * Set in initialize() to accept directories and files of type 128.
     */
    private IOFileFilter fileFilter;
    /**
     * used for storing settings on HD
     */
    private PreferenceStore preferences;

    public final static String RESOURCES_PREFIX = "resources/";

    /**
     * Set in initStatic under the static context's base directory; initialize() rescans it for
     * each window's own loader.
     */
    public static File appletDir;

    // new file
    private static int untitledCounter = 1;

    /**
     * Maps the File of each untitled document to its item. isNewFile checks only key membership.
     * Entries are added by newFile and by setActiveItem, and removed on close and when saveAs
     * writes to a different file. saveSession leaves these files out.
     */
    private Map itemsByFile = new Hashtable();

    /**
     * Shared by all windows, newest first at index 0; addRecentFile keeps it at no more than 9
     * entries.
     */
    private static Vector recentFiles = new Vector(10);

    /**
     * Cleared by the first loadRecentFiles call, so preferences are read into the shared list only
     * once while the class is loaded.
     */
    private static boolean recentPending = true;

    /**
     * Every initialized controller is added here and exit() removes it; close() uses the size to
     * decide whether to close this window.
     */
    static Vector desktops = new Vector();

    // initialization file and html info
    private File startFile;

    /**
     * Together with startFile and the document and language strings, this chooses what start()
     * opens, in the order startHtml, then startFile, then a new document.
     */
    private HtmlFileInfo startHtml;

    private String startLanguage;

    private String startDocument;

    /**
     * Static, so the export dialog opens with the choices made in the last completed export, in
     * any window.
     */
    private static boolean withoutLangSupport = true;

    private static boolean openHtmlBrowser = false;

    /**
     * Read in start(). When false, exit() and close() skip the save prompts, and start() opens no
     * new document.
     */
    private boolean restoreSession;

    /**
     * Added to the frame in initialize(); because the frame is set to do nothing on close, closing
     * the window is left to this listener.
     */
    private WindowListener windowCloseListener = new WindowCloseListener(this);

    static {
        // Class initialization builds a whole controller through initStatic (context, preferences,
        // reporter, but not initialize()). Any failure there is printed, and static fields
        // assigned after the failing step stay null.
        initStatic(Locale.getDefault());
    }

    /**
     * Builds only the non-GUI parts. The store is named by an application name read from fallback
     * resources and is loaded from persisted preferences before it gets the context. The start
     * fields begin null, and the other constructors set one of them after this().
     */
    public BraberexDesktopController() throws Exception {
        context = initContext();

        // initialize preference store
        String appName = context.getFallbackResources().getString(
                StringTable.getString(8122));
        // The same name keys the stored preferences, so windows built with the same resources
        // share one set of settings.
        preferences = new PreferenceStore(appName);
        preferences.loadFromPreferences();
        preferences.setContext(context);

        utils = new MessageReporter(this, context);

        startFile = null;
        startHtml = null;
        startLanguage = null;
        startDocument = null;
    }

    public BraberexDesktopController(File startFile) throws Exception {
        // this() runs first, so the context and preferences already exist when the start file is
        // recorded.
        this();
        this.startFile = startFile;
    }

    public BraberexDesktopController(HtmlFileInfo startHtml) throws Exception {
        // start() checks this before startFile, so an HTML descriptor wins if both were ever set.
        this();
        this.startHtml = startHtml;
    }

    public BraberexDesktopController(String document, String language)
            throws Exception {
        // A null document makes start() load the default document, and a null language falls back
        // to the interface language in newFile.
        this();
        this.startLanguage = language;
        this.startDocument = document;
    }

    /**
     * The dock must be built first, because the document manager comes from it; the controller
     * registers as its listener so saves and changes reach propertyChange.
     */
    final void initialize() {
        // create applet panel and document manager
        dockApplets = new DockApplets(context);
        documentManager = dockApplets.getFileManager();
        documentManager.addListener(this);

        appletLoader = new LocalizedClassLoader(context);
        // appletDir is static and set during class initialization, so it is already resolved when
        // any window scans it here.
        appletLoader.scanDirectory(appletDir);

        // Five key/value pairs are collected, each value looked up in the fallback resources, and
        // applied to the applet panel in one call.
        Properties properties = new Properties();
        properties.put(StringTable.getString(62), context
                .getFallbackResources().getString(StringTable.getString(70)));
        properties
                .put(StringTable.getString(98), context
                        .getFallbackResources()
                        .getString(StringTable.getString(108)));
        properties
                .put(StringTable.getString(138), context
                        .getFallbackResources()
                        .getString(StringTable.getString(148)));
        properties
                .put(StringTable.getString(178), context
                        .getFallbackResources()
                        .getString(StringTable.getString(189)));
        properties
                .put(StringTable.getString(215), context
                        .getFallbackResources()
                        .getString(StringTable.getString(225)));
        dockApplets.getAppletPanel().applyProperties(properties);
        System.out.println(StringTable.getString(250) + appletDir);

        // set the interface language
        showLanguage(true);
        this.mainMenu = new MainMenuPanel(this);

        // create menu and prepare for events
        menus = new MenuActions(this);
        // The dock's close control fires the same close action as the menu, so both paths go
        // through close().
        dockApplets.addCloseActionListener(menus.closeAction);
        dockApplets.getPropertyChangeSupport().addPropertyChangeListener(this);
        // put the controller in the application frame
        JFrame frame = context.getFrame();
        // The frame never disposes itself; exit() disposes it once the session has been saved and
        // any prompts have passed.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setJMenuBar(this.mainMenu.createMenuBar(this.menus));
        frame.setIconImage(Toolkit.getDefaultToolkit().createImage(
                getClass().getResource(StringTable.getString(264))));
        setTitle();
        // menuSelected recomputes the enabled actions and recent-file entries each time the file
        // menu, or the edit menu where one exists, is opened.
        this.mainMenu.fileMenu.addMenuListener(this);
        if (this.mainMenu.editMenu != null)
            this.mainMenu.editMenu.addMenuListener(this);
        frame.setContentPane(this.mainMenu);
        frame.addWindowListener(windowCloseListener);

        fileFilter = getFilter(context);

        // Registered only after the frame is fully wired, so countDesktops counts initialized
        // windows only.
        desktops.add(this);
    }

    /**
     * Initializes resources for this class : language table and resource path.
     * @return context to use
     * @exception Exception if retrieving the context fails
     */
    protected final DefaultAppContext initContext() throws Exception {
        // Uses the JVM default locale; showLanguage can replace it on the returned context later.
        return initContext(Locale.getDefault());
    }

    /**
     * Initializes resources for this class : language table and resource path.
     * @return context to use
     * @exception Exception if retrieving the context fails
     */
    protected final DefaultAppContext initContext(Locale locale)
            throws Exception {
        // Builds a context from three table strings and a resource bundle class. The bundle class
        // is loaded by name on the first call and cached in the static bundleClass, so later
        // contexts reuse it.
        DefaultAppContext context = new DefaultAppContext(locale, StringTable
                .getString(7805), StringTable.getString(7834), StringTable
                .getString(7863), bundleClass == null ? bundleClass = loadClass(StringTable.getString(7896))
                : bundleClass);
        // The resource prefix comes from the string table, not from RESOURCES_PREFIX.
        context.setResourcePrefix(StringTable.getString(7941));
        return context;
    }

    /**
     * Gets the main frame of this controller.
     */
    public final JFrame getMainFrame() {
        return context.getFrame();
    }

    /**
     * Needs initialize() first, because it uses the applet loader and the dock created there.
     */
    public final void start() {
        String language = context.getLocale().getLanguage();
        // On startup the activation dialog may end the process through manager.exit(), before any
        // file is opened.
        showKeyProduct(true);

        appletLoader.selectLanguage(dockApplets.getAppletPanel(), language);
        loadRecentFiles();
        // Writes the freshly loaded and trimmed recent list, and the current open items, back to
        // preferences before anything is opened.
        saveSession();
        // Boolean.valueOf is true only for the text "true" in any case; a missing or other value
        // gives false.
        restoreSession = Boolean.valueOf(
                context.getFallbackResources().getString(
                        StringTable.getString(298))).booleanValue();
        if (startHtml != null) {
            open(startHtml);
        } else if (startFile != null) {
            open(startFile);
        } else if (restoreSession) {
            // With no start document this loads the default document and marks it modified.
            newFile(startDocument, startLanguage);
        }
    }

    public final void searchLanguage() {
    }

    public final void exit() {
        // With restoreSession false there is no prompt; if a prompt is cancelled, nothing is saved
        // and the window stays open.
        if (!restoreSession || confirmExit()) {
            saveSession();

            context.getFrame().dispose();
            desktops.remove(this);
        }
    }

    /**
     * Gets the recently edited files from preferences and puts them into the
     * recentFiles vector.
     */
    private void loadRecentFiles() {
        // The stored count drives an indexed key read; entries that come back null are skipped, so
        // gaps in the stored keys add no null entries.
        if (recentPending) {
            recentPending = false;

            int recentCount = preferences.getInt(StringTable.getString(7728),
                    0);

            for (int i = 0; i < recentCount; i++) {
                File filePath = preferences.getFile(StringTable.getString(7745) + i);
                if (filePath != null) {
                    recentFiles.add(filePath);
                }
            }
        }

        // A null argument adds nothing and only trims the shared list to its maximum.
        addRecentFile(null); // trim to the maximum size
    }

    /**
     * Saves this session's open files and recent files to the preferences.
     */
    private void saveSession() {
        // get active item and opened files, do not store new files
        TypedFile activeItem = dockApplets.getActiveItem();
        // The active item's absolute path is stored, or null when nothing is active.
        preferences.setValue(StringTable.getString(7693),
                activeItem == null ? null : activeItem.getFile()
                        .getAbsolutePath());

        // clear preferences to avoid inconsistencies
        int openedFileCount = preferences.getInt(StringTable.getString(7704),
                0);

        for (int i = 0; i < openedFileCount; i++)
            preferences.setValue(StringTable.getString(7719) + i, null);

        TypedFile[] openItems = dockApplets.getOpenItems();

        Vector files = new Vector(openItems.length);

        for (int i = 0; i < openItems.length; i++)
            files.add(openItems[i].getFile());

        // Untitled documents have no file on disk yet, so they are left out of the stored
        // open-files list.
        files.removeAll(itemsByFile.keySet());

        // save preferences
        preferences.setValue(StringTable.getString(7704), "" + files.size());

        for (int i = 0; i < files.size(); i++) {
            String path = files.get(i).toString();
            preferences.setValue(StringTable.getString(7719) + i, path);
        }

        // store recent files
        preferences.setValue(StringTable.getString(7728), ""
                + recentFiles.size());

        for (int i = 0; i < recentFiles.size(); i++) {
            String path = recentFiles.get(i).toString();
            preferences.setValue(StringTable.getString(7745) + i, path);
        }


        // The current interface language is recorded before the store is flushed, so the next
        // start can skip the language dialog.
        preferences.applyLanguage(context.getLocale().getLanguage());
        preferences.saveToPreferences();
    }

    public final void newFile() {
        this.newFile(null, null);
    }

    /**
     * A window is reused only while it shows no document; otherwise a DesktopApp with the same
     * arguments is queued on the event thread, and a failure there is only printed.
     */
    public final void newFile(String document, String language) {
        // use this window only while no document is open
        if (documentManager.getCurrentFile() == null) {
            Document xml;
            // A null document means the bundled default document; otherwise the string is parsed
            // as XML.
            if (document == null)
                xml = loadDefaultDocument();
            else
                xml = loadDocument(document);
            // Both loaders report their own errors and return null, and in that case no item is
            // created.
            if (xml != null) {
                String fileName = utils
                        .formatMessage(StringTable.getString(7670));
                // The name is a table prefix, a localized label and the shared counter, which
                // increases by one for each untitled document in any window; the item gets type
                // 128.
                TypedFile newFile = new TypedFile(new File(StringTable
                        .getString(7686)
                        + fileName + untitledCounter++), 128);
                File file = newFile.getFile();
                // update content
                itemsByFile.put(file, newFile);
                documentManager.setDocument(newFile, xml);

                // Only the default document is marked modified; a document passed in as a string
                // starts unmodified.
                if (document == null)
                    documentManager.markModified(newFile);

                // The info field holds the document's language; export and translate later pass it
                // to IdentifierRenamer as the source language.
                if (language != null) {
                    newFile.setInfo(language);
                } else
                    newFile.setInfo(context.getLocale().getLanguage());

                setActiveItem(newFile);
            }
        } else {
            try {
                SwingUtilities.invokeLater(new DesktopApp(document, language));
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers every language the applet loader knows, each labelled by a fallback string under
     * NamedValue.defaultLabel plus the code, with the interface language preselected; cancelling
     * returns null and nothing is created.
     */
    public final void newFileOtherLanguage() {
        List langs = appletLoader.getLanguages();
        NamedValue[] data = new NamedValue[langs.size()];
        String lang = ((DefaultAppContext) context).getLocale().getLanguage();
        NamedValue current = new NamedValue(lang, utils
                        .getFallbackString(NamedValue.defaultLabel + lang));

        for (int i = 0; i < langs.size(); i++) {
            data[i] = new NamedValue((String) langs.get(i), utils
                    .getFallbackString(NamedValue.defaultLabel + langs.get(i)));
        }

        NamedValue selected = (NamedValue) JOptionPane.showInputDialog(
                getMainFrame(),
                utils.formatMessage(StringTable.getString(7628)) + StringTable.getString(3322),
                utils.formatMessage(StringTable.getString(7648)),
                JOptionPane.QUESTION_MESSAGE, null, data, current);

        if (selected != null){
            newFile(null, selected.getValue());
        }

    }

    /**
     * A missing resource is reported with its name, and parse or read errors are reported through
     * the reporter; every failing path ends by returning null.
     */
    private Document loadDefaultDocument() {
        try {
            String defaultDocument = StringTable.getString(6698);
            InputStream input = context
                    .getResourceStream(defaultDocument);
            if (input != null) {
                return utils.getXmlTools().parseSource(new InputSource(input));
            } else {
                utils.reportWithArg(
                        StringTable.getString(1171),
                        defaultDocument);
            }
        } catch (SAXException saxException) {
            utils.reportError(StringTable.getString(1147), saxException,
                    true);
        } catch (IOException ioException) {
            utils.reportError(StringTable.getString(1147), ioException,
                    true);
        }

        return null;
    }

    /**
     * Only parse errors are caught here; the string is parsed directly, with no resource lookup.
     */
    private Document loadDocument(String xml) {
        try {
            return utils.getXmlTools().parseString(xml);
        } catch (SAXException saxException) {
            utils.reportError(StringTable.getString(1147), saxException,
                    true);
        }

        return null;
    }

    /**
     * The examples folder is the base directory, then a table-named folder, then the interface
     * language code. listFiles returns null when the folder is missing, and then the active file
     * is preselected instead; otherwise the first listed entry is used, in whatever order the file
     * system returns.
     */
    public final void openExamples() {
        TypedFile activeFile = dockApplets.getActiveItem();

        File baseDir = context.getBaseDirectory();

        // examples folder for the current language
        File castDir = new File(baseDir.getAbsolutePath()+File.separatorChar
                + StringTable.getString(7619) + File.separatorChar + context.getLocale().getLanguage());

        File selected = null;

        File[] examples = castDir.listFiles();
        if (examples != null && examples.length > 0) {
            selected = examples[0];
        } else if (activeFile != null) {
            selected = activeFile.getFile();
        }

        IOFileFilter geogebraFilter = getFilter(StringTable.getString(2368));
        File file = MainMenuPanel.chooseFile(mainMenu, utils, StringTable
                .getString(7606), selected, geogebraFilter, StringTable
                .getString(6764), false);
        if (file != null) {
            open(file);
        }
    }


    public final void open() {
        open(true);
    }

    public final void importHtml() {
        open(false);
    }

    /**
     * Offers both filters and picks the dialog title and the initial filter from the flag, so Open
     * and Import HTML share one chooser.
     */
    public final void open(boolean geoGebraFile) {
        TypedFile activeFile = dockApplets.getActiveItem();

        File selected = null;
        if (activeFile != null) {
            selected = activeFile.getFile();
        }

        IOFileFilter geogebraFilter = getFilter(StringTable.getString(2368));
        IOFileFilter html = getFilter(new String[] {StringTable.getString(2960), StringTable.getString(7602)});

        IOFileFilter[] filters = new IOFileFilter[] { geogebraFilter, html };
        JComponent[] components = {};
        String[] labels = new String[] { StringTable.getString(6764),
                StringTable.getString(5007)};
        File file = MainMenuPanel.showFileChooser(mainMenu, utils,
                (geoGebraFile ? StringTable.getString(7606) : StringTable
                        .getString(1090)), selected, filters, labels, false,
                components, (geoGebraFile ? geogebraFilter : html));

        if (file != null) {
            open(file);
        }
    }

    /**
     * A missing file is reported. Names ending with either of two table suffixes, compared in
     * lower case, go to openHtmlFile. Other files open in a new window when this one already shows
     * a document; if queuing that window throws, the error is printed and the file opens here
     * instead.
     */
    public final void open(File file) {
        if (file != null) {
            if (!file.exists()) {
                utils.reportWithArg(StringTable.getString(2249), file);
            } else {
                String fileName = file.getName().toLowerCase();
                if (fileName.endsWith(StringTable.getString(3180)) || fileName.endsWith(StringTable.getString(3186))) {
                    openHtmlFile(file);
                } else {
                    if (documentManager.getCurrentFile() != null) {
                        try {
                            // open the file in another desktop
                            SwingUtilities.invokeLater(new DesktopApp(file));
                            return;
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The file's type is detected with the context's SAX parser before it is
                    // handed to open(TypedFile).
                    open(HtmlFileInfo.detectSafely(file, context
                            .getSaxParser(), false));
                }
            }
        }
    }

    /**
     * Opens the given item and makes it the active one.
     */
    public final void open(TypedFile item) {
        // Only types 128, 32, 16 and 256 are opened; any other type is reported with the file, the
        // same way as a missing file.
        if (item.getType() == 128 || item.getType() == 32 || item.getType() == 16 || item.getType() == 256) {
            setActiveItem(item);

            if (documentManager.getCurrentFile() != null) {
                // A file is added to the recent list only if activating it left the document
                // manager with a current file.
                addRecentFile(item.getFile());
            }
        } else {
            utils.reportWithArg(StringTable.getString(2249), item.getFile());
        }
    }

    /**
     * Closes the active item.
     */
    public final void close() {
        // Does nothing when no item is active.
        TypedFile item = dockApplets.getActiveItem();

        if (item == null) {
            return;
        }

        // The active item is read again after the prompt, since saving from the prompt can replace
        // it through saveAs.
        if (!restoreSession || confirmCloseItem(item)) {
            TypedFile activeItem = dockApplets.getActiveItem();
            dockApplets.removeItem(activeItem);
            documentManager.forget(activeItem);
            // Dropping the entry means the closed untitled file no longer counts as new.
            itemsByFile.remove(activeItem.getFile());

            setTitle();

            // When other windows remain, this one calls exit(), which saves the session and
            // disposes the frame, subject to its own prompt when restoreSession is set.
            if (desktops.size() > 1) {
                // close this desktop when others remain
                exit();
            }
        }
    }

    public final boolean save() {
        return save(dockApplets.getActiveItem());
    }

    // / Menu Actions

    public final void undo() {
        // command to perform the undo
        documentManager.getSession().runCommand(StringTable.getString(784));
    }

    public final void redo() {
        // command to perform the redo
        documentManager.getSession().runCommand(StringTable.getString(803));
    }

    public final void cut() {
        // command to perform the cut
        documentManager.getSession().runCommand(StringTable.getString(821));
    }

    public final void copy() {
        // command to perform the copy
        documentManager.getSession().runCommand(StringTable.getString(839));
    }

    public final void paste() {
        // command to perform the paste
        documentManager.getSession().runCommand(StringTable.getString(859));
    }

    public final void delete() {
    }

    public final void selectAll() {
    }

    /**
     * Both print actions only send named commands to the current session, so they need a current
     * document.
     */
    public final void printPreview() {
        documentManager.getSession().runCommand(StringTable.getString(711));
    }

    public final void print() {
        documentManager.getSession().runCommand(StringTable.getString(7453));
    }

    public final void manual() {
        // A new help window is created on each call.
        new HelpWindow().createWindow();
    }

    /**
     * The days remaining and the no-days-left flag come from a fresh ActivationManager; any error
     * is printed and no dialog appears.
     */
    public final void about() {
        try {
            ActivationManager manager = new ActivationManager(utils);
            int daysRemaining = manager.getDaysRemaining();

            JFrame frame = context.getFrame();
            AboutDialog dialog = new AboutDialog(frame, daysRemaining,
                    utils, manager.hasNoDaysLeft());
            com.braberex.util.swing.WindowUtils.center(dialog);
            dialog.display();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null counts as success. Untitled items go through saveAs and its file dialog. Others are
     * saved by the document manager, and the dock's item states are refreshed only when that save
     * succeeds.
     */
    public final boolean save(TypedFile item) {
        boolean success = true;

        if (item != null) {
            if (isNewFile(item)) {
                success = saveAs(item);
            } else if (documentManager.save(item)) {
                dockApplets.refreshStateItems();
            } else {
                success = false;
            }
        }

        return success;
    }

    /**
     * Reads an int array from the applet through a no-argument reflective call, saves, then passes
     * the same array back through a method taking that array type, so the applet gets the values
     * it had before the save. Errors are printed; if the restore call fails after a successful
     * save, the result is still true.
     */
    public final boolean saveAs() {
        boolean result = false;
        try {
            int[] sliderPositions = (int[]) ReflectiveInvoker.invokeNoArgs(dockApplets.getAppletPanel().getAppletWrapper()
                            .getApplet(),
                    StringTable.getString(2350));
            result = saveAs(dockApplets.getActiveItem());
            ReflectiveInvoker.invokeWithTypes(dockApplets.getAppletPanel().getAppletWrapper()
                    .getApplet(), StringTable
                    .getString(2359), new Class[] { sliderPositions.getClass() },
                    new Object[] { sliderPositions
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null counts as success and a cancelled dialog as failure. The chooser's last filter type is
     * applied to the active item, and an HTML item's URL is made relative to the chosen file.
     * flushChanges runs before saveAs, so pending edits reach the saved file.
     */
    public final boolean saveAs(TypedFile item) {
        if (item == null) {
            return true;
        }

        File file = saveDialog();

        if (file == null) {
            return false; // cancelled
        }

        int type = MainMenuPanel.getFilterType();
        dockApplets.getActiveItem().setType(type);

        if (item instanceof HtmlFileInfo) {
            ((HtmlFileInfo) item).setUrl(((HtmlFileInfo) item)
                    .relativeTo(file));
        }

        documentManager.flushChanges();
        TypedFile changed = documentManager.saveAs(item, file);

        if (changed != null) {
            // When the saved file differs, the new item replaces the old one in the dock and the
            // old one leaves itemsByFile, so it no longer counts as untitled.
            if (!changed.isSameFile(item)) {
                documentManager.setCurrentFile(null);
                dockApplets.replaceItem(item, changed);
                documentManager.forget(item);
                itemsByFile.remove(item.getFile());
                item.setSelected(false);
            }
            setActiveItem(changed);
            addRecentFile(changed.getFile());
        }

        return changed != null;
    }

    /**
     * Prompts for each untitled document first; if any prompt is cancelled nothing is saved.
     * Otherwise every modified document that already has a file is saved.
     */
    public final void saveAll() {
        if (confirmCloseAll()) {
            List modifiedItems = getModifiedItemsExceptNew();
            documentManager.save(modifiedItems);
            dockApplets.refreshStateItems();
        }
    }

    /**
     * The initial filter follows the active item's type: 128 or 16 selects the extension filter,
     * 32 the type-32 filter, anything else the extension filter. The suggested target is the
     * current file.
     */
    public final File saveDialog() {
        IOFileFilter geoGebraFilter = getFilter(StringTable.getString(2368));
        IOFileFilter html = getFilter(context, 32);

        IOFileFilter selected = null;

        if (((dockApplets.getActiveItem() != null && dockApplets.getActiveItem().getType() == 128) || dockApplets
                .getActiveItem().getType() == 16)) {
            selected = geoGebraFilter;
        } else if (dockApplets.getActiveItem() != null && dockApplets.getActiveItem().getType() == 32) {
            selected = html;
        } else
            selected  = geoGebraFilter;


        return saveDialog(mainMenu, utils, context, documentManager
                .getCurrentFile().getFile(), new IOFileFilter[] {
                geoGebraFilter, html },
                new String[] {StringTable.getString(6764), StringTable.getString(6789) }, selected);
    }

    /**
     * Shows a save dialog with the given parameters.
     *
     * @param parent
     *            Parent component
     * @param utils
     *            text utils
     * @param context
     *            application context
     * @param target
     *            recommended target file
     * @param filters
     *            list of file filters
     * @param labels
     *            descriptive labels to each filter
     * @param defaultFilter
     *            default filter selected
     * @return the file chosen by the user
     */
    public static final File saveDialog(Component parent,
                                        MessageReporter utils, AppContext context, File target,
                                        FileFilter[] filters, String[] labels, FileFilter defaultFilter) {
        // Declining the overwrite prompt, or closing it, returns null, the same result as
        // cancelling the chooser.
        File file = MainMenuPanel.showFileChooser(parent, utils,
                StringTable.getString(6719), target, filters, labels, false,
                new JComponent[] {}, defaultFilter);

        if (file == null) {
            return null;
        }

        if (file.exists()) {
            String text = utils.formatWithArg(StringTable
                    .getString(6728), file.getName());
            String title = utils.formatMessage(StringTable
                    .getString(6751));
            int selection = JOptionPane.showConfirmDialog(context
                    .getFrame(), text, title, JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);

            if (selection != JOptionPane.YES_OPTION) {
                return null;
            }
        }

        return file;
    }

    /**
     * Asks first and acts only on OK. Untitled items are refilled from the default document and
     * marked modified, since there is no file to reload; others are reverted by the document
     * manager.
     */
    public final void revert() {
        TypedFile activeItem = dockApplets.getActiveItem();

        if (activeItem == null) {
            return;
        }

        File file = activeItem.getFile();
        String text = utils.formatWithArg(StringTable.getString(6660), file
                .getName());
        String title = utils.formatMessage(StringTable.getString(6676));
        int selection = JOptionPane.showConfirmDialog(context.getFrame(), text,
                title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

        if (selection == JOptionPane.OK_OPTION) {
            if (isNewFile(activeItem)) {
                Document document = loadDefaultDocument();
                // update content;
                documentManager.setDocument(activeItem, document);
                documentManager.markModified(activeItem);
            } else {
                documentManager.revert(activeItem);
            }
        }
    }

    // / Inner support methods

    /**
     * Asks whether a modified item should be saved before closing it.
     *
     * @return true if closing is still allowed
     */
    private boolean confirmCloseItem(TypedFile item) {
        // Unmodified items pass without a prompt. Yes returns the save result, so cancelling the
        // save dialog that follows also stops the close.
        if (documentManager.isModified(item)) {
            String text = utils.formatWithArg(StringTable
                    .getString(6841), item.getFile().getName());
            String title = utils.formatMessage(StringTable
                    .getString(6676));

            int selection = JOptionPane.showConfirmDialog(mainMenu, text,
                    title, JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            if (selection == JOptionPane.YES_OPTION) {
                return save(item);
            } else if (selection == JOptionPane.NO_OPTION) {
                return true; // no save
            } else {
                return false; // cancel
            }
        }

        return true; // not modified
    }

    /**
     * Confirms close action on all modified files. The user will have the
     * possibility to save, not save (continue), or cancel. If continue is
     * choosed, the window may still be closed in the future by another filter,
     * for example a real exit.
     *
     * @return true if closing is still allowed
     */
    private boolean confirmCloseAll() {
        // Visits only untitled documents, in the map's key order. Each one is activated before its
        // prompt so the user sees it, and the loop stops at the first cancel.
        File[] files = (File[]) itemsByFile.keySet().toArray(
                new File[0]);

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            TypedFile item = (TypedFile) itemsByFile.get(file);

            setActiveItem(item);

            if (!confirmCloseItem(item)) {
                return false; // not ok, stop checking files
            }
        }

        return true; // ok, all files confirmed
    }

    /**
     * Confirms exit action, called from the top-level exit action. The user
     * will have the possibility to save, not save (continue), or cancel. If
     * continue is choosed, the window may still be closed in the future by
     * another filter, for example a real exit.
     *
     * @return true if exit is still allowed
     */
    private boolean confirmExit() {
        // After the untitled documents pass, the current document gets its own prompt if it has a
        // file and is modified.
        List modifiedFiles = getModifiedItemsExceptNew();
        itemListToFileList(modifiedFiles);

        if (confirmCloseAll()) {
            TypedFile item = documentManager.getCurrentFile();

            if (item != null && itemsByFile.get(item.getFile()) == null) {
                if (documentManager.isModified(item)) {
                    return confirmCloseItem(item);
                }
            }

            return true; // ok, nothing unsaved
        }

        return false; // not ok, stop checking files
    }

    /**
     * Equal files are removed first, so a file appears once and moves to the front; adding B to A,
     * B, C gives B, A, C. The list is then cut to 9 entries.
     */
    private void addRecentFile(File file) {
        if (file != null) {
            recentFiles.remove(file);
            recentFiles.add(0, file);
        }

        while (recentFiles.size() > 9) {
            recentFiles.remove(recentFiles.size() - 1);
        }
    }

    /**
     * The four checks are independent if statements, so every matching branch runs for an event
     * name; the name is compared with equals and must not be null.
     */
    public final void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();

        if (name.equals(StringTable.getString(6642))
                || name.equals(StringTable
                .getString(1882))) {
            setTitle();
        }

        if (name.equals(StringTable.getString(1689))) {
            dockApplets.syncrhonizePlottersAfterXMLChanged();
        }

        if (name.equals(StringTable.getString(6655))) {
            this.manual();
        }

        if (name.equals(StringTable.getString(665))) {
            this.save();
        }
    }

    /**
     * Enables the listed actions unconditionally; the next menuSelected resets them from the
     * session state.
     */
    public final void enableEditMenu() {
        menus.undoAction.setEnabled(true);
        menus.redoAction.setEnabled(true);
        menus.copyAction.setEnabled(true);
        menus.cutAction.setEnabled(true);
        menus.deleteAction.setEnabled(true);
        menus.closeAction.setEnabled(true);
        menus.exportAction.setEnabled(true);
    }


    /**
     * Runs each time a listened menu opens. The recent-file entries are rebuilt, and edit actions
     * follow the session's undo, redo and selection state, or are all disabled when no document is
     * current.
     */
    public final void menuSelected(MenuEvent e) {
        TypedFile item = documentManager.getCurrentFile();

        mainMenu.setRecentFiles(recentFiles, menus.openAction);
        if (item != null) {
            menus.undoAction.setEnabled(documentManager.getSession().canUndo());
            menus.redoAction.setEnabled(documentManager.getSession().canRedo());
            menus.copyAction.setEnabled(documentManager.getSession().getHasSelection());
            menus.cutAction.setEnabled(documentManager.getSession().getHasSelection());
            menus.deleteAction.setEnabled(documentManager.getSession().getHasSelection());
            menus.printAction.setEnabled(true);
        } else {
            menus.undoAction.setEnabled(false);
            menus.redoAction.setEnabled(false);
            menus.copyAction.setEnabled(false);
            menus.cutAction.setEnabled(false);
            menus.deleteAction.setEnabled(false);
            menus.printAction.setEnabled(false);
        }

        menus.closeAction.setEnabled(dockApplets.getOpenItemsCount() > 0);
        boolean modified = false;
        if(item != null)
            modified = documentManager.isModified(item);
        // Export is enabled only for a modified current document; save, HTML export, fit, help and
        // insert only need a current document.
        menus.exportAction.setEnabled(modified);
        menus.saveAction.setEnabled(item != null);
        menus.exportHtmlAction.setEnabled(item != null);
        menus.fitAction.setEnabled(item != null);
        menus.helpAction.setEnabled(item != null);
        menus.insertAction.setEnabled(item != null);
    }

    public final void menuDeselected(MenuEvent e) {
    }

    public final void menuCanceled(MenuEvent e) {
    }

    /**
     * Keeps the manager's order and drops untitled items, which would need a file dialog to save.
     */
    public final List getModifiedItemsExceptNew() {
        Iterator iterator = documentManager.getModifiedFiles().iterator();
        List result = new Vector();

        while (iterator.hasNext()) {
            TypedFile item = (TypedFile) iterator.next();

            if (!isNewFile(item)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Returns a new list of the items' files in the same order; the given list is not changed.
     */
    public final List itemListToFileList(List items) {
        Iterator iterator = items.iterator();
        Vector files = new Vector();

        while (iterator.hasNext()) {
            TypedFile item = (TypedFile) iterator.next();
            files.add(item.getFile());
        }

        return files;
    }

    /**
     * Starts from the resource title and appends a separator and the current file's canonical
     * path. When a table marker occurs in the path, only the text from the marker's index plus 6
     * is kept, so a marker at index 10 keeps the path from index 16 onward. If the canonical path
     * fails, the error is printed and the title is left as it was.
     */
    public final void setTitle() {
        try {
            ResourceBundle data = context.getFallbackResources();
            String title = data.getString(StringTable
                    .getString(6576));
            TypedFile item = documentManager.getCurrentFile();

            if (item != null) {
                String path = item.getFile().getCanonicalPath();

                int index = path.indexOf(StringTable.getString(5145));

                if (index >= 0) {
                    path = path.substring(index + 6);
                }

                title += StringTable.getString(3623) + path;
            }

            context.getFrame().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses type 128, the type newFile gives untitled documents.
     */
    public static final IOFileFilter getFilter(AppContext context) {
        return getFilter(context, 128);
    }

    /**
     * Files are matched by type through the context's SAX parser; directories are always accepted
     * so the chooser can browse into them.
     */
    public static final IOFileFilter getFilter(AppContext context, int type) {
        FileTypeFilter filter = new FileTypeFilter(context.getSaxParser(), type);

        // include directories and navigate filesystem
        return FileFilterUtils.orFileFilter(DirectoryFileFilter.INSTANCE,
                filter);
    }

    /**
     * Matches a single named extension and, like the other overloads, also accepts directories.
     */
    public static final IOFileFilter getFilter(String filterName) {
        ExtensionFilter filter = new ExtensionFilter(filterName);

        // include directories and navigate filesystem
        return FileFilterUtils.orFileFilter(DirectoryFileFilter.INSTANCE,
                filter);
    }

    /**
     * Every given extension is added to one filter; an empty array adds none, so only directories
     * are accepted unless ExtensionFilter accepts other files on its own.
     */
    public static final IOFileFilter getFilter(String[] extensions) {
        ExtensionFilter filter = new ExtensionFilter();

        for (int i = 0; i < extensions.length; i++) {
            filter.addExtension(extensions[i]);
        }

        // include directories and navigate filesystem
        return FileFilterUtils.orFileFilter(DirectoryFileFilter.INSTANCE,
                filter);
    }

    /**
     * Builds a controller only to take its context; the preferences and reporter of that instance
     * are not kept. The applet directory, static reporter and static loader are then derived from
     * that context.
     */
    public static final void initStatic(Locale locale) {
        try {
            staticContext = new BraberexDesktopController().context;

            appletDir = new File(staticContext.getBaseDirectory(), StringTable.getString(1676));

            staticUtils = new MessageReporter(new Object(), staticContext);

            staticAppletLoader = new LocalizedClassLoader(staticContext);
            staticAppletLoader.scanDirectory(appletDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final LocalizedClassLoader getAppletLoader() {
        return appletLoader;
    }

    /**
     * The chosen language is stored only when the dialog is confirmed. On an error the dialog is
     * hidden and disposed before the exception is rethrown.
     */
    public final void showPreferences() throws Exception {
        LanguageDialog languageDialog = new LanguageDialog(this);
        try {
            languageDialog.initialize();
            com.braberex.util.swing.WindowUtils.center(languageDialog);

            languageDialog.setVisible(true);

            if (languageDialog.isConfirmed()) {
                preferences.setLanguage(languageDialog
                        .getSelectedLanguage());
            }
            languageDialog.dispose();
        } catch (Exception e) {
            languageDialog.setVisible(false);
            languageDialog.dispose();
            throw e;
        }
    }

    /**
     * Puts the frame in the default screen's full-screen window, prints the current mode, then
     * asks for 1280 by 1024 at 32 bits with an unknown refresh rate (0). Any exception, such as an
     * unsupported mode change, is printed.
     */
    public final void fullScreen() throws Exception {
        GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice();

        try {
            gd.setFullScreenWindow(context.getFrame());

            DisplayMode dm = gd.getDisplayMode();
            System.out.println(dm);
            DisplayMode displayMode = new DisplayMode(1280, 1024, 32, 0);
            gd.setDisplayMode(displayMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onStart is false, so the activation dialog is always shown and the process is never exited
     * from here.
     */
    public final void newKeyProduct() {
        showKeyProduct(false);
    }

    /**
     * The dialog is shown when licensed, when not at startup, when not activated, or when the
     * expiry is negative; otherwise nothing appears. The frame is made visible first so the dialog
     * has a visible owner.
     */
    public final void showKeyProduct(boolean onStart) {

        ActivationManager manager = new ActivationManager(utils);

        if (manager.isLicensed() || !onStart || !manager.isActivated()
                || manager.getExpiry() < 0) {
            context.getFrame().setVisible(true);
            ActivationDialog dialog = new ActivationDialog(context
                    .getFrame(), manager, onStart);
            dialog.setMessage(manager.takePendingMessage());
            dialog.showStatus();

            com.braberex.util.swing.WindowUtils.center(dialog);

            // At startup an activated product with expiry -2 uses showDialog; every other case
            // uses setVisible.
            if (manager.isActivated() && manager.getExpiry() == -2
                    && onStart) {
                dialog.showDialog();
            } else {
                dialog.setVisible(true);
            }

            // Only at startup does a closed manager end the process; the license is saved only
            // when the dialog reports it is done.
            if (onStart && manager.isClosed()) {
                manager.exit();
            }

            if (dialog.isDone()) {
                manager.saveLicense();
            }

            dialog.dispose();
        }
    }

    /**
     * Returns the total number of desktops open.
     */
    public static final int countDesktops() {
        // Counts windows that finished initialize() and have not exited.
        return desktops.size();
    }

    /**
     * A stored language wins. Without one, the startup call asks through the compact language
     * dialog, and other calls use the JVM default. The locale is set on both this window's context
     * and the static context; a null choice leaves both unchanged.
     */
    public final void showLanguage(boolean fromPreferences) {
        try {
            String language = preferences.getValue(StringTable
                    .getString(4229));

            if (language == null) {
                if (fromPreferences) {
                    LanguageDialog languageDialog = new LanguageDialog(this);
                    languageDialog.showCompact();
                    com.braberex.util.swing.WindowUtils.center(languageDialog);
                    languageDialog.setVisible(true);
                    language = languageDialog.getSelectedLanguage();
                } else {
                    language = Locale.getDefault().getLanguage();
                }
            }

            if (language != null) {
                ((DefaultAppContext) context).setLocale(new Locale(language));
                ((DefaultAppContext) staticContext).setLocale(new Locale(language));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built for the current document and centred on the main frame; any failure is
     * printed and also reported to the user.
     */
    public final void export() {

        try {
            ExportHTMLDialog exportHtmlBox = new ExportHTMLDialog(
                    getMainFrame(), documentManager.getCurrentFile(), utils);
            com.braberex.util.swing.WindowUtils.centerOn(getMainFrame(), exportHtmlBox);
            exportDialogSuccess(exportHtmlBox);
        } catch (Exception e) {
            e.printStackTrace();
            utils.reportError(StringTable.getString(1147), e,
                    true);
        }
    }

    /**
     * Before showing the dialog, the static flags are copied in; after a non-cancelled run they
     * are copied back, so the next export starts with the same choices. When the user chose no
     * language and the last language differs from the document's, a Yes answer translates the
     * session text into it before export. Each retry path calls this method again, which shows the
     * dialog again and disposes it at its end, and the outer call then returns.
     */
    public final void exportDialogSuccess(ExportHTMLDialog exportHtmlBox)
            throws IOException, Exception {


        exportHtmlBox.setOpenHtmlBrowser(openHtmlBrowser);
        exportHtmlBox.setWithoutLangSupport(withoutLangSupport);
        exportHtmlBox.setVisible(true);
        if (!exportHtmlBox.isCancel()) {
            openHtmlBrowser = exportHtmlBox.getOpenHtmlBrowser();
            withoutLangSupport = exportHtmlBox.getWithoutLangSupport();
            String xml = documentManager.getSession().getText();

            if (!exportHtmlBox.isLangSelected()
                    && exportHtmlBox.getLastLang() != null
                    && !exportHtmlBox.getLastLang().equals(
                    documentManager.getCurrentFile().getInfo())) {
                int answer = JOptionPane.showConfirmDialog(getMainFrame(),
                        utils
                                .formatWithArg(StringTable.getString(3506),
                                        utils.getFallbackString(NamedValue.defaultLabel
                                                + exportHtmlBox.getLastLang()))
                        , utils.formatMessage(StringTable.getString(3524)), JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    xml = new IdentifierRenamer(documentManager.getSession()
                            .getText(), documentManager.getCurrentFile()
                            .getInfo(), context).translateWith(exportHtmlBox
                            .getLastLang());
                }
            }
            HtmlFileInfo item = exportHtmlBox.getItemDescriptor();

            AppletHtmlFile htmlFile = new AppletHtmlFile(item.resolvePath());
            File outputFile = new File(item.resolvePath());
            Vector applets = htmlFile.getApplets();

            // A target whose parent folder is missing, or that is itself a folder, is rejected,
            // and the dialog is shown again.
            if (!outputFile.getParentFile().exists() || outputFile.isDirectory()) {
                JOptionPane.showMessageDialog(getMainFrame(), utils.formatWithArg(StringTable.getString(3537), outputFile.getAbsolutePath())
                        ,utils.formatMessage(StringTable.getString(3524)), JOptionPane.ERROR_MESSAGE);
                exportDialogSuccess(exportHtmlBox);
                return;
            }
            else if (!outputFile.exists() || applets.size() == 0) {
                String message;
                if (outputFile.exists()) {
                    message = utils.formatWithArg(StringTable.
                                        getString(3560), item.resolvePath());
                } else {
                    message = utils.formatMessage(StringTable.getString(3581));
                }

                if (JOptionPane.showConfirmDialog(getMainFrame(), message,
                        utils.formatMessage(StringTable.getString(3524)),
                        JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    exportDialogSuccess(exportHtmlBox);
                    return;
                } else {
                    item.setAppletIndex(0);
                    htmlFile.createHtml(item, xml);
                }
            }
            else {
                // An existing page with one applet gets an overwrite prompt, and the XML goes into
                // applet 0.
                if (applets.size() == 1) {
                    if (JOptionPane.showConfirmDialog(getMainFrame(),
                            utils.formatWithArg(StringTable.getString(3600),
                            item.resolvePath()), utils.formatMessage(StringTable.getString(3524)),
                            JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                        exportDialogSuccess(exportHtmlBox);
                        return;
                    } else {
                        item.setAppletIndex(0);
                    }
                } else {
                    String[] options = new String[applets.size()];
                    String defaultChoice = "";
                    for (int i = 0; i < applets.size(); i++) {
                        AppletTagWrapper temp = (AppletTagWrapper) applets.get(i);
                        if (temp.getSrc() != null) {
                            // Labels are numbered from 1 while the stored index is zero-based. The
                            // entry whose index equals the item's current applet index becomes the
                            // preselected choice.
                            options[i] = (i + 1) + StringTable.getString(3623) + temp.getSrc();
                        }
                        else {
                            options[i] = (i + 1) + StringTable.getString(3623);
                        }
                        if (i == item.getAppletIndex()) {
                            defaultChoice = options[i];
                        }
                    }
                    String choice = (String) JOptionPane.showInputDialog(getMainFrame(),
                            utils.formatWithArg(StringTable.getString(3627),
                            item.resolvePath()), utils.formatMessage(StringTable.getString(3524)),
                            JOptionPane.QUESTION_MESSAGE, null, options, defaultChoice);
                    if (choice == null) {
                        exportDialogSuccess(exportHtmlBox);
                        return;
                    } else {
                        // indexOf finds the chosen label's position; labels are unique because
                        // each starts with its own number, so position 1 maps back to applet index
                        // 1.
                        item.setAppletIndex(Arrays.asList(options).indexOf(choice));
                    }
                }
                htmlFile.writeApplet(item, xml);
            }

            // For an untitled document the exported page becomes its location, stored as the
            // output file's canonical path.
            if (isNewFile(item)) { // the resulting item is the html
                item.setUrl(outputFile.getCanonicalPath());
            }

            // The browser is launched on its own thread, so the event thread is not held while it
            // starts.
            if (exportHtmlBox.getOpenHtmlBrowser()) {
                // launch the browser on its own thread
                BrowserLauncher browserLauncher = new BrowserLauncher(null);
                BrowserLauncherRunner runner = new BrowserLauncherRunner(
                        browserLauncher, new File(item.resolvePath()).toURI()
                                .toString(), null);
                new Thread(runner).start();
            }

            // save the file info (html file for export)
            documentManager.setCurrentRaw(item);
            documentManager.flushChanges();
        }

        // Disposed after a cancel as well as after a finished export.
        exportHtmlBox.dispose();
    }

    /**
     * Offers the same language list as newFileOtherLanguage, then translates the session text from
     * the current file's language to the chosen one. The current file is read here, so newFile
     * sees an open document and opens the translation in a new window; errors are printed.
     */
    public final void translate() {

        List langs = appletLoader.getLanguages();
        NamedValue[] data = new NamedValue[langs.size()];
        String lang = ((DefaultAppContext) context).getLocale().getLanguage();
        NamedValue current = new NamedValue(lang, utils
                .getFallbackString(NamedValue.defaultLabel + lang));
        for (int i = 0; i < langs.size(); i++) {
            data[i] = new NamedValue((String) langs.get(i), utils
                    .getFallbackString(NamedValue.defaultLabel + langs.get(i)));
        }
        NamedValue selected = (NamedValue) JOptionPane.showInputDialog(
                getMainFrame(),
                utils.formatMessage(StringTable.getString(3308)) +
                        StringTable.getString(3322), utils.formatMessage(StringTable
                        .getString(3325)), JOptionPane.QUESTION_MESSAGE,
                null, data, current);

        if (selected != null) {
            IdentifierRenamer renamer = new IdentifierRenamer(documentManager
                    .getSession().getText(), documentManager.getCurrentFile().getInfo(),
                    context);
            try {
                newFile(renamer.translateWith(selected.getValue()), selected
                        .getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only for files recorded in itemsByFile, that is, documents never saved to a chosen
     * file.
     */
    public final boolean isNewFile(TypedFile item) {
        return itemsByFile.containsKey(item.getFile());
    }

    /**
     * An item with its selected flag set is recorded as untitled, and the flag is cleared so this
     * happens only once per item.
     */
    public final void setActiveItem(TypedFile item) {
        dockApplets.setActiveItem(item);
        if (item.isSelected()) {
            itemsByFile.put(item.getFile(), item);
            item.setSelected(false);
        }
    }

    /**
     * Zero applets opens nothing, and one applet opens in a new window. With several, the user
     * picks one applet or keeps all of them. Each applet opens in its own window, which takes a
     * copy of the item with its applet index set to that applet's.
     */
    private boolean openHtmlFile(File file) {
        HtmlFileInfo item = new HtmlFileInfo(file);

        AppletHtmlFile htmlFile;
        try {
            htmlFile = new AppletHtmlFile(file.getAbsolutePath());
            Vector applets = htmlFile.getApplets();

            // Both early returns report false, and only the several-applet path returns true.
            if (applets.size() == 0) {
                return false;
            }
            else if (applets.size() == 1) {
                openNewSession(item, 0);
                return false;
            }

            // Labels are numbered from 1 with the applet's source when it has one, matching the
            // labels the export chooser builds.
            Vector choices = new Vector();
            AppletTagWrapper wrap;
            for (int i = 0; i < applets.size(); i++) {
                wrap = (AppletTagWrapper) applets.get(i);
                if (wrap.getSrc() != null) {
                    choices.addElement(String.valueOf(i + 1)
                            + StringTable.getString(3623) + wrap.getSrc());
                }
                else {
                    choices.addElement(String.valueOf(i + 1)
                            +StringTable.getString(3623));
                }
            }

            ChoiceDialog selectApplet = new ChoiceDialog(context.getFrame(), choices, utils);
            com.braberex.util.swing.WindowUtils.centerOn(context.getFrame(), selectApplet);
            selectApplet.setVisible(true);
            if (selectApplet.isCancelled()) {
                selectApplet.dispose();
                return false;
            }

            // Keep opens the range from 0 up to the applet count, otherwise just the chosen one:
            // with 3 applets, keep opens 0, 1 and 2, while choosing index 1 opens only 1. A
            // failing window is printed and the loop goes on.
            int min = 0;
            int max = 0;
            if (selectApplet.isKeepSelected()) {
                min = 0;
                max = applets.size();
            }
            else {
                min = selectApplet.getChoiceIndex();
                max = min+1;
            }

            for (int i = min; i < max; i++) {
                try {
                    openNewSession(item, i);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            selectApplet.dispose();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            utils.reportError(StringTable.getString(1147), e, true);
            return false;
        }
    }

    /**
     * Each window gets its own copy, so setting the applet index does not change the shared item;
     * the window is queued on the event thread.
     */
    public final void openNewSession(HtmlFileInfo item, int i)
            throws Exception {
        HtmlFileInfo copy = new HtmlFileInfo(item);
        copy.setAppletIndex(i);
        SwingUtilities.invokeLater(new DesktopApp(copy));
    }

    /**
     * Cached by the first initContext call and reused by every later context.
     */
    static Class bundleClass;

    /**
     * A missing class becomes a NoClassDefFoundError with the original cause, and the outer catch
     * passes any Throwable on through rethrow, so no checked exception is declared.
     */
    private static final Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException ex) {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
            }
        } catch(Throwable ex) {
        	throw rethrow(ex);
        }
    }
    
    /**
     * The unchecked cast lets the caller's inferred type be RuntimeException, so the original
     * throwable is thrown unchanged without being declared; the method never returns, and its
     * return type only lets callers write throw rethrow(ex).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
      // rethrow as T
      throw (T)e;
    }    
}
