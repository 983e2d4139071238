/*
 * Loads and saves docking sessions. setCurrentFile sends HTML applet files through loadHtmlFile
 * and applyHtmlFile, and sends every other file through getContent and loadDocument. loadDocument
 * parses the XML, picks the editor language, rebuilds the docked panels and layout, and loads the
 * main content. getSessionContent builds the reverse document from applet properties, code,
 * dockables, HTML details and layout. currentFile and lastFile are shared between the load steps.
 * Applet state travels as hex text: encodeStream writes it and hexToStream reads it back.
 */
package app.docking;

import com.vlsolutions.swing.docking.Dockable;
import com.braberex.desktop.common.gui.AppContext;
import com.braberex.desktop.common.gui.DocumentManager;
import com.braberex.desktop.common.gui.EditorSession;
import com.braberex.desktop.common.gui.LocalizedClassLoader;
import com.braberex.desktop.gui.DockApplets;
import com.braberex.desktop.gui.DockPanel;
import com.braberex.desktop.gui.BraberexDesktopController;
import com.braberex.desktop.html.AppletHtmlFile;
import com.braberex.desktop.html.AppletTagWrapper;
import com.braberex.desktop.html.HtmlFileInfo;
import com.braberex.desktop.html.HtmlFilterReader;
import com.braberex.util.swing.AppletWrapper;
import com.braberex.xml.util.XmlEscaper;
import app.reflect.ReflectiveInvoker;
import app.strings.StringTable;
import settings.TypedFile;

import java.awt.Component;
import java.awt.Panel;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;


import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Extends DocumentManager and uses its inherited currentFile, cache, reporter, session, context
 * and xmlTransformer. It adds docking-specific loading and saving on top of them.
 */
public class DockLayoutController extends DocumentManager
{
	/**
	 * Docking environment. loadDocument closes and refills it. getSessionContent serializes its
	 * dockables and layout XML.
	 */
	private DockApplets dockApplets;
	/**
	 * Descriptor of the file being loaded. readHtmlAttributes may replace it with an HtmlFileInfo,
	 * and setCurrentFile then adopts that replacement as currentFile.
	 */
	private TypedFile lastFile;
	
	public DockLayoutController(AppContext context, EditorSession session, DockApplets dockApplets)
	{
		super(context, session);
		this.dockApplets = dockApplets;
	}
	
	/**
	 * A current file that fails to synchronize is added to the cache once, and only if it still
	 * exists on disk. Type 256 files go through loadHtmlFile; all other files are read with
	 * getContent and parsed by loadDocument.
	 */
	public final void setCurrentFile(TypedFile newfile)
	{
		// Keep the last content to avoid lost changes
		if(currentFile != null && !synchronize()) {
			File file = currentFile.getFile();
			if(!cache.contains(currentFile) && file.exists()) {
				cache.add(currentFile);
			}
		}
		// Cleared before loading so that any failed path leaves it null, which triggers the
		// session reset below.
		currentFile = null;

		if (newfile != null)
		{
			if (newfile.getType() == 256)
			{
				// The cast relies on type 256 descriptors always being HtmlFileInfo instances.
				if (!loadHtmlFile((HtmlFileInfo) newfile))
				{
					// Nothing could be loaded, so currentFile stays null and the session is reset
					// at the end.
					reporter.reportWithArg(StringTable.getString(2249), newfile.getFile().getName());
				}
				else 
				{
					currentFile = newfile;
					// Changes are flushed only after the HTML applet was applied successfully.
					flushChanges();
				}
			}
			else
			{
				String buffer = getContent(newfile);
				
				if (buffer != null)
				{
					// Must be set before loadDocument, because readHtmlAttributes builds its
					// HtmlFileInfo from this value.
					lastFile = newfile;
					
					// On success lastFile becomes current rather than newfile, so an HTML
					// descriptor read from the document takes newfile's place.
					if (loadDocument(buffer, newfile))
						currentFile = lastFile;
				}
			}
		}
		
		if(currentFile == null) {
			// Reset the session when nothing could be loaded
			session.clear();
		}
	}

