package com.braberex.desktop.common.gui;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

import app.strings.StringTable;

/**
 * Creates an reference to the <b>EditorSession</b>
 * resources associated to a text in the corresponding 
 * language.
 */
public class LocalizedClassLoader {
	private AppContext context;
	private MessageReporter reporter;
	private File languageDirectory;
	
	/**
	 * Accepts files matching both the prefix and the suffix filters.
	 */
	private static final IOFileFilter languageFilter = FileFilterUtils.andFileFilter (
			FileFilterUtils.suffixFileFilter (StringTable.getString (1294)),
	        FileFilterUtils.prefixFileFilter (StringTable.getString (1684)));

	// Keys are Strings with the language locale name.
	// The values are java.io.File.
	private Map languages = new Hashtable();
	// Fallback language used when the requested one is not available.
	private String defaultLanguage = StringTable.getString (1291);
	// May be null when the current language could not be found.
	private String currentLanguage = null;	

	// Records of references to loaded classes and properties.
	private Map loadedClasses = new HashMap();
	private Map loadedProperties = new HashMap();
	
	public LocalizedClassLoader (AppContext context) {
		this.context = context;
		this.reporter = new MessageReporter (this, context);
		this.languageDirectory = new File (StringTable.getString (1676));
	}
	
	/**
	 * Scans the directory of language files creating instances of 
	 * <code>File</code> resources for each available language number.
	 * Rejects language files named in inappropiate language codes.
	 * 
	 * @return false when the argument is not a directory.
	 */
	public final boolean scanDirectory (File directory) {
		// Cleared before the directory check, so a failed scan leaves no languages.
		languages.clear();
		if (!directory.isDirectory()) {
			reporter.reportWithArg(StringTable.getString (1628), directory.toString());
			return false;
		}

		languageDirectory = directory;
		String localeString;
    	Iterator it = FileUtils.iterateFiles(languageDirectory, LocalizedClassLoader.languageFilter, null);
    	while (it.hasNext()) {
    		localeString = null;
    		File next = (File)it.next();
    		final String filename = next.getName();
    		// discard extension
    		final String baseName = filename.substring(0, filename.length() - 4);
			// The locale is the last two characters before the extension and must follow an
			// underscore; other names are skipped.
			if (baseName.length() >= 3 && baseName.charAt(baseName.length() - 3) == '_') {
				localeString = baseName.substring(baseName.length() - 2);
			}
			if (localeString != null) {
				// Whether there is more than one file for a locale.
				File old = (File)languages.get(localeString);
				// Keeps the newest file. 
				if (old == null || FileUtils.isFileNewer(next, old)) {					
					languages.put(localeString, next);					
				}
			}
    	}
    	
    	if (languages.isEmpty()) {
    	    reporter.showMessageWithArg(StringTable.getString (1650),
    				languageDirectory.toString());
    	}

		return true;
	}
	
	/**
	 * Return the list of available languages.
	 */
	public final List getLanguages () { 
  	 	Vector ret = new Vector (); 
  	 	ret.addAll (languages.keySet ());
  	 	Collections.sort(ret);
  	 	return ret; 
  	}
  	
	/**
	 * Change to the specificed language. If the language is not available, a default
	 * on is set instead; this is done if there is an available language (if not
	 * then a null value is returned).
	 */
	public final String selectLanguage (EditorSession session, String language) {
		if (languages.isEmpty())
			return null;
		
        // The system locale's language becomes the default when there is a file for it;
        // otherwise the configured fallback stays.
        String systemLanguage = Locale.getDefault().getLanguage();
    	if (languages.containsKey(systemLanguage))
    		this.defaultLanguage = systemLanguage;
    	String locale;
    	if (language != null && language.length() != 0)
	    	locale = language;
	    else
	    	locale = defaultLanguage;

		// An unavailable locale falls back to the default, or else to an arbitrary available one,
		// and is reported.
		locale = this.resolveLanguage (language, locale);
		if (!locale.equals(currentLanguage)) {
			File current = (File)languages.get(locale);
			context.setCursor(MessageReporter.WAIT_CURSOR);
			// A failed resource load sets the current language to null, so the next call retries
			// loading.
			if (!session.loadResources (current, StringTable.getString (6)))				
				locale = null;				
			currentLanguage = locale;				
			context.setCursor(null);
		}
		return locale;
	}
	
	/**
	 * Loads the applet class in the language especified.
	 */
	public final Class loadClass (EditorSession session, String language, Properties properties)
		throws FileNotFoundException, ClassNotFoundException, MalformedURLException {
		
		// Cached per requested value, including null or empty, so different spellings of the same
		// language load separately. The maps take a null key.
		Class ret = (Class)loadedClasses.get(language);
		if (ret != null) {
			properties.putAll((Hashtable)loadedProperties.get(language));
			return ret;
		}
		// Returns null with no languages; callers that invoke the constructor on the result would
		// then throw.
		if (languages.isEmpty())
			return null;

		String locale;
    	if (language != null && language.length() != 0)
	    	locale = language;
	    else
	    	locale = defaultLanguage;
	    
	    // An unavailable language falls back as in selectLanguage.
	    locale = this.resolveLanguage (language, locale);
	    Properties props = new Properties ();
	    File file = (File)languages.get(locale);
	    Class appletClass = session.loadAppletClass(file, StringTable.getString (6), props);

		// Saves the data.
    	loadedClasses.put(language, appletClass);
    	loadedProperties.put(language, props);

		properties.putAll(props);
		return appletClass;
	}	

	private String resolveLanguage(String language, String locale) {
		if (!languages.containsKey(locale)) {
			if (languages.containsKey(defaultLanguage))
				locale = defaultLanguage;				
			else
				locale = (String)languages.keySet().iterator().next();
			
			reporter.reportMessageWithArgs(StringTable.getString (3152), language, locale);
		}
		return locale;
	}
}
