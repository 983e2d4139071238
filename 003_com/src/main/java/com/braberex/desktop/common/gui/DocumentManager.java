package com.braberex.desktop.common.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import app.strings.StringTable;
import settings.TypedFile;
import settings.XmlTransformer;

/**
 * Facade pattern for the different views of the data model of
 * the <b>EditorSession</b> view. This offers the details
 * of each of the different types of files managed by an 
 * application.
 */
public class DocumentManager implements PropertyChangeListener {
	/**
	 * The editor session whose text mirrors the current file; changes to its watched property mark
	 * this manager dirty.
	 */
	protected final EditorSession session;
	protected final AppContext context;
	protected final MessageReporter reporter;
	protected final XmlTransformer xmlTransformer;
	protected DocumentCache cache;
	protected TypedFile currentFile = null;
	/**
	 * Set by the session property listener or flushChanges; synchronize only compares session text
	 * with the cache while this is true.
	 */
	private boolean dirty = false;
    private PropertyChangeSupport changeSupport;

	public DocumentManager (AppContext context, EditorSession theSession) {
		if (context == null || theSession == null)
			throw new NullPointerException(StringTable.getString (2443));
		
		this.cache = new DocumentCache(context);
		this.context = context;
		this.session = theSession;
		this.reporter = new MessageReporter (this, context);
		this.xmlTransformer = this.reporter.getXmlTools ();
		this.changeSupport = new PropertyChangeSupport(this);
		
		// The manager listens to its own session so that edits in the editor set the dirty flag.
		this.addListener(this);
	}

	/**
	 * Save  all modified documents on the current session. 
	 */	
	public final boolean saveAll () {
		Collection c = this.getModifiedFiles();
		return this.save (c);
	}

	/**
	 * Save the collection of files. 
	 */	 
	public final boolean save (Collection files) {
		// Uses &= rather than stopping early, so every file is attempted even after one save
		// fails.
		boolean ret = true;
		Iterator it = files.iterator();
		while (it.hasNext())
			ret &= this.save((TypedFile)it.next());

		return ret;
	}	

	/**
	 * Saves the content of the file into the target location and
	 * returns the file for the new location, or null on failure.
	 */
	public TypedFile saveAs (TypedFile file, File target) {
		try {
			// Reading the content first synchronizes the session when the file is current, so
			// unflushed edits are written too.
			final String content = this.getContent (file);
			if (content == null)
				return null;
			xmlTransformer.writeFile (content, target);
			TypedFile saved = new TypedFile (target, file.getType ());
			// Clears the cached copy and the modified flag for the new location, so it reloads
			// from disk if it is opened or made current.
			this.revert (saved);
			return saved;
		}
		catch (SAXException e) {
			reporter.reportErrorWithArg (StringTable.getString (6821), e, true, target.getName());
			return null;
		}
		catch (IOException e) {
			reporter.reportWithArg (StringTable.getString (6821), target.getName());
			return null;
		}
		catch (TransformerException e) {
			reporter.reportErrorWithArg (StringTable.getString (6821), e, true, target.getName());
			return null;
		}
	}

	/**
	 * Stores the given document as the new content of the file.
	 */
	public final void setDocument (TypedFile file, Document document) {
		this.updateContent (file, xmlTransformer.nodeToString (document));
	}

	/**
	 * Registers a listener on the session property changes.
	 */
	public final void addListener (PropertyChangeListener listener) {
		session.getPropertyChangeSupport().addPropertyChangeListener(listener);
	}

	public final boolean save(TypedFile file) {
		// Files without flags are never saved and report failure.
		if (!file.hasFlags())
			return false;

		boolean ret = true;
		// When the file being saved is the one displayed
		// by the editor session
		if (file.isSameFile (currentFile)) {
			ret = this.saveCurrentFile();
		}
		else {
			// After a successful save the cached text is dropped; later reads reload it from
			// disk. A failed save keeps it, so the edits are not lost.
			ret = this.cache.save(file);	
			if (ret)
				this.cache.clearContent (file);
		}

		return ret;
	}
	
	public final EditorSession getSession () {
		return session;
	}

