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
 * Dieser Dialog wird verwendet, um einen Dateinamen vom Benutzer zu erfragen.
 */
public class SaveDialog {
	private JPanel accessory;
	private GridBagConstraints constraints;
	private JFileChooser chooser;
	private Hashtable optionBoxes;
	private final Insets labelInsets = new Insets(1, 0, 1, 4);
	private final Insets optionInsets = new Insets(1, 0, 1, 0);

	/**
	 * speichert nach einem erfolgreichen Aufruf von chooseFile() den
	 * gewaehlten Dateinamen
	 */
	private File selectedFile;
	
	private static final ExtensionFilter htmlFilter
		= new ExtensionFilter(new String[] {".html", ".HTML"}, "HTML-Dateien");
	private static final ExtensionFilter textFilter
		= new ExtensionFilter(new String[] {".txt", ".TXT"}, "Textdateien");
	private static final ExtensionFilter allFilter
		= new ExtensionFilter(new String[] {""}, "Alle Dateien");
	private static final ExtensionFilter pdfFilter
		= new ExtensionFilter(new String[] {".pdf", ".PDF"}, "PDF-Dokumente");
	private static final ExtensionFilter psFilter
		= new ExtensionFilter(new String[] {".ps", ".PS"}, "PostScript-Dateien");
	private static final ExtensionFilter pngFilter
		= new ExtensionFilter(new String[] {".png", ".PNG"}, "PNG-Bilder");
	private static final ExtensionFilter jpegFilter
		= new ExtensionFilter(new String[] {".jpeg", ".JPEG"}, "JPEG-Bilder");

