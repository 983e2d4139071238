package Z;

import java.io.File;
import javax.swing.filechooser.FileFilter;

public class ExtensionFilter extends FileFilter {
    private String extension;
    private String[] data;
    private String description;
    
    /** 
     * Filtro per le estensioni date; la prima è quella aggiunta ai file
     * che non ne hanno una valida
     */
    public ExtensionFilter(String[] extensions, String description) {
        this.data = extensions;
        this.description = description;
        // The array must hold at least one element; the first one is the extension that gets
        // appended.
        this.extension = extensions[0];
    }
    
    public boolean accept(File file) {
        // Directories are always accepted so the user can still move between folders.
        if(file.isDirectory()) return true;
        
        for(int i = 0; i < data.length; i++) {
            // The match uses endsWith and is case-sensitive, so both cases are listed. An empty
            // extension matches every name.
            if(file.getName().endsWith(data[i])) return true;
        }
        return false;
    }

    /** Ritorna l'estensione da aggiungere al nome del file */
    public String getExtension() {
        return extension;
    }

    public String getDescription() {
        return description;
    }
    
}
