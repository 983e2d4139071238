/*
 * Stand-in for the browser launcher library: opens one URL with a BrowserLauncher when run, so
 * that the caller can do it on its own thread.
 */
package edu.stanford.ejalbert;

public class BrowserLauncherRunner implements Runnable {

	private final BrowserLauncher launcher;
	private final String url;

	/** The last argument is the caller's error handler; failures are printed instead. */
	public BrowserLauncherRunner(BrowserLauncher launcher, String url, Object errorHandler) {
		this.launcher = launcher;
		this.url = url;
	}

	public void run() {
		try {
			launcher.openURLinBrowser(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