	/**
	 * Build the content of a document to be saved as a session.<br>
	 * This consists of applet properties, code, docked applets, HTML file information and layout.
	 * @return document string.
	 */
	public final String getSessionContent()
	{
		// Type 32 documents use the inherited format. Every other type gets the composite document
		// built below.
		if (getCurrentFile() != null && getCurrentFile().getType() == 32)
			return super.getSessionContent();

		try
		{
			AppletWrapper wrapper = session.getAppletWrapper();
			String buffer = describeProperties(wrapper.getApplet());							// Applet properties
			// The header is prepended after the properties are built, so the final order is
			// header, properties, code, applets, HTML, layout.
			buffer = StringTable.getString(2506) + buffer;										// Header
			buffer = buffer + session.getText();												// Code
			// Saving has side effects here: buildAppletDir also re-keys the dockables and resets
			// the session's loaded panel list.
			buffer = buffer + buildAppletDir();													// Applet Directory
			buffer = buffer + describeHtmlFile();												// HTML information
			buffer = buffer + StringTable.getString(2535) + dockApplets.getDockXML()			// Layout
				+ StringTable.getString(2545) + StringTable.getString(2556);					// Closing
			return buffer;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			reporter.reportWithArg(StringTable.getString(2572), ex);
			// On any failure the error is reported and an empty string is returned instead of
			// partial content.
			return "";
		}
	}
	
