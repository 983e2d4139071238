package com.braberex.util.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import app.strings.StringTable;

/**
 * This implementation adapts a {@link java.io.FileFilter} to a
 * {@link javax.swing.filechooser.FileFilter Swing file filter}, so
 * they can be used in graphical as well as non-graphical applications.
 *
 */

public class FileFilterAdapter extends FileFilter {
	private java.io.FileFilter filter;
	private String description;

	/**
	 * Initialize an adapter with a {@link java.io.FileFilter filter} and a
	 * description {@code String}.
	 * @param filter An {@link java.io.FileFilter} implementation.
	 * @param description A {@code String} containing the filter description.
	 */
	public FileFilterAdapter(java.io.FileFilter filter, String description) {
		// A filter is required; failing early means accept never has to deal with null.
		if (filter == null) {
			throw new NullPointerException(StringTable.getString(5261)); 
		}
		if (description == null) {
			// A null description becomes an empty string, so getDescription never returns null.
			description = ""; 
		}
		this.description = description;
		this.filter = filter;
	}

	/**
	 * Tests whether or not the specified abstract pathname should be
	 * included in a pathname list.
	 *
	 * @param  file  The abstract pathname to be tested
	 * @return  <code>true</code> if and only if <code>file</code>
	 *          should be included
	 */
	public final boolean accept(File file) {
		// The decision is left entirely to the wrapped java.io filter.
		return filter.accept(file);
	}

	/**
	 * Returns the description of this filter. For example: "JPEG Image Files" or
	 * "Gif and Tif Images"
	 */
	public final String getDescription() {
		return description;
	}

	public final java.io.FileFilter getFilter() { return filter; }
}
