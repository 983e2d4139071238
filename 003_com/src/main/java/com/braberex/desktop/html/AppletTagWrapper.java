package com.braberex.desktop.html;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.lexer.Page;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.AppletTag;
import org.htmlparser.tags.CompositeTag;
import org.htmlparser.util.NodeList;

import app.strings.StringTable;

/**
 * The <code>AppletTagWrapper</code> class wraps an HtmlParser
 * <code>AppletTag</code> and simplifies reading and changing its
 * parameters. New parameter tags are created with the <code>Lexer</code> class.
 */
public class AppletTagWrapper {

	/**
	 * Every method works on this tag, which must be set and belong to a parsed page.
	 */
	private AppletTag appletTag;

	/**
	 * Create a new <code>AppletTagWrapper</code> wrapping the given
	 * <code>AppletTag</code> of HtmlParser.
	 * 
	 * @param tag
	 */
	public AppletTagWrapper(final AppletTag tag) {
		setAppletTag(tag);
	}

	/**
	 * @return The current applet tag wrapped
	 */
	public final AppletTag getAppletTag() {
		return appletTag;
	}

	/**
	 * Change the current applet tag wrapped.
	 * 
	 * @param tag
	 */
	public final void setAppletTag(final AppletTag tag) {
		appletTag = tag;
	}

	/**
	 * Add a parameter to the applet tag.
	 * 
	 * @param name  The parameter's name
	 * @param value  The parameter's value
	 */
	@SuppressWarnings("unchecked")
	public final void addParam(final String name, final String value) {
		// Build the new parameter tag
		final Vector vec = new Vector();
		// The first attribute of a tag node holds the tag name; the unnamed ones that follow act
		// as whitespace between the attributes.
		Attribute attr = new Attribute();
		attr.setName(StringTable.getString(3116));
		vec.addElement(attr);
		vec.addElement(new Attribute(StringTable.getString(2129)));
		vec.addElement(new Attribute(StringTable.getString(2929), StringTable.getString(3690), name, '\''));
		vec.addElement(new Attribute(StringTable.getString(2129)));
		vec.addElement(new Attribute(StringTable.getString(3684), StringTable.getString(3690), value, '\''));
		// Position 0,0 means the new tag maps to no place in the source page.
		final TagNode param = ((TagNode) (new Lexer()).createTagNode(appletTag.getPage(), 0, 0, vec));

		// Append it to the applet's children
		if (appletTag.getChildren() == null) {
			// An applet with no children gets a list created before the parameter is appended.
			appletTag.setChildren(new NodeList());
		}
		appletTag.getChildren().add(param);
	}

	/**
	 * Search for a parameter in the applet and change its value. If such
	 * parameter is not declared, then it is created.
	 * 
	 * @param name  The parameter's name
	 * @param value  The parameter's value
	 */
	public final void setParam(final String name, final String value) {
		final TagNode param = findParam(name);

		if (param != null) {
			param.setAttribute(StringTable.getString(3684), value);
		} else {
			addParam(name, value);
		}
	}

	/**
	 * Remove a param
	 * 
	 * @param name  The parameter's name
	 */
	public final void removeParam(final String name) {
		final TagNode param = findParam(name);

		if (param != null) {
			// Only the first matching parameter is removed; duplicates remain.
			appletTag.getChildren().remove(appletTag.getChildren().indexOf(param));
		}
	}

	/**
	 * Find a param
	 * 
	 * @param name  The parameter's name
	 * @return The param with the given name or <code>NULL</code> if such
	 * param is not present.
	 */
	public final TagNode findParam(final String name) {
		final NodeList appletChildren = appletTag.getChildren();

		if (appletChildren == null) {
			return null;// The applet has no children.
		}

		for (int i = 0; i < appletChildren.size(); i++) {
			final Node appletChild = appletChildren.elementAt(i);
			if (appletChild instanceof TagNode) {
				final TagNode tag = (TagNode) appletChild;
				// Matches a parameter tag whose name is the given one.
				if (((Attribute) tag.getAttributesEx().get(0)).getName().equalsIgnoreCase(StringTable.getString(3116))
						&& tag.getAttribute(StringTable.getString(2929)).equals(name)) {
					return tag;
				}
			}
		}
		return null;
	}

	/**
	 * @return The whole document's html
	 */
	public final String getHtml() {
		// The walk climbs from the applet to the topmost node and renders it; the page's text
		// before and after that node, such as a doctype or comments, is kept as it was read.
		Node root = appletTag;

		while (root.getParent() != null) {
			root = root.getParent();
		}
		final Page page = appletTag.getPage();
		final int end = root instanceof CompositeTag && ((CompositeTag) root).getEndTag() != null
				? ((CompositeTag) root).getEndTag().getEndPosition() : root.getEndPosition();
		return page.getText(0, root.getStartPosition()) + root.toHtml()
				+ page.getText(end, page.getText().length());
	}

	/**
	 * @return the applet's parameters, with lower case names
	 */
	@SuppressWarnings("unchecked")
	public final Properties getParamProperties() {
		final Properties params = new Properties();
		final Enumeration paramNames = appletTag.getParameterNames();

		while (paramNames.hasMoreElements()) {
			final String paramName = (String) paramNames.nextElement();
			// Lower-cased names mean parameters differing only in case overwrite each other, with
			// the last one kept.
			params.put(paramName.toLowerCase(), appletTag.getParameter(paramName));
		}

		return params;
	}

	/**
	 * @return the non-empty attributes of the applet tag, skipping the first one, with lower case names
	 */
	public final Properties getAttributeProperties() {
		final Properties attributes = new Properties();
		final Vector attrs = appletTag.getAttributesEx();

		// Index 0 is skipped because it holds the tag name, not a real attribute.
		for (int a = 1; a < attrs.size(); a++) {
			final Attribute attr = (Attribute) attrs.get(a);
			if (attr.getName() != null && !attr.getName().equals("")
					&& attr.getValue() != null && !attr.getValue().equals("")) {
				attributes.put(attr.getName().toLowerCase(), attr.getValue());
			}
		}

		return attributes;
	}

	/**
	 * @return The value of the first of two applet attributes that is present, or <code>NULL</code>
	 */
	public final String getSrc() {
		if (appletTag.getAttribute(StringTable.getString(2929)) != null) {
			return appletTag.getAttribute(StringTable.getString(2929));
		}
		else if (appletTag.getAttribute(StringTable.getString(3098)) != null) {
			return appletTag.getAttribute(StringTable.getString(3098));
		}

		return null;
	}

	/**
	 * @return The decoded value of a parameter, or <code>NULL</code> if it is absent
	 */
	public final String getCode() {
		final String code = getParamProperties().getProperty(StringTable.getString(18));
		// Decoded with the same routine used for HTML files.
		return code != null ? AppletHtmlFile.decodeHtml(code) : null;
	}

}