	/**
	 * Parses the buffer, switches the editor language when the file's info differs from the
	 * session's, then dispatches on file type. Any exception, including parse errors, is reported
	 * and yields false.
	 */
	public final boolean loadDocument(String buffer, TypedFile newfile)
	{
		try
		{
			Document doc = xmlTransformer.parseString(buffer);
		
			// If the info does not match the existing editor, load a new one
			String id = session.getInfo();
			// A missing info value is filled from the dockable id found in the document.
			if(newfile.getInfo() == null || newfile.getInfo().equals("")) {
				newfile.setInfo( getDockableId(doc) );
			}
			// A new LocalizedClassLoader is built only when the language differs from the one the
			// session already has. When info is empty, the session's own id is reselected.
			if (!newfile.getInfo().equals(id))
			{
				LocalizedClassLoader loader = new LocalizedClassLoader(context);
				loader.scanDirectory(BraberexDesktopController.appletDir);
				if(newfile.getInfo() != null && !newfile.getInfo().equals(""))
					loader.selectLanguage(session, newfile.getInfo());
				else
					loader.selectLanguage(session, id);

				session.addPlotterFrameListener(dockApplets);
			}
			
			// Type 32 text goes whole to the inherited loader. Type 256 only binds the file to the
			// session.
			if (newfile.getType() == 32)
			{
				session.setFile(newfile.getFile());
				return super.setSessionText(buffer);
			}
			else if (newfile.getType() == 256)
			{
				session.setFile(newfile.getFile());
				return true;
			}
			else
			{
				// Runs first so that lastFile is already updated when setCurrentFile reads it
				// afterwards.
				readHtmlAttributes(doc);
		
				String content = documentType(doc);
				String layout = getDockXml(doc);
				// Panels are built from the document before the old dockables are closed.
				Panel[] panels = createPanels(doc);
				applyGlobalProperties(doc);
				
				dockApplets.closeDockables();

				// Keep track of what we load
				Vector loadedPlotters = new Vector();
				
				// Create applets and load them in the docking environment
				for (int i = 0; i < panels.length; ++i)
				{
					DockPanel dp = new DockPanel(panels[i], reporter);
					dockApplets.getDesk().registerDockable(dp);
					dockApplets.addDockable(dp);
					loadedPlotters.addElement(panels[i]);
				}
		
				// The layout is applied only after every panel is registered, so the layout XML
				// can refer to them.
				if (layout != null)
					dockApplets.setDockXML(layout);
				
				// Without a content element, the load counts as successful, but no file or panel
				// list is recorded in the session.
				if (content == null)
					return true;

				// The file and panel list are recorded even when loadContent fails; its result is
				// passed on unchanged.
				boolean res = session.loadContent(content);
				session.setFile(newfile.getFile());
				session.setLoadedPlotterPanels(loadedPlotters);
				return res;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			reporter.reportError(StringTable.getString(1147), ex, true);
			return false;
		}
	}
	
	/**
	 * Finds the content element in three steps. First, the root itself if its name matches either
	 * accepted name. Next, the first descendant with the first name. Last, the first element child
	 * of the first wrapper element. Returns null when none exists.
	 */
	private String documentType(Document doc)
	{
		Element top = doc.getDocumentElement();
		
		if (top.getNodeName().equals(StringTable.getString(3071)) || top.getNodeName().equals(StringTable.getString(3079)))
			return xmlTransformer.nodeToString(top);

		NodeList nl = top.getElementsByTagName(StringTable.getString(3071));
		
		Node take = null;
		
		if (nl.getLength() > 0)
			take = nl.item(0);
		else
		{
			nl = top.getElementsByTagName(StringTable.getString(3089));
			Node n = nl.item(0);
			if (n == null)
				return null;
			
			n = n.getFirstChild();
			// Skips text and comment nodes, such as whitespace between tags.
			while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
				n = n.getNextSibling();
				
			take = n;
		}
		
		if (take == null)
			return null;
			
		return xmlTransformer.nodeToString(take);
	}

	/**
	 * Uses the same search as documentType but returns an attribute of the found element. Per DOM,
	 * getAttribute returns an empty string when the attribute is absent.
	 */
	public final String getDockableId(Document doc)
	{
		Element take = doc.getDocumentElement();
		
		if (!take.getNodeName().equals(StringTable.getString(3071)) && !take.getNodeName().equals(StringTable.getString(3079)))
		{
			NodeList nl = take.getElementsByTagName(StringTable.getString(3071));
			
			if (nl.getLength() > 0)
				take = (Element) nl.item(0);
			else
			{
				nl = take.getElementsByTagName(StringTable.getString(3089));
				Node n = nl.item(0);
				if (n == null)
					return null;
				
				Node child = n.getFirstChild();
				while (child != null && child.getNodeType() != Node.ELEMENT_NODE)
					child = child.getNextSibling();
				take = (Element) child;
			}
		}
		
		if (take == null)
			return null;
		
		return take.getAttribute(StringTable.getString(3175));
	}
	
	/**
	 * Returns the serialized layout element, or null if absent. Before serializing, it rewrites
	 * each dock attribute starting with the given prefix to a fixed value. This edits the parsed
	 * document in place.
	 */
	private String getDockXml(Document doc)
	{
		Element top = doc.getDocumentElement();
		Node n = top.getElementsByTagName(StringTable.getString(3028)).item(0);
		if (n == null)
			return null;
		
		NodeList nl = ((Element) n).getElementsByTagName(StringTable.getString(3043));
		
		for (int i = 0; i < nl.getLength(); ++i)
		{
			Element e = (Element) nl.item(i);
			String dock = e.getAttribute(StringTable.getString(3047));
			
			if (dock != null && dock.startsWith(StringTable.getString(3056)))
				e.setAttribute(StringTable.getString(3047), StringTable.getString(1836));
		}
		
		return xmlTransformer.nodeToString(n);
	}
	
	/**
	 * Locates the applet container, falling back to a second tag name. For each applet element it
	 * collects a version, hex code and properties, decodes the code into a stream for
	 * session.getPlotterPanel, and applies the properties to the component that the panel returns.
	 */
	private Panel[] createPanels(Document doc)
	{
		Vector result = new Vector();

		Element top = doc.getDocumentElement();
		NodeList nl = top.getElementsByTagName(StringTable.getString(2374));
		
		if (nl.getLength() <= 0)
			nl = top.getElementsByTagName(StringTable.getString(2990));
		
		Element ma = (Element) nl.item(0);
		if (ma == null)
			return new Panel[0];
		
		NodeList al = ma.getElementsByTagName(StringTable.getString(2912));

		for (int i = 0; i < al.getLength(); ++i)
		{
			Hashtable props = new Hashtable();
		
			String version = null;
			String code = ""; //$NON-NLS-1$
			Node n = al.item(i);
			// The attribute gives the initial version; a child element with the same name, read
			// below, overrides it.
			version = ((Element) n).getAttribute(StringTable.getString(2999));
			NodeList cl = n.getChildNodes();
			
			for (int j = 0; j < cl.getLength(); ++j)
			{
				Node c = cl.item(j);
				
				if (c.getNodeName().equals(StringTable.getString(2999)))
					version = XmlEscaper.getText(c);
				
				if (c.getNodeName().equals(StringTable.getString(3005)))
					code = XmlEscaper.getText(c);
				
				if (c.getNodeName().equals(StringTable.getString(2901)))
				{
					NodeList pl = c.getChildNodes();
					for (int k = 0; k < pl.getLength(); ++k)
					{
						Node p = pl.item(k);
						if (p.getNodeName().equals(StringTable.getString(2920)))
						{
							// Each property value is the serialized first child of its element,
							// stored under the element's name attribute. A repeated name keeps the
							// last value.
							String val = XmlEscaper.serialize(doc, p.getFirstChild(), StringTable.getString(2268));
							props.put(((Element) p).getAttribute(StringTable.getString(2929)), val);
						}
					}
				}
			} // for attributes
			
			// An applet with no code element keeps the empty string, which hexToStream turns into
			// an empty stream.
			DataInputStream stream = hexToStream(code);
			
			Panel panel = session.getPlotterPanel(stream);
			// The version is stored only when non-empty, and it replaces any property that has the
			// same key.
			if (version != null && !version.equals("")) //$NON-NLS-1$
				props.put(StringTable.getString(2999), version);

			// Properties go to the component returned by this reflective no-arg call, not to the
			// panel itself.
			Component c = (Component) ReflectiveInvoker.invokeNoArgs(panel, StringTable.getString(2759));

			applyProperties(c, props);
			
			// everything okay!!
			result.addElement(panel);
		} // for applet
		
		Panel[] ps = new Panel[result.size()];
		result.copyInto(ps);
		return ps;
	}
	
	// Builds the XML listing of the docked applets with their properties and state
	private String buildAppletDir()
	{
		// Runs in two passes. The first sets each dockable's key from its content and hands the
		// component list to the session. The second appends one entry per applet with its
		// properties and hex-encoded state.
		Dockable[] dockables = this.dockApplets.getDockables();
		
		Vector components = new Vector();
		
		for (int i = 0; i < dockables.length; ++i)
		{
			// The cast assumes every dockable is a DockPanel, as loadDocument registers them.
			DockPanel wrapper = (DockPanel) dockables[i];
			Component applet = wrapper.getContent();
			
			// Give each dockable a key derived from its content
			dockables[i].getDockKey().setKey(applet.toString());
			components.addElement(applet);
		}
		
		session.setLoadedPlotterPanels(components);

		String buffer = StringTable.getString(2729);

		for (int i = 0; i < dockables.length; ++i)
		{
			DockPanel wrapper = (DockPanel) dockables[i];
			Component applet = wrapper.getContent();
			
			// The state stream is fetched reflectively. encodeStream rewinds it before and after
			// reading, so it can be read again.
			DataInputStream state = (DataInputStream) ReflectiveInvoker.invokeNoArgs(applet, StringTable.getString(2740));
			String cover = encodeStream(state);
			
			Component c = (Component) ReflectiveInvoker.invokeNoArgs(applet, StringTable.getString(2759));
			String props = describeProperties(c);

            // Each entry wraps the property block and the hex state between fixed strings, in the
            // same order that createPanels reads them back.
            buffer += StringTable.getString(2771) + props + StringTable.getString(2782) + cover
                    + StringTable.getString(2792) + StringTable.getString(2802);
		}

		buffer += StringTable.getString(2813);

		return buffer;
	}
	
	/**
	 * Calls the component's property method reflectively with an empty Hashtable and flag 1 to
	 * fill it, then emits one key/value line per entry. Output order follows Hashtable
	 * enumeration, not insertion order.
	 */
	public final String describeProperties(Component component)
	{
		String result = StringTable.getString(2826);
		Hashtable props = new Hashtable();
		// read
        ReflectiveInvoker.invokeWithTypes(component, StringTable.getString(2839), new Class[] { props.getClass(),
                Integer.TYPE }, new Object[] { props, new Integer(1) });
		Enumeration keys = props.keys();
		
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			result += StringTable.getString(2858) + key + StringTable.getString(2678) + props.get(key) + StringTable.getString(2875);
		}
		
		result += StringTable.getString(2887);
		return result;
	}
	
