/*
 * Builds the application's shared environment once at start-up. It creates the main frame, loads
 * the locale-specific and fallback resource bundles, and creates one SAX parser, one DOM builder
 * and one identity transformer. It takes the base directory to be the parent of the folder that
 * holds the caller's classes. Afterward, the getters and the resource lookups serve callers, and
 * handleMessage turns envelopes into console lines or modal dialogs on that frame. Listeners on
 * the static property support hear whenever any instance creates a frame.
 */
package com.braberex.desktop.common.gui;

import app.core.Category;
import app.core.Envelope;
import app.paths.ClassLocator;
import app.strings.StringTable;

import java.awt.Cursor;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.xml.sax.SAXException;

public class DefaultAppContext implements AppContext {
    private final SAXParser saxParser;
    private final DocumentBuilder documentBuilder;
    private final Transformer transformer;
    private final JFrame frame;
    private ResourceBundle resources;
    private ResourceBundle fallbackResources;
    private Locale locale;
    private final File baseDirectory;
    /**
     * Prepended to resource names that do not start with a slash; setResourcePrefix replaces it.
     */
    private String resourcePrefix = StringTable.getString(7941);
    private String baseName;
    private Class callerClass;

    /**
     * Shared by all instances and created with a bare Object as its event source; each constructor
     * fires its new frame through it.
     */
    private static PropertyChangeSupport propertySupport = new PropertyChangeSupport(new Object());

    public DefaultAppContext(Locale locale, String baseName, String fallbackBaseName, String overlayName, Class callerClass) throws IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, ParserConfigurationException, TransformerConfigurationException, SAXException {
        // The locale and base name are required; the fallback name defaults to the base name, and
        // the caller class defaults to this class.
        if (locale == null) {
            throw new NullPointerException(StringTable.getString(7952));
        }
        if (baseName == null) {
            throw new NullPointerException(StringTable.getString(7959));
        }
        if (fallbackBaseName == null) {
            fallbackBaseName = baseName;
        }
        if (callerClass == null) {
            callerClass = getClass();
        }
        // Both fields must be set before setLocale below, which loads the bundle named by baseName
        // with callerClass's class loader.
        this.callerClass = callerClass;
        this.baseName = baseName;

        System.out.println(StringTable.getString(7974) + System.getProperty(StringTable.getString(7989)));

        this.frame = new JFrame();
        // Fired before any bundle or parser is created, so listeners receive the frame even if the
        // constructor later throws.
        propertySupport.firePropertyChange(StringTable.getString(8002), null, this.frame);

        setLocale(locale);
        this.fallbackResources = ResourceBundle.getBundle(fallbackBaseName);

        // When an overlay name is given, that bundle and the fallback bundle go to mergeBundles,
        // which invokes a reflected method on the fallback with the overlay as its argument.
        if (overlayName != null) {
            mergeBundles(this.fallbackResources, ResourceBundle.getBundle(overlayName));
        }

        this.saxParser = SAXParserFactory.newInstance().newSAXParser();
        this.documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        this.transformer = TransformerFactory.newInstance().newTransformer();
        // ClassLocator gives the directory that holds the caller class; its parent, made
        // canonical, is the base for relative paths such as those PreferenceStore resolves. A
        // failure here throws IOException out of the constructor.
        this.baseDirectory = ClassLocator.getClassDirectory(callerClass).getParentFile().getCanonicalFile();

        System.out.println(this.fallbackResources.getString(StringTable.getString(7009)));
        System.out.println(StringTable.getString(8019) + this.baseDirectory);
        System.out.println(StringTable.getString(8038) + this.saxParser.getClass());
        System.out.println(StringTable.getString(8051) + this.documentBuilder.getClass());
        System.out.println(StringTable.getString(8064) + this.transformer.getClass());
    }

    /**
     * Caches the class loaded by name in mergeBundles; it is filled on first use and shared by all
     * instances.
     */
    static Class resourceBundleClass;

    public final void mergeBundles(ResourceBundle resourceBundle, ResourceBundle overlayBundle) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Loads the named class once, then looks up a declared method on it that takes one
        // argument of that same class; the lookup throws NoSuchMethodException if the class has no
        // such method.
        Method mergeMethod = (resourceBundleClass == null ? resourceBundleClass = loadClassByName(StringTable.getString(8087)) : resourceBundleClass).getDeclaredMethod(StringTable.getString(8112), resourceBundleClass == null ? resourceBundleClass = loadClassByName(StringTable.getString(8087)) : resourceBundleClass);

