/*
 * Starts the desktop user interface. Each constructor builds a BraberexDesktopController from a
 * file, an HTML file description, a document string with a language, or nothing. run then
 * initializes the controller, sets the main frame's size and name, centers and shows it, and calls
 * start.
 */
package com.braberex.desktop.gui;

import app.strings.StringTable;

import com.braberex.desktop.html.HtmlFileInfo;
import com.braberex.util.swing.FrameUtils;

import java.io.File;

import javax.swing.JFrame;

/**
 * User interface for the application.
 */
public class DesktopApp implements Runnable
{
	final BraberexDesktopController controller;

	public DesktopApp(File file) throws Exception
	{
		this.controller = new BraberexDesktopController(file);
	}

	public DesktopApp(HtmlFileInfo htmlFileInfo) throws Exception
	{
		this.controller = new BraberexDesktopController(htmlFileInfo);
	}

	public DesktopApp(String document, String language) throws Exception
	{
		this.controller = new BraberexDesktopController(document, language);
	}

	public DesktopApp() throws Exception
	{
		this.controller = new BraberexDesktopController();
	}

	/**
	 * Shows the interface for the application.
	 */
	public final void run()
	{
		// The frame is fetched only after initialize, and start runs only once the frame is
		// visible.
		controller.initialize();

		JFrame frame = controller.getMainFrame();
		frame.setSize(800, 600);
		frame.setName(StringTable.getString(45));
		FrameUtils.center(frame);
		frame.setVisible(true);

		controller.start();
	}
}