	/**
	 * Uses the same reflective method as describeProperties but passes flag 0 and the caller's
	 * table, so the counterpart of describeProperties' output is applied.
	 */
	public final void applyProperties(Component component, Hashtable props)
	{
		// write
        ReflectiveInvoker.invokeWithTypes(component, StringTable.getString(2839), new Class[] { props.getClass(),
                Integer.TYPE }, new Object[] { props, new Integer(0) });
	}

	/**
	 * Writes each byte as two uppercase hex digits, high nibble first. For example, byte -1
	 * becomes 255 and then "FF", and byte 0x3C becomes "3C", so the text is twice the byte count.
	 * An IOException is swallowed, and the digits produced so far are returned.
	 */
	public final String encodeStream(DataInputStream dis)
	{
		StringBuffer b = new StringBuffer();
		
		try
		{
			// Rewinds to the stream's mark; the second reset below restores that position for
			// later readers.
			dis.reset();
			
			while (dis.available() > 0)
			{
				int ch = dis.readByte();
				
				// convert the signed byte to an unsigned value
				if (ch < 0)
					ch += 256;
				
				// After the sign fix ch is 0 to 255, so ch >> 4 and ch & 0xf are each 0 to 15.
				b.append((char)(hexChar((ch >> 4))));
				b.append((char)(hexChar(ch & 0xf)));
			}
			
			dis.reset();
		}
		catch (java.io.IOException ioe) {
		}
		
		return b.toString();
	}
	
