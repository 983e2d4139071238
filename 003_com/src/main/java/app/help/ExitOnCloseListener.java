package app.help;

import com.braberex.desktop.gui.BraberexDesktopController;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Exits the application when a window is closed and no desktop is left open
 */
class ExitOnCloseListener extends WindowAdapter {

	private final HelpWindow helpWindow;

	ExitOnCloseListener(HelpWindow helpWindow) {
		super();
		this.helpWindow = helpWindow;
	}

	/**
	 * Same rule as CloseExitListener: exits only when no desktop remains.
	 */
	public final void windowClosed(WindowEvent e) {
		if (BraberexDesktopController.countDesktops() == 0) {
			System.exit(0);
		}
	}
}
