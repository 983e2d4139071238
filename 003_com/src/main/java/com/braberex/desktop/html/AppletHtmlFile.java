/*
 * Reads and rewrites APPLET tags in an HTML file using htmlparser. getApplets rescans the parsed
 * file each time and wraps every match. writeApplet fills one of those applets from an
 * HtmlFileInfo, embeds the escaped mml and overwrites the file with the wrapper's HTML. createHtml
 * instead builds applet text from table strings and writes it as the file's whole content.
 * decodeHtml reverses the escaping applied to mml. Checked exceptions leave through sneakyThrow
 * without being declared.
 */
package com.braberex.desktop.html;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.htmlparser.Parser;
import org.htmlparser.tags.AppletTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

import app.strings.StringTable;

public class AppletHtmlFile
{
	/**
	 * With the no-argument constructor, file stays null. writeApplet and createHtml therefore need
	 * an instance built from a path.
	 */
	private String path = "";
	private Parser parser = new Parser();
	private File file; 
	
	public AppletHtmlFile()
	{
	}
	
	public AppletHtmlFile(String path)
	{	
		this.path = path;
		file = new File(path);
		// A path that does not exist yet gets an empty parser, so getApplets finds nothing until
		// createHtml has written the file.
		if (file.exists())
		{
			try
			{			
				parser = new Parser(path);
			}
			catch (ParserException e)
			{
				throw sneakyThrow(e);
			}
		}
		else
		{
			parser = new Parser();
		}
	}
	
	public final Vector getApplets()
	{
	    // Resetting first lets each call scan from the start of the document rather than from
	    // where the last scan stopped.
	    parser.reset();
	    NodeList nodes;
	    try
	    {
	        // Every node accepted by the filter is cast to AppletTag below.
	        nodes = parser.extractAllNodesThatMatch(new BraberexAppletFilter(this));
	    }
	    catch (ParserException e)
	    {
	        throw sneakyThrow(e);
	    }
		Vector appletTags = new Vector();
		for (int i=0; i < nodes.size(); i++)
		{ 
			appletTags.addElement(new AppletTagWrapper((AppletTag)nodes.elementAt(i)));
		}
        return appletTags;
    }
	
	public final void writeApplet(HtmlFileInfo fi, String mml)
	{
		try
		{
			// An applet index out of range throws.
			AppletTagWrapper appletTagWrapper = (AppletTagWrapper)getApplets().get(fi.getAppletIndex());
			// Entries from getParameters become attributes of the applet tag itself, quoted with a
			// single quote.
			Properties properties = fi.getParameters();
			Enumeration enumP = properties.propertyNames();
			while (enumP.hasMoreElements())
			{
				String name = (String) enumP.nextElement();
				appletTagWrapper.getAppletTag().setAttribute(name, (String)properties.get(name), '\'');
			}
			
			// Entries from getAttributes become param entries inside the applet.
			properties = fi.getAttributes();
			enumP = properties.propertyNames();
			while (enumP.hasMoreElements())
			{
				String name = (String) enumP.nextElement();
				appletTagWrapper.setParam(name, (String) properties.get(name));
			}
			// This param is dropped if present, matching createHtml, which never writes it.
			if (appletTagWrapper.findParam(StringTable.getString(18)) != null)
			{
			    appletTagWrapper.removeParam(StringTable.getString(18));
			}
			// replaceAll treats its first argument as a regular expression. decodeHtml applies the
			// reverse replacement when the value is read back.
			appletTagWrapper.setParam(StringTable.getString(2649),mml.replaceAll(StringTable.getString(2114),StringTable.getString(2087)));
            // These three params are always overwritten here, while createHtml adds its defaults
            // only when the attribute is absent.
            appletTagWrapper.setParam(StringTable.getString(3651),StringTable.getString(3659));
			appletTagWrapper.setParam(StringTable.getString(3665),StringTable.getString(3659));
			appletTagWrapper.setParam(StringTable.getString(3674),StringTable.getString(3659));
			// The file is truncated and written in the encoding the parser reports for the source.
			try (FileOutputStream fos = new FileOutputStream(file);
					Writer writer = new OutputStreamWriter(fos, parser.getEncoding())) {
				writer.write(appletTagWrapper.getHtml());
			}
		}	
		catch (Throwable e) 
		{
			// Any throwable is rethrown as it is, including the index error from an applet index
			// out of range.
			throw sneakyThrow(e);
		}
	}
	
	public final void createHtml(HtmlFileInfo fi, String mml) throws IOException 
	{
		String applet = StringTable.getString(3692);
		Properties properties = fi.getParameters();
		Enumeration enumP = properties.propertyNames();
		while (enumP.hasMoreElements())
		{
			String name = (String) enumP.nextElement();
			Object value = properties.get(name);
			// Each parameter is appended into the opening tag text as a name, a separator and the
			// value.
			applet = applet + name + StringTable.getString(3846) + value + StringTable.getString(3849);
		}
		applet += StringTable.getString(3852);
		
		properties = fi.getAttributes();
		enumP = properties.propertyNames();
		while (enumP.hasMoreElements())
		{
			String name = (String) enumP.nextElement();
			// The name comparison ignores case here, whereas writeApplet matches the param name as
			// given.
			if (!name.equalsIgnoreCase(StringTable.getString(18)))
			{
				Object value = properties.get(name);
				applet = applet + StringTable.getString(3856) + name + StringTable.getString(3870) + value + StringTable.getString(3880);
			}
		}
		// Each of the three default entries is appended only when the attribute map lacks that
		// key.
		if (properties.getProperty(StringTable.getString(3665)) == null)
		{
			applet = applet + StringTable.getString(3886);
		}
		if (properties.getProperty(StringTable.getString(3651)) == null)
		{
			applet = applet + StringTable.getString(3926);
		}
		if (properties.getProperty(StringTable.getString(3674)) == null)
		{
			applet = applet + StringTable.getString(3967);
		}
		applet += StringTable.getString(4009) + mml.replaceAll(StringTable.getString(2114),StringTable.getString(2087)) + StringTable.getString(3880);
		applet += StringTable.getString(4046);
		if (!file.exists())
		{
			file.createNewFile();	
		}
		// New files are always written in a fixed encoding, unlike writeApplet, which reuses the
		// parser's. The file is closed even when writing fails.
		try (FileOutputStream fos = new FileOutputStream(file);
				Writer writer = new OutputStreamWriter(fos,StringTable.getString(1982))) {
			writer.write(applet);
		}
	}
	
	public static final String decodeHtml(String mml)
	{
		// The extra replacements run only when the trimmed text starts with that table string. The
		// final two replacements always run, in order, after them.
		if (mml.trim().startsWith(StringTable.getString(2114)))
		{
            mml = mml.replaceAll(StringTable.getString(2077),StringTable.getString(2118));
            mml = mml.replaceAll(StringTable.getString(2082),StringTable.getString(2061));
		}
		return mml.replaceAll(StringTable.getString(2087),StringTable.getString(2114)).replaceAll(StringTable.getString(2100),StringTable.getString(2116));
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// At each call site T is inferred as an unchecked type. Because the cast is erased, the
		// original throwable is thrown unchanged, and the return type lets callers write throw
		// sneakyThrow(e) as the end of the branch.
		throw (T) thrown;
	}
}
