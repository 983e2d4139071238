package com.braberex.desktop.common.gui;

import java.applet.Applet;
import java.awt.Panel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

import app.reflect.ReflectiveInvoker;
import app.strings.StringTable;
import com.braberex.desktop.gui.DockApplets;
import com.braberex.util.URLFirstClassLoader;
import com.braberex.util.swing.AppletWrapper;

/**
 * The editor of one language: the applet loaded from a language file, shown in an
 * <b>AppletWrapper</b>. Each call is handed on to the applet by reflection, as the applet class is
 * loaded at run time: to the member the string table names where the desktop already calls it that
 * way, and otherwise to the applet member of the same name as the session's.
 */
public class EditorSession implements PropertyChangeListener {
	/** What <code>call</code> gives back when there is no applet or the call failed. */
	private static final Object FAILED = new Object ();

	private final MessageReporter reporter;
	private final AppletWrapper wrapper = new AppletWrapper ();
	/**
	 * Listeners stay registered here across applet loads; the events of each loaded applet are
	 * passed on to them.
	 */
	private final PropertyChangeSupport changes = new PropertyChangeSupport (this);
	/** Parameters given to every applet this session loads. */
	private final Properties properties = new Properties ();
	/** The language of the loaded applet, or null. */
	private String info = null;

	public EditorSession (AppContext context) {
		this.reporter = new MessageReporter (this, context);
	}

	/**
	 * Loads the applet class of a language file and starts it in the wrapper, in place of any
	 * applet loaded before. Returns false, after reporting, when it could not.
	 */
	public final boolean loadResources (File file, String resourceName) {
		try {
			final Properties parameters = new Properties ();
			final Class appletClass = this.loadAppletClass (file, resourceName, parameters);
			// Added after the file's own parameters, so the session's values win on the same key.
			parameters.putAll (this.properties);
			wrapper.createApplet (appletClass, parameters);
			wrapper.start ();
			((PropertyChangeSupport) ReflectiveInvoker.invokeWithTypes (wrapper.getApplet (),
					StringTable.getString (1409), new Class[0], new Object[0])).addPropertyChangeListener (this);
			// The language is the one LocalizedClassLoader reads from the file name.
			final String name = file.getName ();
			// For "Calc_de.jar", 11 characters long, this is substring(5, 7), "de"; the name must
			// end in two letters and a four-character extension.
			this.info = name.substring (name.length () - 6, name.length () - 4);
			return true;
		}
		catch (Exception e) {
			// Any exception on the way is reported here and gives false.
			reporter.reportError (StringTable.getString (1147), e, true);
			return false;
		}
	}

	/**
	 * Loads the applet class of a language file, the class named as the file without its
	 * extension, looking in the file first. The properties the file holds under the resource name
	 * are added to <code>properties</code>.
	 */
	public final Class loadAppletClass (File file, String resourceName, Properties properties)
		throws ClassNotFoundException {
		final ClassLoader loader = URLFirstClassLoader.fromFile (file);
		final InputStream in = loader.getResourceAsStream (resourceName);
		// A file without the resource just adds no parameters.
		if (in != null) {
			try {
				properties.load (in);
			}
			catch (IOException e) {
				// An unreadable resource is reported, yet the class is still loaded.
				reporter.reportError (StringTable.getString (1147), e, true);
			}
			finally {
				IOUtils.closeQuietly (in);
			}
		}
		final String name = file.getName ();
		// The class name drops the last four characters: "Calc_de.jar" loads Calc_de.
		return loader.loadClass (name.substring (0, name.length () - 4));
	}

	/** Parameters for the applets loaded after this call. */
	public final void applyProperties (Properties properties) {
		// Merged over earlier calls; keys are never removed, and the applet loaded now keeps what
		// it got.
		this.properties.putAll (properties);
	}

	/** Removes the applet, and with it its document. */
	public final void clear () {
		wrapper.removeApplet ();
		this.info = null;
	}

	public final String getInfo () {
		return info;
	}

	public final AppletWrapper getAppletWrapper () {
		return wrapper;
	}

	public final PropertyChangeSupport getPropertyChangeSupport () {
		return changes;
	}

	public final void propertyChange (PropertyChangeEvent e) {
		// Passed on with its own source; as with any PropertyChangeSupport, nothing fires when old
		// and new values are equal and not null.
		changes.firePropertyChange (e);
	}

	/** The document of the applet, or null. */
	public final String getText () {
		final Object text = this.call (StringTable.getString (1621), new Class[0], new Object[0]);
		// Null both when the applet gave no document and when there is no applet or the call
		// failed.
		return text == FAILED ? null : (String) text;
	}

	/** Whether the applet took the document. */
	public final boolean setText (String text) {
		return this.call ("setText", new Class[] {String.class}, new Object[] {text}) != FAILED;
	}

	public final boolean loadContent (String content) {
		return this.call ("loadContent", new Class[] {String.class}, new Object[] {content}) != FAILED;
	}

	public final void loadData (String data) {
		this.call ("loadData", new Class[] {String.class}, new Object[] {data});
	}

	/** The document base of the applet becomes the folder of the file. */
	public final void setFile (File file) {
		try {
			// A MalformedURLException from toURL is an IOException, so it lands in the catch
			// below.
			wrapper.setDocumentBase (file.getAbsoluteFile ().getParentFile ().toURI ().toURL ());
		}
		catch (IOException e) {
			reporter.reportError (StringTable.getString (1147), e, true);
		}
	}

	/**
	 * Hands the listener to the applet, which calls its plotterCreated, plotterUpdated and
	 * plotterDeleted. Returns false while no applet is loaded.
	 */
	public final boolean addPlotterFrameListener (DockApplets listener) {
		if (wrapper.getApplet () == null)
			return false;
		// Looked up with an Object parameter, so the applet member must take Object, not
		// DockApplets.
		return this.call ("addPlotterFrameListener", new Class[] {Object.class}, new Object[] {listener}) != FAILED;
	}

	/** A plotter panel of the applet, made from its saved state. */
	public final Panel getPlotterPanel (DataInputStream state) {
		final Object panel = this.call ("getPlotterPanel", new Class[] {DataInputStream.class}, new Object[] {state});
		return panel == FAILED ? null : (Panel) panel;
	}

	public final void setLoadedPlotterPanels (Vector panels) {
		this.call ("setLoadedPlotterPanels", new Class[] {Vector.class}, new Object[] {panels});
	}

	public final void clearAllPlotters () {
		this.call ("clearAllPlotters", new Class[0], new Object[0]);
	}

	/** Runs the applet member that the menu command names. */
	public final void runCommand (String command) {
		this.call (command, new Class[0], new Object[0]);
	}

	public final boolean canUndo () {
		// A failed call, null or any result other than TRUE reads as false.
		return Boolean.TRUE.equals (this.call ("canUndo", new Class[0], new Object[0]));
	}

	public final boolean canRedo () {
		return Boolean.TRUE.equals (this.call ("canRedo", new Class[0], new Object[0]));
	}

	public final boolean getHasSelection () {
		return Boolean.TRUE.equals (this.call ("getHasSelection", new Class[0], new Object[0]));
	}

	/** Calls the applet; failures are reported. */
	private Object call (String method, Class[] types, Object[] args) {
		// Read on every call, so calls go to whichever applet is loaded now.
		final Applet applet = wrapper.getApplet ();
		if (applet == null)
			return FAILED;
		try {
			return ReflectiveInvoker.invokeWithTypes (applet, method, types, args);
		}
		catch (Exception e) {
			reporter.reportError (StringTable.getString (1147), e, true);
			return FAILED;
		}
	}
}
