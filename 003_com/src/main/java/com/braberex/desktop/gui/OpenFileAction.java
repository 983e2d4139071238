package com.braberex.desktop.gui;

import app.strings.StringTable;

import java.io.File;

import javax.swing.KeyStroke;

class OpenFileAction extends ReflectiveAction
{
	private final MenuActions owner;

	OpenFileAction(MenuActions menuActions, String s, String s1, String s2, KeyStroke keyStroke)
	{
		super(menuActions, s, s1, s2, keyStroke);
		owner = menuActions;
	}

	protected final void invokeCommand(String s)
	{
		// Commands with the expected prefix carry a file path after the first colon; anything
		// else, including null, opens the default open flow.
		if (s != null && s.startsWith(StringTable.getString(1192)))
		{
			String s1 = s.substring(s.indexOf(':') + 1);
			File file = new File(s1);
			MenuActions.getController(owner).open(file);
		} else
			MenuActions.getController(owner).open();
	}
}
