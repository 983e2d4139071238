/*
 * Keeps the application's settings as string properties layered over built-in defaults. The
 * properties are loaded from the user's java.util.prefs node at construction and written back by
 * saveToPreferences. Lookups read the layered properties, so a removed or never-set key falls back
 * to its default. setContext must be called before file settings can be resolved; until then, load
 * and save errors go only to standard error instead of the message reporter.
 */
package settings;

import app.strings.StringTable;
import com.braberex.desktop.common.gui.AppContext;
import com.braberex.desktop.common.gui.MessageReporter;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.Preferences;

public class PreferenceStore {
	protected AppContext context = null;
	protected MessageReporter reporter = null;
	protected Properties properties;
	protected Properties defaults;
	protected Class packageClass;
	protected String nodePath;
	private String language = null;

	protected final Properties createDefaults() {
		Properties properties = new Properties();
		// Three string-table pairs form the defaults, which properties reads through when a key is
		// unset.
		properties.put(
			StringTable.getString(8182),
			StringTable.getString(8194));
		properties.put(
			StringTable.getString(8203),
			StringTable.getString(8220));
		properties.put(
			StringTable.getString(8226),
			StringTable.getString(8245));
		return properties;
	}
	
	public PreferenceStore(String nodePath) {
		this.nodePath = nodePath;
		initialize();
	}
	
	private void initialize() {
		defaults = createDefaults();
		properties = new Properties(defaults);
		// This runs in the constructor, before setContext can be called, so a load failure here is
		// printed to standard error.
		loadFromPreferences();
	}
	
	public final void setContext(AppContext context) {
		this.context = context;
		reporter = new MessageReporter(this, context);
	}
	
	private File resolveFile(String fileName) {
		if (context == null) {
			throw new IllegalStateException(
				StringTable.getString(7785));
		}
		// Absolute paths are used as they are; relative ones are placed under the context's base
		// directory.
		File file = new File(fileName);
		if (file.isAbsolute()) {
			return file;
		} else {
			return new File(context.getBaseDirectory(), file.getPath());
		}
	}
	
	public final String getValue(String key) {
		return properties.getProperty(key);
	}
	
	public final File getFile(String key) {
		String fileName = properties.getProperty(key);
		return (fileName == null) ? null : resolveFile(fileName);
	}
	
	public final int getInt(String key, int defaultValue) {
		String value = properties.getProperty(key);
		if (value != null) {
			try {
				// A value that is not a plain integer, such as 12a, yields defaultValue, just as a
				// missing key does.
				return Integer.parseInt(value);
			} catch (NumberFormatException ex) {
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}
	
	public final void setValue(String key, String value) {
		if (value == null) {
			// Removal clears only the override, so a key that has a default reads back as that
			// default again.
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}

	private Preferences getPreferencesNode() {
		// The node for packageClass's package is used when that field is set; otherwise the node
		// at nodePath under the user root is used.
		if (packageClass != null) {
			return Preferences.userNodeForPackage(packageClass);
		} else {
			Preferences userRoot = Preferences.userRoot();
			return userRoot.node(nodePath);
		}
	}
	
	public final void saveToPreferences() {
		try {
			Preferences preferences = getPreferencesNode();
			// Every key in the node is removed first, so settings dropped from properties do not
			// survive in the store.
			String[] keys = preferences.keys();
			for(int i=0; i<keys.length; i++) {
				preferences.remove(keys[i]);
			}
			// propertyNames includes the defaults, so default values are written out too, and
			// later loads read them back as overrides.
			Enumeration propertyNames = properties.propertyNames();
			while (propertyNames.hasMoreElements()) {
				String key = (String)propertyNames.nextElement();
				String value = properties.getProperty(key);
				preferences.put(key, value);
			}
			// Flushing pushes the changes to the backing store; any failure during the whole save
			// is caught and reported.
			preferences.flush();
		} catch (Exception ex) {
			if (reporter != null) {
				reporter.reportError(
					StringTable.getString(1147),
					ex, 
					true);
			} else {		
				System.err.println(
					StringTable.getString(7756) + ex
				);
			}
		}
	}
	
	public final void loadFromPreferences() {
		try {
			Preferences preferences = getPreferencesNode();
			String[] keys = preferences.keys();
			for(int i=0; i<keys.length; i++) {
				String key = keys[i];
				String value = preferences.get(key, null);
				// Stored values are copied over the defaults; keys that are in properties but
				// absent from the node keep their current values.
				if (value != null) {
					properties.setProperty(key, value);
				}
			}
		} catch (Exception ex) {
			if (reporter != null) {
				reporter.reportError(
					StringTable.getString(1147),
					ex,
					true);
			} else {	
				System.err.println(
					StringTable.getString(8153) + ex
				);
			}
		}
	}
	
	public final void setLanguage(String language) {
		this.language = language;
	}
	
	/**
	 * The language given to setLanguage, when set, wins over the one passed in.
	 */
	public final void applyLanguage(String currentLanguage) {
		if (language == null) {		
			setValue(StringTable.getString(4229), currentLanguage);
		} else {
			setValue(StringTable.getString(4229), language);
		}
	}
}
