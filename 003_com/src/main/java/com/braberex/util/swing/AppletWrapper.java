package com.braberex.util.swing;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JPanel;

import app.strings.StringTable;

/**
 *         This class provides a wrapper that allows using any Applet as a
 *         regular Swing component.
 */

public class AppletWrapper extends JPanel {

	private Applet applet;
	private AppletStub stub;
	private AppletContext context;
	private boolean running = false;
	private URL documentBase = null;
	private Properties parameters;

	public AppletWrapper() {
		// A one-by-one grid makes the single applet fill the whole panel.
		super(new GridLayout(1, 1));
		setMinimumSize(new Dimension(40, 40));
		setPreferredSize(new Dimension(500, 400));
	}

	/**
	 * Creates a new applet from an {@code appletClass} instance and associates
	 * to it a given set of {@code parameters}.
	 * 
	 * @param appletClass
	 *            An applet class
	 * @param parameters
	 *            A set of parameters to pass to the applet
	 * @throws IllegalAccessException
	 *             if this Class object enforces Java language access control
	 *             and the underlying constructor is inaccessible.
	 * @throws InstantiationException
	 *             if this Class represents an abstract class, an interface, an
	 *             array class, a primitive type, or void; or if the class has
	 *             no nullary constructor; or if the instantiation fails for
	 *             some other reason.
	 * @throws InvocationTargetException
	 *             if the underlying constructor throws an exception.
	 * @throws IllegalArgumentException
	 *             if {@code appletClass} cannot be assigned to the required
	 *             base class.
	 */
	public final void createApplet(Class appletClass, Properties parameters)
			throws IllegalAccessException, InstantiationException,
			InvocationTargetException {
		// The previous applet is removed and destroyed first, even when appletClass is null, so
		// passing null just empties the wrapper.
		removeApplet();
		if (appletClass != null) {
			// The check runs before any instance is made, so a class of the wrong kind never has
			// its constructor run.
			if (!getRequiredBaseClass().isAssignableFrom(appletClass)) {
				throw new IllegalArgumentException(StringTable.getString(1453)); 
			}
			try {
				// Only a public no-argument constructor is looked up; its absence becomes an
				// InstantiationException.
				Constructor c = appletClass.getConstructor();
				// A new applet starts out stopped, so the next start() call really starts it.
				running = false;
				applet = (Applet) c.newInstance();
				// add goes through addImpl, which accepts only the current applet, so the field
				// must be set before this call.
				add(applet);
				// The stub and context are attached before init(), so the applet can read its
				// parameters during init.
				initApplet(parameters);
				revalidate();
			} catch (NoSuchMethodException ex) {
				throw new InstantiationException(StringTable.getString(1473)); 
			} catch (IllegalArgumentException ex) {
				throw new InstantiationException(StringTable.getString(1501)); 
			}
		}
	}

	public final Class getAppletClass() {
		if (applet != null) {
			return applet.getClass();
		} else {
			return null;
		}
	}

	public final Applet getApplet() {
		return applet;
	}

	/**
	 * Removes and destroys the wrapped applet. If an applet does not exist
	 * nothing happens.
	 */
	public final void removeApplet() {
		if (applet != null) {
			// Removing the applet component also stops and destroys it, through remove(Component).
			remove(applet);
		}
	}

	private void destroyApplet() {
		if (applet != null) {
			// Stopping first keeps the order of the applet life cycle: stop, then destroy.
			stop();
			applet.destroy();
			applet = null;
		}
	}

	private void initApplet(Properties parameters) {
		this.parameters = parameters;
		stub = new WrapperAppletStub(this);
		// The second argument only picks the package-private constructor; its value is not used.
		context = new WrapperAppletContext(this, null);
		applet.setStub(stub);
		applet.init();
	}

	/**
	 * Runs or restarts the applet associated to the wrapper. Nothing occurs if
	 * an applet does not exists for the wrapper.
	 */
	public final void start() {
		// The running flag makes repeated calls start the applet once.
		if (!running && applet != null) {
			running = true;
			applet.start();
		}
	}

	/**
	 * Stops the applet associated to the wrapper. Nothing occurs if an applet
	 * does not exists for the wrapper.
	 */
	public final void stop() {
		// The running flag makes repeated calls stop the applet once.
		if (running && applet != null) {
			running = false;
			applet.stop();
		}
	}

	/**
	 * Returns a boolean value indicating if the applet associated to the
	 * wrapper is active.
	 * 
	 * @return True if the applet is active. False in other case.
	 */
	public final boolean isRunning() {
		return running && applet != null;
	}

	protected final void finalize() {
		// Unlike destroyApplet, this calls destroy without checking for null, so an empty wrapper
		// throws here.
		stop();
		applet.destroy();
	}

	protected final void addImpl(Component comp, Object constraints, int index) {
		// Only the wrapped applet may be added, and always at index 0; any other component is
		// refused.
		if (comp == applet) {
			super.addImpl(comp, constraints, 0);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	public final void removeAll() {
		destroyApplet();
		super.removeAll();
	}

	public final void remove(int index) {
		// Index 0 is taken to be the applet, since it is the only child addImpl allows.
		if (index == 0) {
			destroyApplet();
		}
		super.remove(index);
	}

	public final void remove(Component comp) {
		if (comp == applet) {
			destroyApplet();
		}
		super.remove(comp);
	}

	public final void setDocumentBase(URL documentBase) {
		this.documentBase = documentBase;
	}

	public final URL getDocumentBase() {
		URL documentBase = null;
		// An explicitly set document base wins over the one in the parameters.
		if (this.documentBase != null) {
			documentBase = this.documentBase;
		} else if (parameters != null) {
			try {
				String urlStr = parameters
						.getProperty(StringTable.getString(1558)); 
				if (urlStr != null) {
					// A malformed URL in the parameters is printed and then treated as having no
					// document base.
					documentBase = new URL(urlStr);
				}
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
		}
		return documentBase;
	}

	// Lazily loaded class that every wrapped applet class must be assignable to.
	static Class requiredBaseClass;

	private static final Class getRequiredBaseClass() {
		// Loaded on first use; a missing class turns into a NoClassDefFoundError.
		if (requiredBaseClass == null) {
			requiredBaseClass = forName(StringTable.getString(1434)); 
		}
		return requiredBaseClass;
	}

	private static final Class forName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// The checked ClassNotFoundException is kept as the cause of the error that is thrown.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

	static final Properties parametersOf(AppletWrapper wrapper) {
		return wrapper.parameters;
	}

	static final AppletContext contextOf(AppletWrapper wrapper) {
		return wrapper.context;
	}

	static final Applet appletOf(AppletWrapper wrapper) {
		return wrapper.applet;
	}
}
