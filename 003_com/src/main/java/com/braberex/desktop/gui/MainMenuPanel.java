package com.braberex.desktop.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import org.apache.commons.io.filefilter.OrFileFilter;

import app.docking.ExtensionFilter;
import app.strings.StringTable;
import com.braberex.desktop.common.gui.AppContext;
import com.braberex.desktop.common.gui.FileChooserFactory;
import com.braberex.desktop.common.gui.LocalizedClassLoader;
import com.braberex.desktop.common.gui.MessageReporter;
import com.braberex.util.StringUtils;
import com.braberex.util.swing.FileFilterAdapter;
import settings.FileTypeFilter;

/**
 * MainMenuPanel is JPanel that holds all the menus.
 *
 */
public class MainMenuPanel extends JPanel {
    /**
     * The last directory or file chosen whilst opening or saving a file.
     */
    private static File lastDirectory = getDefaultDirectory().getAbsoluteFile();

    /**
     * The last filter we used whilst opening or saving a file.
     */
    private static int fileTypeMask = 128;

    /**
     * The wrapper to the tools interface.
     */
    private AppContext context;

    /**
     * The menu bar.
     */
    private JMenuBar menuBar;

    /**
     * The File menu.
     */
    public JMenu fileMenu;

    /**
     * The recently used files sub menu.
     */
    private JMenu recentFilesMenu;

    /**
     * The View menu.
     */
    public JMenu viewMenu;

    /**
     * The Tools menu.
     */
    public JMenu toolsMenu;

    /**
     * The handler for all the menu actions.
     */
    public MenuActions actions;

    /**
     * The MessageReporter instance.
     */
    private MessageReporter reporter;

    /**
     * The docked applets panel.
     */
    private DockApplets dockApplets;

    /**
     * The applet class loader.
     */
    private LocalizedClassLoader loader;

    /**
     * The Edit menu.
     */
    public JMenu editMenu;

    /**
     * Creates the main menu.
     */
    public MainMenuPanel(BraberexDesktopController controller) {
        // Heavyweight popups are forced for every popup menu in the application, not just this
        // panel.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);

        //set the toolkit
        this.context = controller.context;

        //the message reporter
        this.reporter = new MessageReporter(this, context);

        //setup layout
        this.setLayout(new BorderLayout());

        //assign the reference
        this.dockApplets = controller.dockApplets;

        //get the customized class loader
        this.loader = controller.getAppletLoader();

        //add the docked applets
        add(controller.dockApplets, StringTable.getString(1198));
    }

    /**
     * Ask for a file using a JFileChooser. Opens a file chooser pane to allow the user to graphically
     * select a file; returns a File object if a file has been selected, or null if the user selects cancel.
     *
     * @param parent           The parent frame.
     * @param reporter         The caller's message reporter for error reporting.
     * @param description      The message key of the approve button text.
     * @param currentFile      The currently open file.
     * @return The selected file or null if the user cancels.
     */
    public static final File chooseFile(Component parent, MessageReporter reporter, String description,
                                        File currentFile, FileFilter filter, String approveLabel, boolean getFiles) {
        // An empty accessory array still installs an empty accessory panel, since only null skips
        // it.
        return chooseFileWithAccessories(parent, reporter, description, currentFile, filter, approveLabel, getFiles,
                new JComponent[0]);
    }

    public static final File chooseFileWithAccessories(Component parent, MessageReporter reporter,
                                                       String description, File currentFile, FileFilter filter, String approveLabel, boolean getFiles,
                                                       JComponent[] accessories) {
        return showFileChooser(parent, reporter, description, currentFile, new FileFilter[]{filter},
                new String[]{approveLabel}, getFiles, accessories, filter);
    }

