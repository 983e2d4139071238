package com.braberex.desktop.common.gui;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class AppletEnumeration implements Enumeration {
	/**
	 * The host has exactly one applet, so this enumeration gives back one element only.
	 */
	boolean hasMore;
	private final AppletContextImpl context;

	AppletEnumeration(AppletContextImpl context) {
		this.context = context;
		hasMore = true;
	}

	public final boolean hasMoreElements() {
		return hasMore;
	}

	public final Object nextElement() {
		if (hasMore) {
			// Cleared before the applet is read, so the one element is given at most once.
			hasMore = false;
			// Read when asked for, so it is whichever applet the host holds then, and may be null.
			return AppletContextImpl.getHostApplet(context).applet;
		}
		// Enumeration's rule once the one element has been given.
		throw new NoSuchElementException();
	}
}