	/**
	 * Digits map to 0 to 9. Letters map to their offset from A plus 10 in either case, so 'F' and
	 * 'f' give 15. Any other character gives 0.
	 */
	static final int hexValue(int c) 
	{
		 if (c >= '0' && c <= '9')
			 return c-'0';
			 
		 if (c >= 'A' && c <= 'Z')
			 return c-'A'+10;
			 
		 if (c >= 'a' && c <= 'z')
			 return c-'a'+10;
			 
		 return 0;
	}

	/**
	 * Maps 0 to 9 to '0' to '9' and 10 to 15 to 'A' to 'F'; for example, 12 gives 'C'.
	 */
	static final int hexChar(int value)
	{
		if (value >= 10)
			return value+'A'-10;
			
		return value+'0';
	}

	/**
	 * Inverse of encodeStream: "3CFF" yields the bytes 0x3C and 0xFF, and the cast stores 0xFF as
	 * -1. Length is halved, so a trailing odd character is ignored and an empty string gives an
	 * empty stream.
	 */
	public final DataInputStream hexToStream(String val)
	{
		int len = val.length() / 2;
		byte[] bits = new byte[len];
		int i = 0;
		
		for (int j = 0; j < len; ++j)
		{
			int value = hexValue(val.charAt(i)) * 16 + hexValue(val.charAt(i + 1));
			
			i += 2;
			bits[j] = (byte) value;
		}
		
		return new DataInputStream(new java.io.ByteArrayInputStream(bits));
	}
	