    public static final File showFileChooser(Component parent, MessageReporter reporter, String description,
                                             File currentFile, FileFilter[] filters, String[] approveLabels, boolean getFiles, JComponent[] accessories,
                                             FileFilter filter) {

        // A current file whose path contains the excluded text is ignored, and the shared last
        // directory is used instead.
        File startDirectory;

        //in the last directory
        if (currentFile != null
                && !StringUtils.contains(currentFile.getAbsolutePath(), StringTable.getString(5145))) {
            startDirectory = currentFile.getParentFile();
        } else {
            startDirectory = lastDirectory;

            if (!startDirectory.isDirectory()) {
                // A non-directory last location, such as a file, gives way to its folder.
                startDirectory = startDirectory.getParentFile();
            }
        }

        //ask the factory for an instannce of a file chooser.
        JFileChooser fc = FileChooserFactory.createFileChooser(startDirectory);
        fc.setLocale(BraberexDesktopController.staticContext.getLocale());

        // This also changes the default locale for every chooser created later.
        JFileChooser.setDefaultLocale(BraberexDesktopController.staticContext.getLocale());

        if (accessories != null) {
            fc.setAccessory(createAccessoryPanel(accessories));
        }

        String approveText = reporter.formatMessage(description);
        FileFilterAdapter defaultFilter = null;

        //get all filters and set them
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                // Filters beyond the number of approve labels are silently skipped; the labels
                // array is overwritten in place with formatted text.
                if (i < approveLabels.length) {
                    approveLabels[i] = reporter.formatMessage(approveLabels[i]);
                    FileFilterAdapter fa = new FileFilterAdapter(filters[i],
                            approveLabels[i]);
                    fc.addChoosableFileFilter(fa);

                    // The initially selected filter is the one equal to filter; with no match the
                    // chooser keeps its own default.
                    if (filters[i].equals(filter)) {
                        defaultFilter = fa;
                    }
                }
            }

