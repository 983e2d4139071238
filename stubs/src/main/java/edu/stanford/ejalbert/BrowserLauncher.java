/*
 * Stand-in for the browser launcher library, whose served build lacks the form the desktop calls:
 * it opens a URL in the system's browser through java.awt.Desktop.
 */
package edu.stanford.ejalbert;

import java.awt.Desktop;
import java.net.URI;

public class BrowserLauncher {

	/** The argument is the caller's error handler; failures are thrown instead. */
	public BrowserLauncher(Object errorHandler) {
	}

	public void openURLinBrowser(String url) throws Exception {
		Desktop.getDesktop().browse(new URI(url));
	}

}