        // Access checks are turned off so that a non-public method can be invoked; the call runs
        // with resourceBundle as the receiver and overlayBundle as the argument.
        mergeMethod.setAccessible(true);
        mergeMethod.invoke(resourceBundle, overlayBundle);
    }

    public final Locale getLocale() {
        return this.locale;
    }

    public final void setLocale(Locale newLocale) {
        this.locale = newLocale;
        // The JVM default becomes the language alone: a locale with language de and country CH
        // sets a default of just de, while the bundle below still uses the full locale.
        Locale.setDefault(new Locale(this.locale.getLanguage()));
        // A locale change reloads only this localized bundle; the fallback bundle stays as the
        // constructor loaded it.
        this.resources = ResourceBundle.getBundle(this.baseName, this.locale, this.callerClass.getClassLoader());
    }

    public final ResourceBundle getResources() {
        return this.resources;
    }

    public final SAXParser getSaxParser() {
        return this.saxParser;
    }

    public final DocumentBuilder getDocumentBuilder() {
        return this.documentBuilder;
    }

    public final Transformer getTransformer() {
        return this.transformer;
    }

    public final void setCursor(Cursor cursor) {
        this.frame.setCursor(cursor);
    }

    public final JFrame getFrame() {
        return this.frame;
    }

    /**
     * Flagged envelopes are printed to a console stream. Others open a modal dialog whose type
     * follows the category.
     */
    public final void handleMessage(Envelope envelope) {
        // An attached failure is printed whether or not a dialog follows.
        if (envelope.getFailure() != null) {
            envelope.getFailure().printStackTrace();
        }

        Category category = envelope.getCategory();

        String title;
        try {
            // The title key is a string-table prefix followed by the category's text; any lookup
            // failure, including a missing key, falls back to that text.
            title = this.resources.getString(StringTable.getString(3487) + category);
        } catch (Exception ex) {
            ex.printStackTrace();
            title = category.toString();
        }

        String message = envelope.getName();
        if (envelope.isFlagged()) {
            PrintStream destination;
            // Warning, info and critical envelopes go to standard error, and all other categories
            // go to standard output. The line names the payload's class, so a flagged envelope
            // needs a non-null payload.
            if ((category == Envelope.LABEL_WARNING) || (
                    (category == Envelope.LABEL_INFO) || (category == Envelope.LABEL_CRITICAL))) {
                destination = System.err;
            } else {
                destination = System.out;
            }
            destination.println(StringTable.getString(3492) + title + StringTable.getString(3494) + envelope.getPayload().getClass().getName() + StringTable.getString(3497) + message);
        } else {
            // Info and warning both show an error icon, critical shows a warning icon, and any
            // other category shows an information icon; the call blocks until the user closes the
            // dialog.
            JOptionPane.showMessageDialog(this.frame, message, title, category == Envelope.LABEL_INFO ? JOptionPane.ERROR_MESSAGE : (category == Envelope.LABEL_WARNING) ? JOptionPane.ERROR_MESSAGE : category == Envelope.LABEL_CRITICAL ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
        }

        // An info envelope disposes the main frame after it has been reported, on both the console
        // path and the dialog path.
        if (category == Envelope.LABEL_INFO) {
            this.frame.dispose();
        }
    }

    public final URL getResource(String resourceName) {
        // Uses this class's loader, not the caller-class loader that loads the bundles.
        ClassLoader classLoader = getClass().getClassLoader();
        // A name without a leading slash is taken relative to the prefix; a name with one has the
        // slash dropped, because class-loader names have no leading slash. For example, /img/a.png
        // becomes img/a.png. An empty name throws StringIndexOutOfBoundsException.
        if (resourceName.charAt(0) != '/') {
            resourceName = this.resourcePrefix + resourceName;
        } else {
            resourceName = resourceName.substring(1);
        }
        return classLoader.getResource(resourceName);
    }

    public final InputStream getResourceStream(String resourceName) {
        ClassLoader classLoader = getClass().getClassLoader();
        // Uses the same name rule as getResource and returns an open stream, or null when nothing
        // is found.
        if (resourceName.charAt(0) != '/') {
            resourceName = this.resourcePrefix + resourceName;
        } else {
            resourceName = resourceName.substring(1);
        }
        return classLoader.getResourceAsStream(resourceName);
    }

    public final File getBaseDirectory() {
        return this.baseDirectory;
    }

    public final void setResourcePrefix(String prefix) {
        // A null prefix is refused, since concatenation would turn relative names into ones
        // starting with null.
        if (prefix == null) {
            throw new NullPointerException();
        }
        this.resourcePrefix = prefix;
    }

    public final ResourceBundle getFallbackResources() {
        return this.fallbackResources;
    }

    public static final PropertyChangeSupport getPropertyChangeSupport() {
        return propertySupport;
    }

    private static final Class loadClassByName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // A missing class becomes an error that carries the original exception as its cause,
            // so mergeBundles fails with an unchecked error instead of a checked one.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }
}
