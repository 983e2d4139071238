/*
 * When run, opens the help window by creating a HelpWindow and calling createWindow.
 */
package com.braberex.desktop.gui;

import app.help.HelpWindow;

/*package*/ class DesktopLauncher implements Runnable
{
	public final void run()
	{
		HelpWindow help = new HelpWindow();
		help.createWindow();
	}
}