            //check if the default filter is aloated
            if (defaultFilter != null) {
                fc.setFileFilter(defaultFilter);
            }
        }
        //both choice options
        if (!getFiles) {
            // getFiles true means directory selection, despite the name.
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        } else {
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }

        //give a clever suggestion for a file name
        if (currentFile != null) {
            // The suggested name joins the start directory, a separator text from the table and
            // the current file's name.
            fc.setSelectedFile(new File(startDirectory.getAbsolutePath() + StringTable.getString(2059) + currentFile.getName()));
        }

        ExtensionFilter extensionFilter = null;
        FileTypeFilter typeFilter = null;
        //display the dialog
        int result = fc.showDialog(parent, approveText);

        //check the returned value
        if (result == JFileChooser.APPROVE_OPTION) {
            if (fc.getFileFilter() != null) {
                javax.swing.filechooser.FileFilter selectedFilter = fc.getFileFilter();
                // The selected file is stored as the shared last location before any extension is
                // appended, and is what callers receive.
                lastDirectory = fc.getSelectedFile();

                if (selectedFilter instanceof FileFilterAdapter) {
                    if (((FileFilterAdapter) fc.getFileFilter()).getFilter() instanceof OrFileFilter) {
                        OrFileFilter orFilter = (OrFileFilter) ((FileFilterAdapter) fc
                                .getFileFilter()).getFilter();
                        List ff = orFilter.getFileFilters();

                        //search for extension and type filters and use them if necessary.
                        for (int i = 0; i < ff.size(); i++) {
                            FileFilter f = (FileFilter) orFilter
                                    .getFileFilters().get(i);
                            if (f instanceof FileTypeFilter) {
                                typeFilter = (FileTypeFilter) f;
                            } else {
                                if (f instanceof ExtensionFilter) {
                                    extensionFilter = (ExtensionFilter) f;
                                }
                            }
                        }

                        // An extension is appended only when the name lacks the marker text, so an
                        // already suffixed name is not suffixed twice.
                        if (lastDirectory != null && extensionFilter != null
                                && !StringUtils.contains(lastDirectory.getName(),
                                StringTable.getString(3200))) {
                            lastDirectory = new File(lastDirectory
                                    .getAbsolutePath()
                                    + StringTable.getString(3193));
                        }

                        if (lastDirectory != null && typeFilter != null) {
                            // Only masks 128 and 32 update the static mask; any other mask leaves
                            // the previous value in place.
                            if (typeFilter.getAcceptMask() == 128) {
                                fileTypeMask = 128;
                                if (!StringUtils
                                        .contains(lastDirectory.getName(),
                                                StringTable
                                                        .getString(3200))) {
                                    lastDirectory = new File(lastDirectory
                                            .getAbsolutePath()
                                            + StringTable.getString(3193));
                                }
                            } else if (typeFilter.getAcceptMask() == 32) {
                                fileTypeMask = 32;

                                if (!StringUtils
                                        .contains(lastDirectory.getName(),
                                                StringTable
                                                        .getString(3200))) {
                                    lastDirectory = new File(lastDirectory
                                            .getAbsolutePath()
                                            + StringTable.getString(3465));
                                }
                            }
                        }
                    } else {
                        if (((FileFilterAdapter) fc.getFileFilter())
                                .getFilter() instanceof ExtensionFilter) {
                            ExtensionFilter ef = (ExtensionFilter) ((FileFilterAdapter) fc
                                    .getFileFilter()).getFilter();

                            // Here the marker plus the filter's first extension is appended unless
                            // the name already contains exactly that suffix.
                            if (lastDirectory != null && ef != null
                                    && !StringUtils.contains(
                                    lastDirectory.getName(),
                                    StringTable.getString(3200)
                                            + ef.getFirstExtension())) {
                                lastDirectory = new File(lastDirectory
                                        .getAbsolutePath()
                                        + StringTable.getString(3200)
                                        + ef.getFirstExtension());
                            }
                        }
                    }
                }

                //return the lastDirectory
                return lastDirectory;
            } else {
                // Without a filter, the selection is returned but the shared last location is not
                // updated.
                return fc.getSelectedFile();
            }
        }

        //or null when canceling
        return null;
    }

    /**
     * Create a panel that holds all specified components.
     *
     * @param accessories The accessories.
     * @return The accessory panel.
     */
    private static JComponent createAccessoryPanel(JComponent[] accessories) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

        for (int i = 0; i < accessories.length; i++) {
            panel.add(accessories[i]);
        }

        return panel;
    }

    /**
     * Creates the menu bar if necessary and returns it.
     *
     * @param actions The menu actions.
     * @return The menu bar.
     */
    public final JMenuBar createMenuBar(MenuActions actions) {
        //         Keep the reference to the actions
        this.actions = actions;

        //Return if already created.
        if (menuBar != null)
            return menuBar;

        // A missing or non-"true" resource value disables the optional items, leaving a reduced
        // menu set.
        final boolean enable = Boolean.valueOf(context
                .getFallbackResources().getString(
                        StringTable.getString(298))).booleanValue();

        menuBar = new JMenuBar();

        // Each menu takes its title and behaviour from one action, so that action is not added
        // again as an item.
        fileMenu = new JMenu(actions.aboutAction);

        if (enable) {
            fileMenu.add(actions.newAction);
            fileMenu.add(actions.openRecentAction);
        }

        fileMenu.add(actions.openAction);
        fileMenu.add(actions.saveAsAction);

        recentFilesMenu = new JMenu(reporter
                .formatMessage(StringTable.getString(321)));
        fileMenu.add(recentFilesMenu);
        fileMenu.addSeparator();
        fileMenu.add(actions.closeAction);

        if (enable) {
            fileMenu.addSeparator();

            fileMenu.add(actions.saveAction);
            fileMenu.add(actions.exportHtmlAction);
            fileMenu.add(actions.exportAction);
            fileMenu.addSeparator();

            fileMenu.add(actions.resetAction);
            fileMenu.add(actions.fitAction);
            fileMenu.addSeparator();

            fileMenu.add(actions.insertAction);
            fileMenu.add(actions.helpAction);
        }

        fileMenu.addSeparator();
        fileMenu.add(actions.quitAction);

        menuBar.add(fileMenu);

        if (enable) {
            editMenu = new JMenu(actions.selectAllAction);
            editMenu.add(actions.undoAction);
            editMenu.add(actions.redoAction);
            editMenu.addSeparator();

            editMenu.add(actions.cutAction);
            editMenu.add(actions.copyAction);
            editMenu.add(actions.pasteAction);

            menuBar.add(editMenu);

            viewMenu = new JMenu(actions.zoomInAction);

            viewMenu.add(actions.zoomOutAction);
            viewMenu.addSeparator();

            viewMenu.add(actions.fontAction);

            menuBar.add(viewMenu);
        }
        //creates the main toolsMenu

        toolsMenu = new JMenu(actions.findAction);

        if (enable) {
            toolsMenu.add(actions.replaceAction);
            toolsMenu.addSeparator();
        }
        toolsMenu.add(actions.previewAction);

        toolsMenu.addSeparator();
        toolsMenu.add(actions.settingsAction);

        menuBar.add(toolsMenu);

        //create all the mnemonics
        assignMnemonics(menuBar);

        return menuBar;
    }

    /**
     * Set the recently used files in the File menu.
     *
     * @param recentFiles    The file names.
     * @param actionListener The action listener.
     */
    public final void setRecentFiles(Vector recentFiles,
                                     ActionListener actionListener) {
        // clear old files from menu
        while (recentFilesMenu.getItemCount() > 0) {
            JMenuItem item = recentFilesMenu
                    .getItem(recentFilesMenu.getItemCount() - 1);
            item.removeActionListener(actionListener);
            recentFilesMenu.remove(item);
        }

        // add new files to menu
        for (int i = 0; i < recentFiles.size(); i++) {
            String path = recentFiles.get(i).toString();

            // Labels are numbered from 1 in list order, e.g. the third path gets prefix "3".
            JMenuItem item = new JMenuItem((i + 1) + StringTable.getString(2129) + path);
            // The action command carries the path after a fixed prefix so the shared listener can
            // tell items apart.
            item.setActionCommand(StringTable.getString(1192) + path);
            item.addActionListener(actionListener);
            recentFilesMenu.add(item);
        }

        assignMnemonics(recentFilesMenu);
    }

    /**
     * Assign mnemonics to a menu and all of its child menus.
     *
     * @param menu The menu to process.
     */
    private static void assignMnemonics(MenuElement menu) {
        MenuElement[] sub = menu.getSubElements();
        // Used letters are tracked per menu level, so a submenu may reuse a letter taken by its
        // parent.
        String usedLetters = "";

        for (int i = 0; i < sub.length; i++) {
            if (sub[i] instanceof JMenuItem) {
                JMenuItem item = (JMenuItem) sub[i];
                String text = item.getText().toUpperCase();

                //name the item after a value of its action
                Action action = item.getAction();
                if (action != null) {
                    String name = (String) action
                            .getValue(StringTable.getString(346));
                    item.setName(name);
                }

                // The first unused character of the uppercased text wins, including spaces or
                // digits; with none left the item gets no mnemonic.
                for (int j = 0, n = text.length(); j < n; j++) {
                    char c = text.charAt(j);
                    if (usedLetters.indexOf(String
                            .valueOf(c)) < 0) {
                        usedLetters += c;
                        item.setMnemonic(c);
                        break;
                    }

                }
            }

            // Every element is a MenuElement, so recursion runs on each child, including non-item
            // elements.
            if (sub[i] instanceof MenuElement) {
                assignMnemonics(sub[i]);
            }
        }
    }

    public final void addNotify() {
        super.addNotify();
    }

    /**
     * Returns the fileTypeMask
     *
     * @return an int value
     */
    public static final int getFilterType() {
        return fileTypeMask;
    }

    /**
     * Returns the default directory for file chooser dialogs.
     *
     * @return The default directory.
     */
    public static final File getDefaultDirectory() {
        // Runs during class initialisation, so a failure here makes the whole class unusable.
        return FileChooserFactory.createDefaultFileChooser()
                .getFileSystemView().getDefaultDirectory();
    }
}
