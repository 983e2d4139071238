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

public class FileChooser {
    private JPanel accessoryPanel;
    private GridBagConstraints constraints;
    private JFileChooser chooser;
    private Hashtable options; // value is a JCheckBox
    private final Insets
        labelInsets = new Insets(1, 0, 1, 4),
        optionInsets = new Insets(1, 0, 1, 0);
        
    private File selectedFile;

    private final static ExtensionFilter
        htmlFilter = new ExtensionFilter(new String[]{".html", ".HTML"}, "file HTML"),
        textFilter = new ExtensionFilter(new String[]{".txt", ".TXT"}, "file di testo"),
        allFilter =   new ExtensionFilter(new String[]{""}, "tutti i file"),
        pdfFilter =   new ExtensionFilter(new String[]{".pdf", ".PDF"}, "documenti PDF"),
        psFilter =    new ExtensionFilter(new String[]{".ps", ".PS"}, "file PostScript"),
        pngFilter =   new ExtensionFilter(new String[]{".png", ".PNG"}, "immagini PNG"),
        jpegFilter =  new ExtensionFilter(new String[]{".jpeg", ".JPEG"}, "immagini JPEG");
    
    /**
     * If both attempts fail, chooser stays null and later calls on it will throw.
     */
    public FileChooser() {
        chooser = null;
        try {chooser = new JFileChooser();}
        catch(Exception e) {
            e.printStackTrace();
            // usa il look and feel cross-platform per creare il JFileChooser
            try {
                // The current look and feel is saved so that only this one chooser is built with
                // the cross-platform look; it is restored right after.
                LookAndFeel orig = UIManager.getLookAndFeel();
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                chooser = new JFileChooser();
                UIManager.setLookAndFeel(orig);
            }
            catch(Exception e2) {}	
        }
    }
    
    /** Inizializza pannelli con opzioni */
    private void initAccessory() {
        accessoryPanel = new JPanel(new GridBagLayout());
        accessoryPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        constraints = new GridBagConstraints();
        constraints.gridy = 0;
        options = new Hashtable();
        // The panel is built only on the first addOption call, so a chooser without options shows
        // no accessory panel.
        chooser.setAccessory(accessoryPanel);
    }
    
    /** 
     * Aggiunge una JCheckBox al pannello di opzioni del file chooser 
     */
    public final void addOption(String option, boolean selected) {
        if(accessoryPanel == null) initAccessory();
        constraints.gridx = 0;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = optionInsets;
        JCheckBox check = new JCheckBox(option, selected);
        if(options.containsKey(option)) 
            throw new IllegalArgumentException("Option text already defined");
        accessoryPanel.add(check, constraints);
        options.put(option, check);
        // Each option goes on its own row: the next check box is placed one gridy below.
        constraints.gridy++;
    }
    
    /** 
     * Indica se una opzione è stata selezionata. Se il file chooser
     * non contiene l'opzione specificata, lancia NoSuchElementException()
     */
    public final boolean isOptionSelected(String s) {
        // This is still null if addOption was never called, so every lookup then throws
        // NoSuchElementException.
        if(options!= null) {
            Object o = options.get(s);
            if(o instanceof JCheckBox)
                return ((JCheckBox)o).isSelected();
        }
        throw new NoSuchElementException();
    	
    }
    
