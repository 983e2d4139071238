package Z;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * This class creates and shows a file dialog for creating or selecting a file for writing.
 * A 'flags' parameter determines which file filters the dialog offers, and optional
 * checkboxes can be shown beside the file list.
 */
public class SaveDialog {

    /**
     * Flags selecting the file filters offered by the dialog; they may be combined.
     *
     * @see #showDialog
     */
    public static final int HTML_FILES = 2;
    public static final int TXT_FILES = 4;
    public static final int PDF_FILES = 8;
    public static final int PS_FILES = 16;
    public static final int PNG_FILES = 32;
    public static final int JPEG_FILES = 64;
    public static final int ALL_FILES = 1;

    private JPanel accessoryPanel;
    private GridBagConstraints constraints;
    private JFileChooser chooser;
    private Hashtable optionBoxes;
    private final Insets labelInsets = new Insets(1, 0, 1, 4);
    private final Insets rowInsets = new Insets(1, 0, 1, 0);
    private File selectedFile;

    private static final ExtensionFilter htmlFilter = new ExtensionFilter(new String[]{".html", ".HTML"}, "HTML-bestanden");
    private static final ExtensionFilter textFilter = new ExtensionFilter(new String[]{".txt", ".TXT"}, "tekstbestanden");
    private static final ExtensionFilter allFilter = new ExtensionFilter(new String[]{""}, "alle bestanden");
    private static final ExtensionFilter pdfFilter = new ExtensionFilter(new String[]{".pdf", ".PDF"}, "PDF-bestanden");
    private static final ExtensionFilter postScriptFilter = new ExtensionFilter(new String[]{".ps", ".PS"}, "PostScript-bestanden");
    private static final ExtensionFilter pngFilter = new ExtensionFilter(new String[]{".png", ".PNG"}, "PNG-bestanden");
    private static final ExtensionFilter jpegFilter = new ExtensionFilter(new String[]{".jpeg", ".JPEG"}, "JPEG-bestanden");

