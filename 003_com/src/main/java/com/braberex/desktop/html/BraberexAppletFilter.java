package com.braberex.desktop.html;

import java.util.Enumeration;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.AppletTag;

import app.strings.StringTable;

/**
 * Node filter that accepts applet tags matching the application's applets.
 */
public class BraberexAppletFilter implements NodeFilter {

	private final AppletHtmlFile parent;

	public BraberexAppletFilter(final AppletHtmlFile p) {
		parent = p;
	}

	/**
	 * @return TRUE if the applet's attribute starts with <code>StringTable.getString(6)</code>, or if one of its
	 * parameters is named <code>StringTable.getString(18)</code> or <code>StringTable.getString(33)</code>
	 */
	@SuppressWarnings("unchecked")
	public final boolean accept(final Node node) {
		// Only applet tags are considered; every other node is rejected.
		if (node instanceof AppletTag) {
			final AppletTag tag = (AppletTag) node;

			// A tag without this attribute gives null here, and then only its parameters can
			// accept it.
			final String attributeValue = tag.getAttribute(StringTable.getString(1));
			// A matching attribute prefix accepts the tag before any parameter is checked.
			if (attributeValue != null && attributeValue.startsWith(StringTable.getString(6)))
				return true;

			// getAppletParams gives a raw table, hence the unchecked cast and the suppression
			// above.
			for (final Enumeration<Object> e = tag.getAppletParams().keys(); e.hasMoreElements();) {
				final String paramName = (String) e.nextElement();
				// Parameter names are compared ignoring case.
				if (paramName.equalsIgnoreCase(StringTable.getString(18)) ||
					paramName.equalsIgnoreCase(StringTable.getString(33)))
					return true;
			}
		}

		// Reached by non-applet nodes and by applets that match neither test.
		return false;
	}

}
