/*
 * Hosts a dynamically loaded applet inside an AWT container, set up like a bean whose string
 * setters collect its parameters. Adding the container to a displayable parent runs addNotify,
 * which calls start. start takes an applet from the static pool or loads its class for the chosen
 * language through the shared LocalizedClassLoader, then sizes, adds and initializes it. addNotify
 * then fetches the applet's property change support by reflection and listens to it; on one named
 * property, the applet's XML is saved to a file the user picks.
 */
package com.braberex.desktop.common.gui;

import app.reflect.ReflectiveInvoker;
import app.strings.StringTable;
import settings.FileTypeFilter;
import settings.XmlTransformer;
import com.braberex.desktop.gui.BraberexDesktopController;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

public class HtmlBraberexApplet extends Container implements PropertyChangeListener {	
	EditorSession editor;
	AppContext context;
	LocalizedClassLoader appLoader;	
	MessageReporter reporter;

	/**
	 * Holds the setter values; start merges in the properties that came with the loaded or pooled
	 * applet, and these overwrite equal keys.
	 */
	Properties parameters;
	/**
	 * Filled by loadClass with the properties bundled with the applet class, or replaced by a
	 * pooled set.
	 */
	Properties appletProperties;
	Applet applet;
	AppletContext appletContext;
	URL documentBase = null;

	private String language;
	
	/**
	 * Used both for the applet's size in start and for getPreferredSize.
	 */
	private int width = 400;
	private int height = 300;

	/**
	 * Static and shared by all instances; entries at the same index of the two vectors belong
	 * together, and createApplet removes both from index 0.
	 */
	static Vector appletPool = new Vector();
	static Vector propertiesPool = new Vector();

	public HtmlBraberexApplet () {
		// These static fields must be set before construction, since context is dereferenced at
		// once for the default language.
		this.context = BraberexDesktopController.staticContext;
		this.reporter = BraberexDesktopController.staticUtils;
		this.appLoader = BraberexDesktopController.staticAppletLoader;
        this.language = context.getLocale().getLanguage();
        this.parameters = new Properties ();
        this.appletProperties = new Properties();
        System.err.println (StringTable.getString (8928));
	}
	
	public final void setLanguage (String language) {
		this.language = language;
	}
	
	public final void setWidth (String s) {
		// Integer.parseInt throws NumberFormatException on text that is not a decimal integer,
		// leaving the old width in place.
		width = Integer.parseInt(s);
	}
	
	public final void setHeight (String s) {
		height = Integer.parseInt(s);
	}	
	
	public final void setToolbar (String s) {
		this.parameters.put(StringTable.getString (8920) , s);
	}

	public final void setInterface (String s) {
		this.parameters.put(StringTable.getString (3674) , s);
	}
	
	public final void setCommands (String s) {
		this.parameters.put(StringTable.getString (3665), s);
	}
	
	public final void setCommand (String s) {
		this.parameters.put(StringTable.getString (3651), s);
	}
	
	public final void setTopmargin (String s) {
		this.parameters.put(StringTable.getString (8910), s);
	}
	
	public final void setBottommargin (String s) {
		this.parameters.put(StringTable.getString (8897), s);
	}
	
	public final void setLeftmargin (String s) {
		this.parameters.put(StringTable.getString (8886), s);
	}	

	public final void setRightmargin (String s) {
		this.parameters.put(StringTable.getString (8874), s);
	}

	public final void setId (String s) {
		this.parameters.put(StringTable.getString (3098), s);
	}
	
	public final void setInitialtext (String s) {
		this.parameters.put(StringTable.getString (3213), s);		
	}

	public final void setXmlinitialtext (String s) {
		this.parameters.put(StringTable.getString (18), s);		
	}
	
	public final void setDisplay (String s) {
		this.parameters.put(StringTable.getString (8866), s);		
	}
	
	public final void setMyrequestfocus (String s) {
		this.parameters.put(StringTable.getString (8851), s);		
	}
	
	public final void setScrollbar (String s) {
		this.parameters.put(StringTable.getString (98), s);
	}

	public final void setCalculate (String s) {
		this.parameters.put(StringTable.getString (138), s);
	}

	public final void setRequestFirstEvaluation (String s) {
		this.parameters.put(StringTable.getString (8828), s);
	}
	