	/**
	 * Whether this manager is working with the specified file.
	 * file - Null arguments may be passed without results.
	 */
	public final boolean isCurrentFile (TypedFile typedFile) {
		if (typedFile == null)
			return false;

		if (currentFile == null)
			return false;

		return typedFile.isSameFile (currentFile);		
	}

	/**
	 * Indicates the current file being edited on the session.
	 */
	public final TypedFile getCurrentFile() {
		return this.currentFile;
	}

	/**
	 * Change the current file and load it to the session.
	 * The previous one is saved into the DocumentCache.
	 * current - Pass a null reference to clear the session.
	 */
	public void setCurrentFile (TypedFile next) {
		// An unmodified cached copy of the outgoing file is dropped only if it exists on disk,
		// since the cache then holds its only content.
		if (currentFile != null) {
			if (!this.synchronize()) {
				final File file = currentFile.getFile ();
				if (cache.isModified(currentFile) == false 
				&& file.exists()) {
					this.cache.clearContent (currentFile);											
				}
			}
		}
		// Cleared before loading so a failed read or a rejected text leaves no current file and
		// the session is cleared.
		this.currentFile = null;
		if (next != null) {
			final String content = this.getContent (next);
			if (content != null) {
				if (this.setSessionText(content))
					this.currentFile = next;
			}				
		}
		if (this.currentFile == null)
			session.clear();
	}

	/**
	 * Returns the content of the file. The session is synchronized
	 * first when the file is the current one, and the content is
	 * loaded from disk when it is not cached.
	 */	
	public final String getContent (TypedFile file) {
		if (!file.hasFlags())
			return null;
	
		String ret = null; 
		if (file.isSameFile (currentFile)) {
			// Check first for flushed changes
			this.synchronize();
		}
		// Content reloaded from disk is normalized, which also stores it back into the cache;
		// cached content is returned as stored.
		if (!this.cache.hasContent (file)) {
			ret = this.cache.reloadFromDisk (file);
			if (ret != null)
				ret = this.normalizeContent (file, ret);
		}
		else {
			ret = this.cache.getContent (file);
		}
		return ret;
	}

	/**
	 * Returns a collection containing the files modified into the
	 * cache plus the current file if it was modified.
	 */	
	public final List getModifiedFiles() {
		// Synchronizes first the current file modified into the session
		// with the document cache.
		if (currentFile != null && cache.isModified (currentFile) == false)
			this.synchronize();
	
		final int size = this.cache.size();
		DocumentEntry next;
		List ifiles = new Vector();
		for (int i = 0; i < size; i++) {
			next = this.cache.getEntry(i);
			if (cache.isModified (next.document))
				ifiles.add (next.document);			
		}
		return ifiles;
	}

	/**
	 * Reloads the document file from disk and updates 
	 * the session when the file was previously saved as current.
	 * Any changes previously requested for the file will be lost.
	 */	
	public final void revert (TypedFile file) {
		if (file == null)
			throw new NullPointerException (StringTable.getString (6693));

		this.cache.clearContent (file);
		if (file.isSameFile (this.currentFile)) {
			if (file.getFile().exists ()) {
				// If the file exists reloads it.
				this.currentFile = null; 
				this.setCurrentFile (file);
			}
			else {
				this.setCurrentFile (null);
			}
			this.dirty = false;
		}
		this.setModified (file, false);		
	}
	
	/**
	 * Disposes the reference for the specified file argument.
	 * This method will select a null file when the current is removed.
	 */
	public final void forget (TypedFile file) {	
		if (file == null)
			throw new NullPointerException (StringTable.getString (6693));

		if (file.isSameFile (currentFile))
			this.setCurrentFile (null);
		
		this.cache.remove (file);
	}

	/**
	 * Whether the file is still modified.
	 */
	public final boolean isModified (TypedFile file) {

		// Types 1 and 2 report whether any file at all is modified rather than this file alone.
		if (file.getType () == 1 || file.getType () == 2)		
			return this.hasModifiedFiles ();

		if (this.isCurrentFile (file)) {
			this.synchronize();
		}
		return this.cache.isModified (file);
	}

	/**
	 * Scripts a flush instruction into the session 
	 * to request the preservation of any changes. 
	 */	
	public final boolean flushChanges () {
		this.dirty = true;
		return this.synchronize();
	}	

