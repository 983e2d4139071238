/*
 * Stand-in for the browser launcher library, whose served build lacks the form the desktop calls:
 * it opens a URL in the system's browser through java.awt.Desktop, or xdg-open where that cannot.
 */
package edu.stanford.ejalbert;

import java.awt.Desktop;
import java.net.URI;

public class BrowserLauncher {

	/** The argument is the caller's error handler; failures are thrown instead. */
	public BrowserLauncher(Object errorHandler) {
	}

	public void openURLinBrowser(String url) throws Exception {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			Desktop.getDesktop().browse(new URI(url));
		else
			// Where the JDK cannot browse (Linux without GNOME), the system's own opener does.
			new ProcessBuilder("xdg-open", url).inheritIO().start();
	}

}
