package testkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.NoSuchElementException;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Z.ExtensionFilter;

/**
 * What the three save dialogs (001_E and 004_Z SaveDialog, 002_E FileChooser) and their
 * framed-response readers must do; each part's test names its dialog's members.
 */
public abstract class SaveDialogChecks {

    /** the filter flags, as all three dialogs number them */
    protected static final int ALL = 1, HTML = 2, TEXT = 4, PDF = 8;

    /**
     * Returns 0 once a file is approved and -1 when cancelled.
     */
    protected abstract int show(File current, int flags);
    protected abstract File selectedFile();
    protected abstract int selectedFlag();
    protected abstract void addOption(String text, boolean selected);
    protected abstract boolean isOptionSelected(String text);
    protected abstract void read(InputStream in, OutputStream out) throws IOException;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void offersTheFlaggedFiltersInOrderWithTheOneAcceptingTheFileLast() throws Exception {
        String[][] offered = new String[2][];
        // For a.html the .html filter moves behind the "" filter and becomes the chosen one, so
        // the flag reads HTML.
        Gui.answer(() -> show(new File(folder.getRoot(), "a.html"), TEXT | HTML | ALL), chooser -> {
            offered[0] = extensions(chooser.getChoosableFileFilters());
            offered[1] = extensions(new FileFilter[] {chooser.getFileFilter()});
        });
        assertArrayEquals(new String[] {".txt", "", ".html"}, offered[0]);
        assertArrayEquals(new String[] {".html"}, offered[1]);
        // The answer left the chooser open to be cancelled, so the flag is the filter in place
        // when it closed, even without approval.
        assertEquals(HTML, selectedFlag());

        // with no file, or a file no filter but the last accepts, the code's order stays
        Gui.answer(() -> show(null, PDF | TEXT), chooser -> offered[0] = extensions(chooser.getChoosableFileFilters()));
        assertArrayEquals(new String[] {".txt", ".pdf"}, offered[0]);
        // a.png is accepted only by the last filter, so nothing moves and ALL is chosen.
        Gui.answer(() -> show(new File(folder.getRoot(), "a.png"), PDF | ALL), chooser -> offered[0] = extensions(chooser.getChoosableFileFilters()));
        assertArrayEquals(new String[] {".pdf", ""}, offered[0]);
        assertEquals(ALL, selectedFlag());
    }

    @Test
    public void approvingAppendsTheChosenFiltersExtensionWhereTheNameLacksIt() throws Exception {
        assertEquals(0, approve("report", PDF));
        assertEquals(new File(folder.getRoot(), "report.pdf"), selectedFile());
        assertEquals(PDF, selectedFlag());

        // The .TXT ending counts as the extension whatever its case, so nothing is appended.
        assertEquals(0, approve("notes.TXT", TEXT));
        assertEquals(new File(folder.getRoot(), "notes.TXT"), selectedFile());
        assertEquals(TEXT, selectedFlag());
    }

    private int approve(String name, int flag) throws Exception {
        return Gui.answer(() -> show(null, TEXT | PDF | ALL), chooser -> {
            // Picks the filter whose extension matches the flag: .pdf for PDF, .txt otherwise.
            for (FileFilter f : chooser.getChoosableFileFilters())
                if (extensions(new FileFilter[] {f})[0].equals(flag == PDF ? ".pdf" : ".txt"))
                    chooser.setFileFilter(f);
            chooser.setSelectedFile(new File(folder.getRoot(), name));
            chooser.approveSelection();
        });
    }

    @Test
    public void cancellingReturnsMinusOneAndNoFile() throws Exception {
        // A file approved first shows that cancelling clears the selection rather than never
        // setting it.
        approve("report", PDF);
        assertEquals(-1, (int) Gui.answer(() -> show(new File(folder.getRoot(), "a.pdf"), PDF | ALL), JFileChooser::cancelSelection));
        assertNull(selectedFile());
    }

