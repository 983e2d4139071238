/*
 * An EntityReader that returns null for four specific entity names and hands every other name to
 * the base class. translate runs a string through it one character at a time.
 */
package com.braberex.desktop.html;

import java.io.Reader;
import java.io.StringReader;

import com.braberex.xml.util.EntityReader;

import app.strings.StringTable;

public class HtmlFilterReader extends EntityReader
{
	public HtmlFilterReader(Reader reader)
	{
		super(reader);
	}
	
	@Override
	public final String lookupEntity(String name)
	{
		if (name.equals(StringTable.getString(3242)) || 
				name.equals(StringTable.getString(3245)) ||
				name.equals(StringTable.getString(3249)) || 
				name.equals(StringTable.getString(3254)))
		{
			return null;
		}
		return super.lookupEntity(name);
	}
	
	public static final String translate(String s)
	{
		try
		{
			StringReader r = new StringReader(s);
			Reader er = new HtmlFilterReader(r);
			StringBuffer sb = new StringBuffer();
			// The loop stops on any value not above zero. Both end of stream (-1) and a NUL
			// character therefore end the output, so "a\0b" yields "a".
			for (int c=er.read(); c>0; c=er.read()) 
			{
				sb.append((char)c);
			}
			return sb.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Any failure prints the stack trace and yields an empty string.
			return "";
		}
	}
}