	/**
	 * Apply the document's global properties to the session applet.
	 * @param doc Source document.
	 */
	private void applyGlobalProperties(Document doc)
	{
		// Collects properties from every property set in the document. Sets whose parent is an
		// applet element are skipped, because createPanels applies those per panel. A later set
		// overrides an earlier one for the same name.
		Hashtable props = new Hashtable();
		NodeList pl = doc.getElementsByTagName(StringTable.getString(2901));
		for (int i = 0; i < pl.getLength(); ++i)
		{
			Element pe = (Element) pl.item(i);
			if (!pe.getParentNode().getNodeName().equals(StringTable.getString(2912)))
			{
				NodeList cl = pe.getChildNodes();
				for (int j = 0; j < cl.getLength(); ++j)
				{
					Node prop = cl.item(j);
					if (prop.getNodeName().equals(StringTable.getString(2920)))
					{
						String val = XmlEscaper.serialize(
										doc, prop.getFirstChild(), StringTable.getString(2268));
						String name = ((Element) prop).getAttribute(StringTable.getString(2929));
						props.put(name, val);
					}
				}
			}
		}
		
		// The global properties go to the session's main applet, not to the docked panels.
		AppletWrapper wrapper = session.getAppletWrapper();
		Component applet = wrapper.getApplet();
		applyProperties(applet, props);
	}
	
	// APPLET HTML FILE COLLECTIONS
	
	/**
	 * Open and apply a HTML applet file selecting the applet at the descriptor's index.
	 * @param info HTML file and optional applet selector.
	 * @return true if applet could be loaded.
	 */	
	private boolean loadHtmlFile(HtmlFileInfo info)
	{
		try
		{
			// The file is parsed from its absolute path. The applet count decides below whether
			// the derived file name needs a selection suffix.
			AppletHtmlFile html = new AppletHtmlFile(info.getFile().getAbsolutePath());
			Vector v = html.getApplets();
			// An applet index out of range throws and is reported by the catch below.
			AppletTagWrapper applet = (AppletTagWrapper) v.get(info.getAppletIndex());
			applyHtmlFile(info, applet, v.size() == 1);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			reporter.reportError(StringTable.getString(1147), e, true);
			return false;
		}
	}
	
