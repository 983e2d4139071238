/*
 * When a window is closing, the controller is asked to exit. After any window has closed, the JVM
 * exits with status 0 once the controller's shared desktops collection is empty.
 */
package com.braberex.desktop.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter
{
    private final BraberexDesktopController controller;

    WindowCloseListener(BraberexDesktopController controller)
    {
        this.controller = controller;
    }

	public final void windowClosing(WindowEvent e)
	{
	    controller.exit();
	}
	
	public final void windowClosed(WindowEvent e)
	{
		if (BraberexDesktopController.desktops.size()==0) //already closed
		{
			System.exit(0);
		}
	}
}