    @Test
    public void checkBoxOptionsReadBackTheirStateAndRejectRepeatedOrUnknownTexts() throws Exception {
        // An unknown text throws instead of reading as false.
        try {
            isOptionSelected("frame");
            fail("no option added yet");
        } catch (NoSuchElementException expected) {
        }
        addOption("frame", false);
        addOption("grid", true);
        assertTrue(isOptionSelected("grid"));
        // Clicked while the chooser shows; the state is read back after it closes.
        Gui.answer(() -> show(null, ALL), chooser -> Gui.find(chooser.getAccessory(), JCheckBox.class, "frame").doClick());
        assertTrue(isOptionSelected("frame"));
        try {
            addOption("grid", false);
            fail("repeated option text");
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(isOptionSelected("grid"));
        int[] boxes = new int[1];
        Gui.answer(() -> show(null, ALL), chooser -> boxes[0] = chooser.getAccessory().getComponentCount());
        assertEquals("one box per distinct text", 2, boxes[0]);
        try {
            isOptionSelected("border");
            fail("unknown option text");
        } catch (NoSuchElementException expected) {
        }
    }

    @Test(timeout = 10000) // a reader that misses the end of its input loops for ever
    public void readerCopiesDataBlocksSkipsOthersAndStopsAfterTypeEighteenOrANegativeType() throws IOException {
        char[] big = new char[5000];
        Arrays.fill(big, 'x');
        String data = new String(big);
        // Only the two type 29 blocks are copied; type 7 and the empty type 5 are skipped, and
        // reading stops after the type 18 block and its data.
        InputStream in = new ByteArrayInputStream(blocks(7, "skip", 29, data, 5, "", 29, "end", 18, "done", 29, "after"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        read(in, out);
        assertEquals(data + "end", out.toString("UTF-8"));
        // What stays unread is the last block: a 4-byte type, a 4-byte length and the 5 bytes of
        // "after".
        assertEquals(8 + 5, in.available());

        out.reset();
        // A negative type stops the reader as type 18 does, so "after" is not copied.
        read(new ByteArrayInputStream(blocks(29, "ab", -2, "", 29, "after")), out);
        assertEquals("ab", out.toString("UTF-8"));
    }

    @Test(timeout = 10000) // a reader that misses the end of its input loops for ever
    public void readerRejectsAResponseWithoutDataOrCutShort() throws IOException {
        // EOFException is an IOException, so it is caught first to keep a cut-short failure apart
        // from a bad response.
        try {
            read(new ByteArrayInputStream(blocks(7, "skip", 18, "")), new ByteArrayOutputStream());
            fail("no data block");
        } catch (EOFException e) {
            fail("not a cut-short response");
        } catch (IOException e) {
            assertEquals("bad response", e.getMessage());
        }
        byte[] whole = blocks(29, "abcdef", 18, "");
        try {
            // 11 bytes: the 8-byte header and 3 of the 6 data bytes, so the copy runs out of
            // input.
            read(new ByteArrayInputStream(Arrays.copyOf(whole, 8 + 3)), new ByteArrayOutputStream());
            fail("data block cut short");
        } catch (EOFException expected) {
        }
        whole = blocks(7, "skipped", 29, "data", 18, "");
        try {
            // The same 11 bytes cut the skipped block short, so skipping must notice the end too.
            read(new ByteArrayInputStream(Arrays.copyOf(whole, 8 + 3)), new ByteArrayOutputStream());
            fail("skipped block cut short");
        } catch (EOFException expected) {
        }
    }

    /** A response of (type, length, data) blocks, from type and data pairs. */
    protected static byte[] blocks(Object... typeThenData) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < typeThenData.length; i += 2) {
            // The length written is the UTF-8 byte count, so it matches the bytes that follow.
            byte[] data = ((String) typeThenData[i + 1]).getBytes("UTF-8");
            // DataOutputStream writes each int as 4 big-endian bytes.
            out.writeInt((Integer) typeThenData[i]);
            out.writeInt(data.length);
            out.write(data);
        }
        return bytes.toByteArray();
    }

    private static String[] extensions(FileFilter[] filters) {
        String[] extensions = new String[filters.length];
        for (int i = 0; i < filters.length; i++)
            extensions[i] = ((ExtensionFilter) filters[i]).getExtension();
        return extensions;
    }
}
