/*
 * Enumerates exactly one element, the applet of the wrapper behind the given context, as
 * AppletContext.getApplets requires.
 */
package com.braberex.util.swing;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class AppletEnumeration implements Enumeration {
	boolean hasMore;
	private final WrapperAppletContext context;

	AppletEnumeration(WrapperAppletContext context) {
		this.context = context;
		hasMore = true;
	}

	public final boolean hasMoreElements() {
		return hasMore;
	}

	public final Object nextElement() {
		if (hasMore) {
			// Cleared before returning, so a second call throws NoSuchElementException.
			hasMore = false;
			return AppletWrapper.appletOf(WrapperAppletContext.wrapperOf(context));
		}
		throw new NoSuchElementException();
	}
}