    public SaveDialog() {
        chooser = null;
        try {
            chooser = new JFileChooser();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                LookAndFeel look = UIManager.getLookAndFeel();
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                chooser = new JFileChooser();
                UIManager.setLookAndFeel(look);
            } catch (Exception ignored) {
            }
        }
    }


    private void initAccessory() {
        accessoryPanel = new JPanel(new GridBagLayout());
        accessoryPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        constraints = new GridBagConstraints();
        constraints.gridy = 0;

        optionBoxes = new Hashtable();

        chooser.setAccessory(accessoryPanel);
    }

    /**
     * Adds an option in the docking at the right hand side of the file dialog.
     *
     * @param label    the checkbox label to place in the GUI
     * @param selected the default value for the checkbox option setting
     */
    public final void addOption(String label, boolean selected) {
        // The accessory panel is created lazily, so a dialog without options shows no side panel.
        if (accessoryPanel == null) initAccessory();

        constraints.gridx = 0;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = rowInsets;

        final JCheckBox box = new JCheckBox(label, selected);

        if (optionBoxes.containsKey(label))
            throw new IllegalArgumentException("Option text already defined");
        accessoryPanel.add(box, constraints);
        optionBoxes.put(label, box);

        // Each option takes its own grid row, in the order the options are added.
        constraints.gridy++;
    }

    /**
     * Returns the selected flag of an option added through {@link #addOption}.
     *
     * @param label the label the option was added with
     * @return true, if the option was checked/selected when the dialog was closed
     */
    public final boolean isOptionSelected(String label) {
        if (optionBoxes != null) {
            final Object box = optionBoxes.get(label);
            if (box instanceof JCheckBox)
                return ((JCheckBox) box).isSelected();
        }
        // Thrown both before any option exists and for labels that were never added.
        throw new NoSuchElementException();
    }

    /**
     * Shows the save file dialog with the file filters selected by the flags.
     *
     * @param title       the dialog window title
     * @param currentFile the currently selected file, or null if no file is selected
     * @param parent      the parent component to use for positioning
     * @param flags       ALL_FILES, or a combination of filter constants
     * @return 0 if a file was chosen, -1 otherwise
     */
    public final int showDialog(String title, File currentFile, Component parent, int flags) {
        final Vector filters = buildFilters(flags);

        selectedFile = null;
        if (currentFile != null) {
            chooser.setSelectedFile(currentFile);

            //first determine the current filter and move it to the end of the list
            for (int i = 0; i < filters.size() - 1; i++) {
                FileFilter filter = (FileFilter) filters.get(i);
                // The catch-all filter, added last by buildFilters, accepts every file, so any
                // earlier specific match takes precedence over it.
                if (filter.accept(currentFile)) {
                    Object last = filters.lastElement();
                    filters.set(filters.size() - 1, filter);
                    filters.set(i, last);
                    break;
                }
            }
        }

        chooser.resetChoosableFileFilters();
        chooser.setAcceptAllFileFilterUsed(false);
        // Filters are added in list order, so with flags 0 the dialog offers no filter and the
        // cast further down has nothing of ours to work on.
        for (int i = 0; i < filters.size(); i++) chooser.addChoosableFileFilter((FileFilter) filters.get(i));
        if (!filters.isEmpty()) chooser.setFileFilter((FileFilter) filters.lastElement());

        chooser.setDialogTitle(title);
        final int returnVal = chooser.showSaveDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            selectedFile = chooser.getSelectedFile();
            if (selectedFile != null) {
                // This cast requires that every choosable filter be an ExtensionFilter;
                // setAcceptAllFileFilterUsed(false) keeps Swing's own accept-all filter out of the
                // list.
                ExtensionFilter filter = (ExtensionFilter) chooser.getFileFilter();
                // append the filter's extension when the chosen name lacks it
                if (!filter.accept(selectedFile)) {
                    String ext = filter.getExtension();
                    // The new name ends with the filter's extension; a selection with no parent
                    // directory resolves against the working directory.
                    selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + ext);
                }
                return JFileChooser.APPROVE_OPTION;
            }
        }
        return -1;
    }

    private Vector buildFilters(int flags) {
        final Vector filters = new Vector();
        // The list order set here fixes the order of filters in the dialog, and the all-files
        // filter is always last.
        if ((flags & TXT_FILES) != 0) filters.add(textFilter);
        if ((flags & HTML_FILES) != 0) filters.add(htmlFilter);
        if ((flags & PS_FILES) != 0) filters.add(postScriptFilter);
        if ((flags & PDF_FILES) != 0) filters.add(pdfFilter);
        if ((flags & PNG_FILES) != 0) filters.add(pngFilter);
        if ((flags & JPEG_FILES) != 0) filters.add(jpegFilter);
        if ((flags & ALL_FILES) != 0) filters.add(allFilter);
        return filters;
    }

    public final int getFilterFlag() {
        final FileFilter filter = chooser.getFileFilter();
        // Matches by identity against the shared static filters, so any other filter yields 0.
        if (filter == allFilter) return ALL_FILES;
        if (filter == textFilter) return TXT_FILES;
        if (filter == htmlFilter) return HTML_FILES;
        if (filter == postScriptFilter) return PS_FILES;
        if (filter == pdfFilter) return PDF_FILES;
        if (filter == jpegFilter) return JPEG_FILES;
        if (filter == pngFilter) return PNG_FILES;
        return 0;
    }

    /**
     * Returns the file chosen in the dialog.
     *
     * @return the selectedFile
     */
    public final File getSelectedFile() {
        return selectedFile;
    }

    /**
     * Reads a binary response made of (type, length, data) blocks from a stream and copies
     * the data of blocks of type 0x1d to the output. All other blocks are skipped.
     * Reading stops after a block of type 0x12 or a block with a negative type.
     */
    public static final void readResponse(InputStream input, OutputStream out) throws IOException {
        DataInputStream din = new DataInputStream(input);
        boolean done = false;
        int flag;
        do {
            // Each block header is two big-endian ints, type then length; a stream that ends
            // inside a header raises EOFException here.
            flag = din.readInt();
            int len = din.readInt();
            if (flag == 0x1d) {
                final byte[] buffer = new byte[2048];
                int r;
                int cnt = 0;
                // A length of zero or less copies nothing but still counts as a copied block, so
                // done becomes true.
                while (cnt < len) {
                    // Reads at most the bytes left in this block, so data of the following header
                    // is never consumed as payload.
                    r = din.read(buffer, 0, Math.min(len - cnt, buffer.length));
                    if (r == -1) {
                        throw new EOFException();
                    }
                    cnt += r;
                    out.write(buffer, 0, r);
                }
                out.flush();
                done = true;
            } else {
                int cnt = 0;
                while (cnt < len) {
                    // skipBytes may skip fewer bytes than asked, or none; the loop repeats until
                    // the whole block length is passed.
                    int n = din.skipBytes(len - cnt);
                    if (n <= 0) {
                        // When nothing could be skipped, one byte is read to tell a stalled stream
                        // from its end, and that byte counts toward the block.
                        if (din.read() == -1) {
                            throw new EOFException();
                        }
                        n = 1;
                    }
                    cnt += n;
                }
            }
        } while ((flag != 0x12) && ((flag & 0x80000000) == 0));
        // Without any 0x1d block, even a stream that ends cleanly on 0x12 is rejected.
        if (!done) throw new IOException("bad response");
    }
}
