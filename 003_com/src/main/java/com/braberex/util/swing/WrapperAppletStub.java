/*
 * Answers the applet's stub queries from its owning AppletWrapper. Parameters and code base come
 * from the wrapper's Properties, and the document base and context come from the wrapper. Resize
 * requests become a new preferred size.
 */
package com.braberex.util.swing;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;

import app.strings.StringTable;

class WrapperAppletStub implements AppletStub {
	private final AppletWrapper wrapper;

	public WrapperAppletStub(AppletWrapper wrapper) {
		this.wrapper = wrapper;
	}

	public final boolean isActive() {
		// Always reports inactive, whatever the wrapper's running flag says.
		return false;
	}

	public final URL getDocumentBase() {
		return wrapper.getDocumentBase();
	}

	public final URL getCodeBase() {
		try {
			String codeBase = AppletWrapper.parametersOf(wrapper).getProperty(
					StringTable.getString(1549)); 
			// A missing code base property yields null; a malformed URL is printed and also yields
			// null.
			if (codeBase != null) {
				return new URL(codeBase);
			} else {
				return null;
			}
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public final String getParameter(String key) {
		return AppletWrapper.parametersOf(wrapper).getProperty(key);
	}

	public final AppletContext getAppletContext() {
		return AppletWrapper.contextOf(wrapper);
	}

	public final void appletResize(int width, int height) {
		wrapper.setPreferredSize(new Dimension(width, height));
		// Revalidating makes the layout pick up the new preferred size.
		wrapper.revalidate();
	}
}