	/**
	 * Apply an applet selected in an HTML file to the current session.
	 * @param info file descriptor for the HTML file.
	 * @param applet selected applet in the HTML file.
	 * @param singleApplet indicates if the HTML file contains a single applet.
	 * @throws SAXException if the applet code cannot be parsed.
	 */
	private void applyHtmlFile(HtmlFileInfo info, AppletTagWrapper applet, boolean singleApplet)
		throws SAXException
	{
		// Copies the tag's data into the descriptor, retargets it at a derived file name, selects
		// the editor language, and loads either the tag's inline code or a session parameter.
		Properties params = applet.getParamProperties();
		Properties attrs = applet.getAttributeProperties();

		// The src value is copied only when present, so an existing text value survives otherwise.
		if (applet.getSrc() != null)
			info.setText(applet.getSrc());
		info.setAttributes(params);
		info.setParameters(attrs);
				
		File file = info.getFile();
		String name = ""; //$NON-NLS-1$
		// The extension test uses the lowercased name, but the substring comes from the original
		// name, so case is kept. If neither extension matches, name stays empty.
		String src = file.getName().toLowerCase();
		if (src.endsWith(StringTable.getString(3180)))
			name = file.getParent() + File.separator + file.getName().substring(0, src.indexOf(StringTable.getString(3180)));
		else if (src.endsWith(StringTable.getString(3186)))
			name = file.getParent() + File.separator + file.getName().substring(0, src.indexOf(StringTable.getString(3186)));
		
		// add selection suffix
		String suffix;
		// For several applets, the suffix is the separator plus the src text, or else the
		// one-based index. For example, index 1 without text gives the separator followed by 2.
		if (singleApplet)
			suffix = ""; //$NON-NLS-1$
		else if (info.getText() != null && info.getText().length() > 0)
			suffix = StringTable.getString(3191) + info.getText();
		else
			suffix = StringTable.getString(3191) + (info.getAppletIndex() + 1);

		String url = name + suffix + StringTable.getString(3193); 
		
		info.setSelected(true);
		info.setFile(new File(url));
		// From here on, the descriptor points at the derived file with type 128 instead of the
		// HTML file.
		info.setType(128);
		info.setUrl(StringTable.getString(3200) + File.separator + file.getName());
			
		String code = applet.getCode();

		// if code !=null do:
		if (code != null)
		{
			// The id is read from the parsed original code, while the translated code is what gets
			// loaded below.
			Document doc = xmlTransformer.parseString(code);
			code = HtmlFilterReader.translate(code);
			if (info.getInfo() == null || info.getInfo().equals(""))
				info.setInfo( getDockableId(doc) );
			// When the code carries no id, the language is derived from a tag parameter.
			if (info.getInfo() == null || info.getInfo().equals("")) {
				info.setInfo( extractLanguage(info) );
			}
			
			System.out.println(StringTable.getString(3202) + info.getInfo());

			// Without a known language, the content loads into the editor the session already has.
			if (info.getInfo() != null && !info.getInfo().equals(""))
			{
				LocalizedClassLoader loader = new LocalizedClassLoader(context);
				loader.scanDirectory(BraberexDesktopController.appletDir);
				loader.selectLanguage(session, info.getInfo());
				session.addPlotterFrameListener(dockApplets);
			}
			session.loadContent(code);
		}
		else
		{
			if (info.getInfo() == null || info.getInfo().equals(""))
				info.setInfo( extractLanguage(info) );
			if (info.getInfo() != null && !info.getInfo().equals(""))
			{
				LocalizedClassLoader loader = new LocalizedClassLoader(context);
				loader.scanDirectory(BraberexDesktopController.appletDir);
				loader.selectLanguage(session, info.getInfo());
				session.addPlotterFrameListener(dockApplets);
			}
			
			// Without inline code, the session data comes from a tag parameter. The local variable
			// shadows the field, so the field is reached through this.session.
			String session = params.getProperty(StringTable.getString(3213));
			if (session != null)
				this.session.loadData(session);
		}
	}	
	
