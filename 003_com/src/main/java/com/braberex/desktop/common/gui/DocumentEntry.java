/*
 * Holds one cached document's file, modified flag and XML text; DocumentCache matches entries by
 * equals on document.
 */
package com.braberex.desktop.common.gui;

import settings.TypedFile;

/**
 * Data container.
 */
public class DocumentEntry {
    public TypedFile document;
    public boolean modified;
	public String content;

	public DocumentEntry () { }

	public DocumentEntry (TypedFile file) {
		this.document = file;
	}
}
