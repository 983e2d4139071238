package com.braberex.desktop.common.gui;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

import app.strings.StringTable;
import settings.TypedFile;
import settings.XmlTransformer;

/**
 * Associates document states with the <b>EditorSession</b> document.
 * This container records modified statuses and the correspondent
 * document content in a formatted <b>XML</b> representation when it
 * has been edited.
 */
public class DocumentCache {
	protected final XmlTransformer xmlTransformer;
	protected final MessageReporter reporter;
	/**
	 * Lookup is a linear scan, so each operation costs time proportional to the number of entries.
	 */
	private Vector entries;

	public DocumentCache (AppContext context) {
		// Sets entries before anything else uses them.
		this.clear();
		this.reporter = new MessageReporter (this, context);
		this.xmlTransformer = reporter.getXmlTools ();
	}
	
	/**
	 * Returns whether no registered document is marked as modified.
	 */
	public final boolean noneModified () {
		// Goes through isModified, which searches for each entry again.
		Iterator itEntries = entries.iterator();
		while (itEntries.hasNext())	{
			DocumentEntry next = (DocumentEntry)itEntries.next();
			if (this.isModified (next.document))
				return false;
		}
		return true;
	}

	/**
	 * Saves the formulaText of the document.
	 * When the save fails, it returns false and reports the error.
	 * 
	 * @param file The document to be saved.
	 * 
	 * @return true when the document has been successfully saved.
	 */
    public final boolean save (TypedFile file) {  	 	
        final String content = this.getContent (file);
        boolean ret;
    	// With no cached text the file is not written and the save counts as successful.
    	if (content != null) {
    	    ret = this.writeFile (file.getFile(), content);
    	    // The modified flag is cleared only after a successful write.
    	    if (ret)
                this.setModified (file, false);  		
 		}
 		else {
 		    // Nothing to save
 		    ret = true;
 		}
 		return ret;
	}

	/**
	 * Writes the <code>content</code> to <code>file</code>.
	 * Returns whether the content could be successfully written on the media.
	 */
	private boolean writeFile (File file, String content) {
		if (file == null)
			throw new NullPointerException();
			
		boolean ret = true;
		try {
			xmlTransformer.writeFile (content, file);
		}
		catch (IOException e) {
			// Only I/O failures pass true for the third argument; XML and transform failures pass
			// false.
			reporter.reportErrorWithArg (StringTable.getString (6821), e, 
							true, file.getName());
			ret = false;
		}
		catch (org.xml.sax.SAXException e) {
			reporter.reportErrorWithArg (StringTable.getString (6821), e, 
							false, file.getName());
			ret = false;			
		}
		catch (javax.xml.transform.TransformerException e) {
			reporter.reportErrorWithArg (StringTable.getString (6821), e, 
							false, file.getName());
			ret = false;
		}
		return ret;
	}


	/**
	 * Forces the reload of the document content from disk.
	 * Returns the content of the XML file when 
	 * the content is correctly loaded. 
	 */
    public final String reloadFromDisk (TypedFile file) {  	 	
    	final String content = this.readFile (file.getFile());
		// A failed read stores null, which also clears any earlier cached text.
		this.setContent (file, content);
		return content;
    }

	/**
	 * Returns the content read from <code>file</code>, or null when
	 * it could not be read from disk.
	 */
	private String readFile (File file) {
		if (file == null)
			throw new NullPointerException();
			
		String ret = null;
		try {
			ret = xmlTransformer.readFileAsString (file);
		}
		catch (IOException e) { 
			reporter.reportErrorWithArg(StringTable.getString (2249), 
						e, true, file.getName()); 
		}
		catch (org.xml.sax.SAXException e) { 
			reporter.reportErrorWithArg(StringTable.getString (2249), 
						e, true, file.getName()); 
		}
		catch (javax.xml.transform.TransformerException e) { 
			// The wrapped cause is reported rather than the transform exception itself.
			reporter.reportErrorWithArg(StringTable.getString (2249), 
						e.getException(), true, file.getName()); 
		}
		return ret;
	}

	/**
	 * Internal function to find the entry on the manager.
	 * The reference for the argument is returned, nonetheless
	 * the parameter is not modified.
	 */
	private DocumentEntry findEntry (TypedFile file) {
		final int size = entries.size();
		for (int i = 0; i < size; i++) {
			DocumentEntry nextc = (DocumentEntry)entries.elementAt(i);
			// Throws NullPointerException if an entry was created with a null file.
			if (nextc.document.equals(file))
				return nextc;
		}
		return null;
	}

	/**
	 * Searches for the specified entry and adds a reference to it 
	 * to the internal vector when not found.
	 */
	private DocumentEntry getOrCreateEntry (TypedFile file) {
		DocumentEntry ret = this.findEntry (file);
		if (ret == null) {
			ret = new DocumentEntry (file);
			entries.add (ret);
		}
		return ret;	
	}
	
    /**
     * Returns whether the document is marked as modified.
     *
     * @return false when the document is not registered in this manager.
     */
    public final boolean isModified (TypedFile file) {   	
  	 	final DocumentEntry entry = this.findEntry (file);
  	 	// Unregistered files count as unmodified.
  	 	return (entry == null ? false : entry.modified);
  	}


    /**
     * Sets the <b>modified</b> state for the file, registering it
     * when needed.
	 */
	public final void setModified (TypedFile file, boolean modified) {
		this.getOrCreateEntry (file).modified = modified;
	}

	/**
	* Clears the file from the DocumentCache.
	*/
	public final void clearContent (TypedFile file) {	
		DocumentEntry entry = this.findEntry (file);
		if (entry == null)
			return;

		// The entry and its modified flag remain; only the text is dropped.
		entry.content = null;
	}

	/**
	 * Determines whether the document contains any formulaText.
	 */
	public final boolean hasContent (TypedFile file) {
		return this.getContent(file) != null;
	}

	/**
	 * Retrieves the document content or null when never set.
	 */
	public final String getContent (TypedFile file) {
		final DocumentEntry entry = this.findEntry (file);
		if (entry == null)
			return null;

		return entry.content;
	}

	/**
	 * Sets the content stored for the file.
	 */
	public final void setContent (TypedFile file, String formulaText) {
		getOrCreateEntry (file).content = formulaText;
	}	

	/**
	* Disposes the reference for the specified file argument.
	*/
	public final void remove (TypedFile file) {
		final DocumentEntry entry = this.findEntry (file);
		if (entry != null)
			this.entries.remove (entry);
	}

	public final void clear() {
		// Replaces the vector rather than emptying it, so references to the old one keep its
		// entries.
		this.entries = new Vector();	
	}
	
	/** Whether the file has an entry. */
	public final boolean contains (TypedFile file) {
		return this.findEntry (file) != null;
	}

	/** Registers an entry for the file unless it has one. */
	public final void add (TypedFile file) {
		this.getOrCreateEntry (file);
	}

	/** Returns the number of entries. */
	public final int size() {
		return entries.size();
	}
	
	/** Returns the entry at the given index. */
	public final DocumentEntry getEntry(int index) {
		return (DocumentEntry) entries.elementAt(index);
	}
}