	public final void startEditor () {
		// A one-by-one grid makes the single child fill the container.
		this.setLayout (new GridLayout (1, 1));
		this.editor = new EditorSession(this.context);
		// Falls back to the default or another available language when the requested one has no
		// file.
		this.appLoader.selectLanguage(editor, this.language);
        this.add (editor.getAppletWrapper ());
	}

	public final void start () {
		this.setLayout (new GridLayout (1, 1));

		try {
			// A failure while creating or starting the applet is reported, and the container is
			// left without a working applet.
			this.appletContext = new AppletContextImpl(this, null);
			this.applet = this.createApplet ();
			// The stub is set before init, since Applet methods such as getParameter and
			// getDocumentBase go through it.
			this.applet.setStub(new AppletStubImpl(this));
			this.applet.setSize(width, height);
			this.add(this.applet);
			this.applet.init();
		}
		catch (Exception e)
		{
			this.reporter.reportError(StringTable.getString (1147), e, true);
		}
	}

	private final Applet createApplet () throws Exception	{
		if (appletPool.size() > 0) {
			// Reuses a pooled applet and its properties.
			applet = (Applet) appletPool.remove(0);	
			appletProperties = (Properties) propertiesPool.remove(0);
			// Merging the pooled properties gives the reused applet the same values a fresh load
			// would supply.
			this.parameters.putAll(appletProperties);			
			return applet;
		}
		
		final EditorSession myEditor = new EditorSession (context);
		// Returns null when no language file was found; getConstructor then throws, and start
		// reports the error.
		Class appletClass = appLoader.loadClass (myEditor, this.language, appletProperties);
		this.parameters.putAll(appletProperties);

		// Requires the loaded class to have a public no-argument constructor.
		applet = (Applet) appletClass.getConstructor().newInstance();
		return applet;
	}

	public final void addNotify() {
		super.addNotify();
		this.start ();		
		// Runs after start so the applet exists; if the reflective call fails, it has reported
		// the error and returns null, and no listener is added.
		final PropertyChangeSupport changes = this.getPropertyChangeSupport();
		if (changes != null)
			changes.addPropertyChangeListener(this);
	}

	public final void removeNotify() {
		super.removeNotify();
	}
	
	public final PropertyChangeSupport getPropertyChangeSupport() {
		try {
			// Calls a no-argument method by name on the applet; any exception is reported and null
			// is returned.
			return (PropertyChangeSupport) ReflectiveInvoker.invokeWithTypes(this.applet, 
				StringTable.getString (1409), new Class[0], new Object[0]);
		}
		catch (Exception e) {
			this.reporter.reportError(StringTable.getString (1147), e, true);
		}		
		return null;
	}
	
	public final void propertyChange(PropertyChangeEvent e) {
		final String name = e.getPropertyName();
		if (name.equals (StringTable.getString (665))) {
			try {
				final FileTypeFilter typeFilter = new FileTypeFilter(context.getSaxParser(), 32);
				// Accepting directories as well keeps folders navigable in the save dialog.
				final IOFileFilter filter = FileFilterUtils.orFileFilter(DirectoryFileFilter.INSTANCE, typeFilter);
				File file = BraberexDesktopController.saveDialog(this, reporter, context, null, new FileFilter[]{filter}, 
				        new String[]{StringTable.getString (6789)}, filter);
				XmlTransformer transformer = this.reporter.getXmlTools ();

				// Any failure in the dialog, in this reflective call or in the write ends in the
				// single report below.
				final String xml = (String)ReflectiveInvoker.invokeWithTypes(applet, 
							StringTable.getString (1621), new Class[0], new Object[0]);
				
				if (file != null)
				    transformer.writeFile(xml, file);
			}
			catch(Exception ex) { this.reporter.reportError(StringTable.getString (1147), ex, true); }
		}
	}
	
	public final Dimension getPreferredSize () {
		return new Dimension (this.width, this.height);
	}
	
	public static final void main (String[] args) {
		HtmlBraberexApplet applet = new HtmlBraberexApplet ();
		// pack makes the frame displayable, which runs addNotify and so start.
		Frame frame = new Frame();
		frame.setLayout (new GridLayout (1, 1));
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
	}
	
	public final URL getDocumentBase () {
		URL ret = null;
		// An explicit documentBase takes precedence; otherwise a parameter is parsed as a URL, and
		// a malformed value prints its trace and yields null.
		if (this.documentBase != null) 
			ret = this.documentBase;
		else if (this.parameters != null) {
			try {
				final String location = this.parameters.getProperty (StringTable.getString (1558));
				if (location != null)
					ret = new URL (location);
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
