/*
 * Window adapter holding the export dialog it was constructed with.
 */
package com.braberex.desktop.html;

import java.awt.event.WindowAdapter;

class ExportDialogWindowAdapter extends WindowAdapter {

	private final ExportHTMLDialog dialog;

	ExportDialogWindowAdapter(final ExportHTMLDialog dialog) {
		super();
		this.dialog = dialog;
	}

}