	public SaveDialog() {
		this.chooser = null;
		// If creating the chooser under the current look and feel throws, one more attempt is made
		// under the cross-platform look and feel. If that also fails, chooser stays null.
		try {
			this.chooser = new JFileChooser();
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				LookAndFeel crt = UIManager.getLookAndFeel();
				UIManager.setLookAndFeel(
						UIManager.getCrossPlatformLookAndFeelClassName()
				);
				this.chooser = new JFileChooser();
				// Restores the previous look and feel so only the chooser is built with the
				// fallback.
				UIManager.setLookAndFeel(crt);
			} catch (Exception ex1) {
			}
		}
	}

	// Legt das Zusatzpanel fuer die Optionen des Dateidialogs an.
	private void initAccessory() {
		accessory = new JPanel(new GridBagLayout());
		accessory.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		constraints = new GridBagConstraints();
		constraints.gridy = 0;
		
		optionBoxes = new Hashtable();
		chooser.setAccessory(accessory);
	}

	/**
	 * Fuegt eine Option des Dateidialogs ein. Der Dateidialog wird dabei
	 * veraendert. Wird ein existierender Optionstext nochmals angegeben, so
	 * wird eine Ausnahme geworfen.
	 */
	public final void addCheckBox(String text, boolean def) {
		if (accessory == null)
			initAccessory();
		constraints.gridx = 0;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = optionInsets;
		JCheckBox box = new JCheckBox(text, def);
		if (optionBoxes.containsKey(text))
			throw new IllegalArgumentException("Option text already defined");
		accessory.add(box, constraints);
		optionBoxes.put(text, box);
		// Each option takes its own grid row.
		constraints.gridy ++;
	}

	/**
	 * Ermittelt, ob die mit addCheckBox angegebene Option gewaehlt ist.
	 */
	public final boolean isOptionSelected(String text) {
		if (optionBoxes != null) {
			Object o = optionBoxes.get(text);
			if (o instanceof JCheckBox)
				return ((JCheckBox) o).isSelected();
		}
		// Also thrown when no option was ever added, or when the text is unknown.
		throw new NoSuchElementException();
	}

	/**
	 * Zeigt den Dateidialog an. Angezeigt werden die Dateifilter, die durch
	 * die Filterangabe indiziert werden.
	 *
	 * @param curFile
	 *            Die vorausgewaehlte Datei
	 * @param filterFlags
	 *            Die Standardfilter, die gewaehlt werden koennen
	 * @return 0 falls ein Name zurueckgegeben wird, anderfalls der Fehlertyp
	 * (-1).
	 */
	public final int chooseFile(String title, File curFile, Component parent,
			int filterFlags) {
		Vector filters = buildFilters(filterFlags);
		
		selectedFile = null;
		if (curFile != null) {
			chooser.setSelectedFile(curFile);

			/* Der erste Filter, der die Datei akzeptiert, wird an das Ende
			 * gesetzt, da der zuletzt hinzugefuegte Filter vorausgewaehlt ist.
			 */
			for (int i=0; i < filters.size() -1; i ++) {
				FileFilter filter = (FileFilter) filters.get(i);
				if (filter.accept(curFile)) {
					Object lastElement = filters.lastElement();
					filters.set(filters.size() -1, filter);
					filters.set(i, lastElement);
					break;
				}
			}
		}
		
		// Old filters are removed before adding the new list, so filters from an earlier call
		// never remain. The built-in accept-all filter is turned off because allFilter is added
		// through flag 1 instead.
		chooser.resetChoosableFileFilters();
		chooser.setAcceptAllFileFilterUsed(false);
		for (int i=0; i < filters.size(); i ++)
			chooser.addChoosableFileFilter((FileFilter) filters.get(i));
		if (!filters.isEmpty())
			chooser.setFileFilter((FileFilter) filters.lastElement());

		chooser.setDialogTitle(title);

		// Returns 0 only on approval with a non-null file, otherwise -1, and selectedFile stays
		// null.
		if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
			selectedFile = chooser.getSelectedFile();
			if (selectedFile != null) {
				ExtensionFilter filter = (ExtensionFilter) chooser.getFileFilter();
				// If the chosen filter does not accept the typed name, the filter's extension is
				// appended to the name.
				if (!filter.accept(selectedFile))
					selectedFile = new File(selectedFile.getParentFile(),
						selectedFile.getName()+filter.getExtension());
				return 0;
			}
		}
		return -1;
	}

	// Flags: 1 alle Dateien, 2 HTML, 4 Text, 8 PDF, 16 PostScript, 32 PNG, 64 JPEG
	private Vector buildFilters(int filterFlags) {
		// The order of the adds sets the order the filters appear in the dialog.
		Vector filters = new Vector();
		if ((filterFlags&4) != 0)
			filters.add(textFilter);
		if ((filterFlags&2) != 0)
			filters.add(htmlFilter);
		if ((filterFlags&0x10) != 0)
			filters.add(psFilter);
		if ((filterFlags&8) != 0)
			filters.add(pdfFilter);
		if ((filterFlags&0x20) != 0)
			filters.add(pngFilter);
		if ((filterFlags&0x40) != 0)
			filters.add(jpegFilter);
		if ((filterFlags&1) != 0)
			filters.add(allFilter);
		return filters;
	}
	
	/**
	 * Liefert das Flag des Filters, der zuletzt gewaehlt wurde.
	 */
	public final int getSelectedFilterFlag() {
		FileFilter cur = chooser.getFileFilter();
		// Compares by identity against the shared static filters. Any other filter yields 0.
		if (cur == allFilter)
			return 1;
		else if (cur == textFilter)
			return 4;
		else if (cur == htmlFilter)
			return 2;
		else if (cur == psFilter)
			return 16;
		else if (cur == pdfFilter)
			return 8;
		else if (cur == jpegFilter)
			return 64;
		else if (cur == pngFilter)
			return 32;
		else
			return 0;
	}

	public final File getSelectedFile() {
		return selectedFile;
	}
	
	// Daten aus einem InputStream lesen und in einem OutputStream speichern
	public static final void readData(InputStream in, OutputStream out)
		throws IOException {
		DataInputStream datain = new DataInputStream(in);
		boolean foundData = false;
		int type;
		
		// Reads blocks of one int type and one int length followed by len payload bytes. The loop
		// ends after a block whose type is 18 or has the sign bit set. That final block is still
		// consumed first.
		do {
			type = datain.readInt();
			final int len = datain.readInt(); //Laenge des Datenausschnitts
			// Only payload from type 29 blocks is copied to out. Several such blocks are written
			// one after another.
			if (type == 29) {
				byte buffer[] = new byte[2048];
				int got = 0;
				// read may return fewer bytes than asked, so this loops until len bytes are
				// copied. A stream ending early throws EOFException rather than returning partial
				// data.
				while (got < len) {
					int count = datain.read(buffer, 0, Math.min(len-got,
						buffer.length));
					if (count == -1)
						throw new EOFException();
					else
						got += count;
					out.write(buffer, 0, count);
				}
				out.flush();
				foundData = true;
			} else {// nicht interessant
				int got = 0;
				while (got < len) {
					// skipBytes may skip fewer bytes than asked, or none; this repeats until the
					// whole block is passed.
					int skipped = datain.skipBytes(len-got);
					// When nothing was skipped, one byte is read to tell a stalled stream from its
					// end, and that byte counts toward the block.
					if (skipped <= 0) {
						if (datain.read() == -1)
							throw new EOFException();
						skipped = 1;
					}
					got += skipped;
				}
			}
		// Ist type 18 oder das hoechste Bit gesetzt, ist die Uebertragung
		// beendet bzw. es trat ein Fehler auf
		} while ((type&0x80000000) == 0 && type != 18);
		
		// A response with no type 29 block counts as an error even if it ended normally.
		if (!foundData)
			throw new IOException("bad response");
	}
}