	/**
	 * Saves the current edited file into the DocumentCache
	 * if there are changes. Returns whether the document data model
	 * has been modifed after the execution of this function. 
	 */	
	protected final boolean synchronize () {
		// Without a pending change the session text is not read and false is returned.
		if (!dirty)
			return false;			
		dirty = false;
		boolean ret = false;
		String content;
		if (currentFile != null) {
			content = this.cache.getContent (currentFile);
			
			final String raw = this.getSessionContent();
		    final String later = this.normalizeContent (currentFile, raw);
	    	// Normalized text is written back into the editor only when normalization changed it.
	    	if (later != null && !later.equals(raw))
				this.setSessionText(later);
			// Compares with the cache content read before normalizeContent overwrote it; a null
			// result means the text did not parse and nothing is marked.
			if (later != null && !later.equals(content)) {
				// If changes are found
				this.setModified (currentFile, true);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Returns the content of the editor associated to the current 
	 * document. 
	 */	
	public String getSessionContent () {
		return this.session.getText();
	}

	/**
	 * Sets the text on the session editor and returns whether
	 * the session accepted it.
	 * 
	 * @param content - The formulaText to be inserted on the editor. Never null.
	 */
	public final boolean setSessionText (String content) {
		return this.session.setText (content);
	}

	/**
	 * Flushes the session changes and saves the current file.
	 * Returns true when there is no current file.
	 */
	public final boolean saveCurrentFile () {
		boolean ret = true;
		if (currentFile != null) {
			this.flushChanges();
			// The current file is flushed first so the cache holds the latest session text before
			// writing.
			ret = this.cache.save(currentFile);
		}
		return ret;
	}
	
	/**
	 * Sets a formatted version of the specified content to the document manager
	 * cache and propagates it to the session.
	 *
	 * @param xml A text representation of the new document content. Never null.
	 */
	private final void updateContent (TypedFile file, String xml) {
		if (!file.hasFlags())
			return;
			
		String old = this.cache.getContent (file);
		String later = this.normalizeContent (file, xml);
		if (later != null && !later.equals(old))
			this.setModified (file, true);
		// Updates current view only.
		if (file.isSameFile(currentFile)) {
			if (later != null)
				this.setSessionText (later);
		}
	}
	
	public final boolean hasModifiedFiles () {
		// Short-circuits: the session is synchronized only when no cached entry is already
		// modified.
		return !this.cache.noneModified() || this.synchronize();
	}

	/**
	 * Parses the content, lets <code>adaptDocument</code> change it and
	 * stores the result in the cache. Returns null when the content
	 * cannot be parsed.
	 */
	private final String normalizeContent (TypedFile file, String formulaText) {
		try {
			final org.w3c.dom.Document doc = xmlTransformer.parseString (formulaText);
			if (this.adaptDocument (file, doc)) {
				// the document has been modified.
				formulaText = xmlTransformer.nodeToString (doc);
				this.setModified (file, true);
			}
			// Even unchanged text replaces the cached content, so callers that compare must read
			// the old value before this call.
			this.cache.setContent (file, formulaText);
			return formulaText;
		}
		catch (SAXException e) {	
			reporter.reportError(StringTable.getString (1147), e, true); 
		}
		return null;
	}

	/**
	 * Callback. Returns whether the given document was changed;
	 * this implementation never changes it.
	 */
	protected final boolean adaptDocument (TypedFile file, org.w3c.dom.Document doc) {
		return false;
	}
	
	/**
	 * Marks the session content as dirty when the watched property changes.
	 */
	public final void propertyChange (PropertyChangeEvent e) {
		final String name = e.getPropertyName();
		if (name.equals (StringTable.getString (1689))) {
			dirty = true;
		}
	}

	/**
	* Returns the PropertyChangeSupport of this manager.
	*/
	public final PropertyChangeSupport getPropertyChangeSupport () {
		return this.changeSupport;
	}	
	
	public final void setCurrentRaw (TypedFile f) {
		this.currentFile = f;
	}	

	public final void markModified (TypedFile file) {
		this.setModified (file, true);
	}
	
	private final void setModified (TypedFile file, boolean modified) {
		cache.setModified (file, modified);
		// Old and new values are always true and false, so every call fires an event whatever the
		// modified state was.
		this.changeSupport.firePropertyChange(StringTable.getString (1894), true, false);		
	}
}
