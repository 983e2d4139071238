package app.help;

import com.braberex.desktop.gui.BraberexDesktopController;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Exits the application once the help window is closed and no desktop is
 * left open.
 */
class CloseExitListener extends WindowAdapter {

	private final HelpWindow helpWindow;

	CloseExitListener(HelpWindow helpWindow) {
		super();
		this.helpWindow = helpWindow;
	}

	/**
	 * @see java.awt.event.WindowAdapter#windowClosed(java.awt.event.WindowEvent)
	 */
	public final void windowClosed(WindowEvent we) {
		if (BraberexDesktopController.countDesktops() == 0) {
			System.exit(0);
		}
	}

}
