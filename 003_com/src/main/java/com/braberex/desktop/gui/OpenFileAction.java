/*
 * A menu action that opens a file, or runs a plain open, through the controller reached from its
 * MenuActions owner.
 */
package com.braberex.desktop.gui;

import app.strings.StringTable;

import java.io.File;

import javax.swing.KeyStroke;

class OpenFileAction extends ReflectiveAction
{
	private final MenuActions owner;

	OpenFileAction(MenuActions menuActions, String text, String icon, String command, KeyStroke keyStroke)
	{
		super(menuActions, text, icon, command, keyStroke);
		owner = menuActions;
	}

	protected final void invokeCommand(String command)
	{
		// The path is everything after the command's first colon. With no colon, indexOf gives -1,
		// so the whole command is used. A null command, or one without the prefix, runs the plain
		// open.
		if (command != null && command.startsWith(StringTable.getString(1192)))
		{
			File file = new File(command.substring(command.indexOf(':') + 1));
			MenuActions.getController(owner).open(file);
		} else
			MenuActions.getController(owner).open();
	}
}
