/*
 * Runs three dialog steps in order: store the server list, write the servers, then refresh the
 * list. Any exception is wrapped in an Error.
 */
package com.braberex.desktop.html;

import java.util.Vector;

class ServerListSaveTask implements Runnable
{
	private final Vector servers;
	private final ExportHTMLDialog dialog;
	
	ServerListSaveTask(ExportHTMLDialog dialog, Vector servers)
	{
		this.dialog = dialog;
		this.servers = servers;
	}
	
	public final void run()
	{
		try
		{
			ExportHTMLDialog.storeServers(dialog, servers);
			dialog.writeServers();
			dialog.updateListServers();
		}
		catch (Exception ex)
		{
			throw new Error(ex);
		}
	}
}
