package app.docking;

import java.io.File;
import java.util.Vector;

import org.apache.commons.io.filefilter.AbstractFileFilter;

/**
 * A file filter accepting directories and files whose extension matches
 * one of the registered extensions.
 * <P>
 * To specify a single extension, the constructor \a ExtensionFilter(String)
 * can be used. Otherwise the constructor \a ExtensionFilter() is used first,
 * followed by \a addExtension(String) for each extension to be added.
 * <P>
 * \a getFirstExtension() returns the first registered extension.
 * Note:
 * The filter does not check if the file exists, only if the file extension matches.
 */
public class ExtensionFilter extends AbstractFileFilter {

    /**
     * A vector for administration file extensions.
     */
    public Vector extensions = new Vector();


    /**
     * Creates a filter with an empty extension list.
     */
    public ExtensionFilter() {}


    /**
     * Initialises the extension list with a single file extension.
     *
     * @param	ext
     */
    public ExtensionFilter (String ext) {
        // The extension is stored as given; accept compares it to a lower-cased file extension, so
        // only lower-case entries can match.
        this .extensions.addElement (ext);
    }


    /**
     * Accepts all directories, and files whose extension equals one
     * of the registered extensions.
     *
     * @param f         the file to check.
     * @return          true if the file is accepted.
     */
    public final boolean accept (File f) {
        // Directories pass before the extension is read, so a directory with any name is accepted.
        if (f.isDirectory())
            return true;

        String extension = extensionOf (f);
        // A name without an extension never matches, not even an empty list entry.
        if (extension != null) {
            for (int i = 0; i < this .extensions.size(); i++) {
                // Exact, case-sensitive comparison against each entry in insertion order;
                // duplicates are harmless.
                if (extension.equals (this .extensions.get (i)))
                    return true;
            }
        }
        return false;
    }


    /**
     * Returns the lower-cased extension of the file name.
     *
     * @param f         the file.
     * @return          the extension, or null if the name has none.
     */
    public final static String extensionOf (File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf ('.');

        // i>0 skips names starting with a dot, i<length-1 skips a trailing dot: "a.TXT" gives
        // "txt", ".profile" and "a." give null.
        if (i>0 && i<s.length() - 1)
            ext = s.substring (i + 1).toLowerCase();

        return ext;
    }


    /**
     * Adds a filter extension to the extensions vector list.
     *
     * @param ext       new file extension to be accepted.
     */
    public final void addExtension (String ext) {
        this .extensions.addElement (ext);
    }


    /**
     * Returns the first extension specified
     *
     * @return	the first extension, or an empty string if none is registered.
     */
    public final String getFirstExtension() {
        // The empty string stands for an empty list; the cast fails if a non-String element was
        // put into the public vector.
        return (this .extensions.size() > 0)
			? (String) (this .extensions.get (0)) 
			: "";
    }

}