	/**
	 * Build XML portion detailing an HTML file descriptor.
	 * @return XML document portion.
	 */
	public final String describeHtmlFile()
	{
		// Produces a section only when the current file is an HtmlFileInfo; otherwise the HTML
		// part of the session document is empty. The section holds text, URL and index, then every
		// attribute except one excluded name, then every parameter.
		TypedFile file = getCurrentFile();
		if (file instanceof HtmlFileInfo)
		{
			HtmlFileInfo info = (HtmlFileInfo) file;
			String s = StringTable.getString(2591) 
								  + StringTable.getString(2598) 
								+ info.getText() + StringTable.getString(2603) 
								+ StringTable.getString(2609) 
								+ info.getUrl() + StringTable.getString(2620) 
								+ StringTable.getString(2632) 
								+ info.getAppletIndex() + StringTable.getString(2640);
								
			Properties attr = info.getAttributes();
			for (Enumeration e = attr.propertyNames(); e.hasMoreElements(); )
			{
				String prop = (String) e.nextElement();
				
				if (!prop.equalsIgnoreCase(StringTable.getString(2649)))
					s += StringTable.getString(2664) + prop + StringTable.getString(2678) 
										+ attr.getProperty(prop) + StringTable.getString(2681);
			}
						
			Properties parm = info.getParameters();
			for (Enumeration e = parm.propertyNames(); e.hasMoreElements(); )
			{
				String prop = (String) e.nextElement();

				s += StringTable.getString(2690) + prop + StringTable.getString(2678) 
								+ parm.getProperty(prop) + StringTable.getString(2708);
			}
							
			s += StringTable.getString(2721);
			return s;
		}
		
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Read HTML file information from a XML document.
	 * @param doc source document.
	 */
	public final void readHtmlAttributes(Document doc)
	{
		// Only the first HTML info element is read. When there is none, lastFile is left
		// untouched.
		NodeList nl = doc.getElementsByTagName(StringTable.getString(2960));
		if (nl.getLength() == 0)
			return;
	
		HtmlFileInfo info = new HtmlFileInfo(lastFile);
		Node n = nl.item(0);
		NodeList pl = n.getChildNodes();
		for (int i = 0; i < pl.getLength(); ++i)
		{
			n = pl.item(i);
			if (n.getNodeName().equals(StringTable.getString(3098)))
				info.setText(XmlEscaper.serialize(doc, n.getFirstChild(), StringTable.getString(2268)));
			if (n.getNodeName().equals(StringTable.getString(3101)))
				info.setUrl(XmlEscaper.serialize(doc, n.getFirstChild(), StringTable.getString(2268)));
			if (n.getNodeName().equals(StringTable.getString(3110)))
				info.setAppletIndex(Integer.parseInt(XmlEscaper.serialize(doc, n.getFirstChild(), StringTable.getString(2268))));
			if (n.getNodeName().equals(StringTable.getString(3116)))
			{
				String val = XmlEscaper.serialize(doc, n.getFirstChild(), StringTable.getString(2268));
				// Attribute and parameter names are lowercased, so names differing only in case
				// collapse into one entry.
				String name = ((Element) n).getAttribute(StringTable.getString(2929)).toLowerCase();
				info.getAttributes().put(name, val);
			}
			if (n.getNodeName().equals(StringTable.getString(3122)))
			{
				String val = XmlEscaper.serialize(doc, n.getFirstChild(), StringTable.getString(2268));
				String name = ((Element) n).getAttribute(StringTable.getString(2929)).toLowerCase();
				info.getParameters().put(name, val);
			}
		}
		
		// Replacing lastFile makes setCurrentFile adopt this HTML descriptor as the current file.
		lastFile = info;
	}
	
	/**
	 * Save the content of a file under a new name and return its new descriptor.
	 */
	public final TypedFile saveAs(TypedFile src, File name)
	{
		// Writes the source content to the new file, then reloads it through revert under a
		// descriptor of the same kind. An HtmlFileInfo is copied with the new file; any other file
		// gets a TypedFile of the same type. Null is returned when there is no content or when
		// writing fails, and failures are reported with the target file name.
		try
		{
			String buffer = getContent(src);
			if (buffer == null)
				return null;
			xmlTransformer.writeFile(buffer, name);
			if (src instanceof HtmlFileInfo) 
			{
				HtmlFileInfo info = new HtmlFileInfo((HtmlFileInfo) src);
				info.setFile(name);
				
				revert(info);
				return info;
			}

			TypedFile newfile = new TypedFile(name, src.getType());
			revert(newfile);
			return newfile;
		}
		catch (SAXException saxe) {
			reporter.reportErrorWithArg(StringTable.getString(6821), saxe, true, name.getName());
		}		
		catch (IOException ioe) {
			reporter.reportWithArg(StringTable.getString(6821), name.getName());
		}
		catch (javax.xml.transform.TransformerException t) {
			reporter.reportErrorWithArg(StringTable.getString(6821), t, true, name.getName());
		}
		
		return null;
	}
	
	private String extractLanguage(HtmlFileInfo info)
	{
		// Takes three characters from the value, ending four before its end; for a 20-character
		// value that is characters 13 to 15. Only when the first of them is the same separator
		// used for selection suffixes are the next two characters returned.
		String src = (String) info.getParameters().get(StringTable.getString(3234));
		src = src.substring(src.length() - 7, src.length() - 4);
		
		if (!src.startsWith(StringTable.getString(3191)))
			return null;
			
		return src.substring(1, 3);
	}
	
}