    /** 
     * Mostra il file chooser e ritorna -1 se la scelta dell'utente è cancel,
     * altrimenti ritorna 0; il file scelto si ottiene con getSelectedFile()
     */
    public final int showDialog(String title, File defaultFile, Component parent, int filters) {
        Vector f = filtersFor(filters);
        // This is cleared first so that a cancelled dialog leaves getSelectedFile returning null.
        selectedFile = null;
        // rendi default il filtro compatibile con il file default
        if(defaultFile != null) {
            chooser.setSelectedFile(defaultFile);
            // The filter that accepts the default file is swapped into the last position, because
            // the last filter is the one selected in the dialog. The loop stops before the last
            // element, since that one is already in place. For example, TEXT|HTML|ALL gives [text,
            // html, all]; with "a.html" it becomes [text, all, html].
            for(int i = 0; i < f.size() - 1; i++) {
                FileFilter fi = (FileFilter)f.get(i);
                if(fi.accept(defaultFile)) {
                    Object last = f.lastElement();
                    f.set(f.size() - 1, fi);
                    f.set(i, last);
                    break;
                }
            }
        }
        // inizializza dialogo
        chooser.resetChoosableFileFilters();
        // The filter list is rebuilt on every call. The chooser's own accept-all entry is hidden,
        // so every choosable filter is an ExtensionFilter, which the cast below relies on.
        chooser.setAcceptAllFileFilterUsed(false); 
        for(int i = 0; i < f.size(); i++) 
            chooser.addChoosableFileFilter((FileFilter)f.get(i));
        if(!f.isEmpty()) chooser.setFileFilter((FileFilter)f.lastElement());
        chooser.setDialogTitle(title);
        if(chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            selectedFile = chooser.getSelectedFile();
            if(selectedFile != null) {
                // se il file sel non ha l'estensione corretta, la aggiunge
                ExtensionFilter ef = (ExtensionFilter) chooser.getFileFilter();
                // A name without one of the filter's extensions gets the filter's first extension
                // appended. For example, "report" with the PDF filter becomes "report.pdf".
                if(!ef.accept(selectedFile)) 
                    selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName()  + ef.getExtension());
                return JFileChooser.APPROVE_OPTION;
            }
        }
        return -1;
    }
    
    /** Costruisce la lista dei filtri indicati dai flag */
    private Vector filtersFor(int filters) {
        // The order of the tests sets the order shown in the dialog. With no flags set, the list
        // is empty and no filter is added.
        Vector v = new Vector();
        if((filters & TEXT_FORMAT) != 0) v.add(textFilter);
        if((filters & HTML_FORMAT) != 0) v.add(htmlFilter);
        if((filters & PS_FORMAT) != 0) v.add(psFilter);
        if((filters & PDF_FORMAT) != 0) v.add(pdfFilter);
        if((filters & PNG_FORMAT) != 0) v.add(pngFilter);
        if((filters & JPEG_FORMAT) != 0) v.add(jpegFilter);
        if((filters & ALL_FORMAT) != 0) v.add(allFilter);
        return v;
    }
    
    /** Ritorna il filter selezionato, 0 se l'utente ha scelto qualche altro 
     * filtro esterno */
    public final int selectedFilterFlag() {
        FileFilter ff = chooser.getFileFilter();
        // These are identity comparisons against the shared static filters, which is why each
        // format has exactly one instance.
        if(ff == allFilter) return ALL_FORMAT;
        if(ff == textFilter) return TEXT_FORMAT;
        if(ff == htmlFilter) return HTML_FORMAT;
        if(ff == psFilter) return PS_FORMAT;
        if(ff == pdfFilter) return PDF_FORMAT;
        if(ff == jpegFilter) return JPEG_FORMAT;
        if(ff == pngFilter) return PNG_FORMAT;
        return 0;
    }
    
    /** Ritorna l'ultimo file selezionato */
    public final File getSelectedFile() {
        return selectedFile;
    }
    
    /**
     * These are single-bit flags, so formats can be combined with | and tested with &.
     */
    public static final int 
        ALL_FORMAT = 1, HTML_FORMAT = 2, TEXT_FORMAT = 4, PDF_FORMAT = 8, PS_FORMAT = 16,
        PNG_FORMAT = 32, JPEG_FORMAT = 64;
    
    /** 
     * Legge messaggi (tipo, lunghezza, dati) e copia su output i dati dei
     * messaggi di tipo 29, scartando gli altri
     */
    public final static void copyData(InputStream input, OutputStream output) throws IOException {
        boolean foundData = false;
        
        DataInputStream data = new DataInputStream(input);
        int msgLength, msg;
        do {
            // Each message starts with two big-endian ints, the type and then the data length.
            msg = data.readInt();
            msgLength = data.readInt();
            if(msg == 29) {
                int read = 0;
                // Data is copied in chunks of at most 2048 bytes. A 5000-byte message takes at
                // least three reads: 2048, 2048 and 904.
                byte buf[] = new byte[2048];
                while(read < msgLength) {
                    int r = data.read(buf, 0, Math.min(msgLength - read, buf.length));
                    // A stream that ends inside a message is reported as EOFException instead of
                    // being taken as a short message.
                    if(r == -1) throw new EOFException();
                    read += r;
                    output.write(buf, 0, r);
                }
                output.flush();
                foundData = true;
            }
            else {
                // elimina messaggio
                int didRead = 0;
                // skipBytes may skip fewer bytes than asked, or none, so it is repeated until the
                // whole message is consumed.
                while(didRead < msgLength) {
                    int skipped = data.skipBytes(msgLength - didRead);
                    // When nothing was skipped, one byte is read to tell a stalled stream from
                    // its end, and that byte counts toward the message.
                    if(skipped <= 0) {
                        if(data.read() == -1) throw new EOFException();
                        skipped = 1;
                    }
                    didRead += skipped;
                }
            }
        // termina col messaggio 18 o con un tipo che ha il bit alto impostato
        } while(msg != 18 && (msg & 0x80000000) == 0);
        // A stream that ends normally without any type 29 message is treated as an error.
        if(!foundData) 
            throw new IOException("bad response");
    }
}
