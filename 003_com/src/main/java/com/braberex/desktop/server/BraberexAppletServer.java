package com.braberex.desktop.server;

import com.braberex.desktop.gui.BraberexDesktopController;
import com.braberex.xml.util.XmlEscaper;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.strings.StringTable;

/**
 * Serializable, but the langs array holds LanguageBraberexAppletServer, which does not implement
 * Serializable; serializing a server with languages fails.
 */
public class BraberexAppletServer implements Serializable
{
	private long idBraberexAppletServer;
	private String name;
	private String codebase;
	private LanguageBraberexAppletServer[] langs;

	/**
	 * Position of the server in a list.
	 */
	private int position;

	public BraberexAppletServer()
	{
	  idBraberexAppletServer = -1;
	  name = "";
	  codebase = "";
	  // An empty array rather than null, so getLangs and getLang can loop without a null check.
	  langs = new LanguageBraberexAppletServer[0];
	}

	/**
     * Returns the idBraberexAppletServer.
     * @return Long idBraberexAppletServer
     */

	public Long getIdBraberexAppletServer()
	{
       return new Long(idBraberexAppletServer);
	}

	/**
     * Sets the idBraberexAppletServer.
     * @param l Long idBraberexAppletServer.
     */

	public void setIdBraberexAppletServer( Long l)
	{
       idBraberexAppletServer = l.longValue();
	}

	/**
     * Returns the name.
     * @return Server name.
     */

	public String getName()
	{
          return name;
	}

	 /**
     * Sets the name.
     * @param s Server name.
     */

	public void setName(String s)
	{
          name = s;
	}

	/**
     * Returns the codebase.
     * @return Server codebase.
     */
	
	public String getCodebase()
	{
          return codebase;
	}

	
	 /**
     * Sets the codebase.
     * @param s Server codebase.
     */

	public void setCodebase(String s)
	{
          codebase = s;
	}

	/**
     * Returns the list of languages.
     * @return Server langs.
     */

	public LanguageBraberexAppletServer[] getLangs()
	{
          return langs;
	}


	/**
     * Sets the list of languages.
     * @param l Server langs.
     */

	public void setLangs(LanguageBraberexAppletServer[] l)
	{
            // Stores the array itself, not a copy; later changes to the caller's array show here.
            // Passing null makes getLang throw.
            langs = l;
	}

	/**
     * Represents the server by its name.
     * @return Server name.
     */
    public String toString()
    {
       return getName();
    }

    /**
     * Parses a XML to create a vector of BraberexAppletServer objects
     * @param xml XML content with the description of the array
     * @return Vector of BraberexAppletServer.
     */
    public static Vector parseServers(String xml) throws SAXException
    {
    	// getElementsByTagName finds matches at every depth, so nested elements with the same tag
    	// are also read as servers.
    	Document doc = BraberexDesktopController.staticUtils.getXmlTools().parseString( xml );
        
        NodeList list = doc.getElementsByTagName(
        	StringTable.getString(4211));
        Vector servers = new Vector();
        
        for (int i=0;i<list.getLength();i++)
        {
			Element el = (Element)list.item(i);
			BraberexAppletServer server = new BraberexAppletServer();
			server.setName(el.getAttribute(StringTable.getString(2929)));
			server.setCodebase(el.getAttribute(StringTable.getString(1549)));
            
			// This search covers all descendants of the server element, so language elements
			// nested further down are attached to this server too.
			NodeList langList = el.getElementsByTagName(
				StringTable.getString(4229));
			LanguageBraberexAppletServer[] serverLangs = new LanguageBraberexAppletServer[langList.getLength()];
			
			for (int j=0;j<langList.getLength();j++)
			{
			   Element langEl = (Element)langList.item(j);
			   // Parsed languages keep id -1, since no id attribute is read, and so all compare
			   // equal to each other.
			   LanguageBraberexAppletServer lws = new LanguageBraberexAppletServer();
			   lws.setArchive(langEl.getAttribute(StringTable.getString(3234)));
               lws.setCode(langEl.getAttribute(StringTable.getString(1)));
			   lws.setLanguage(langEl.getAttribute(StringTable.getString(4238)));
			   serverLangs[j] = lws;
           }

            server.setLangs(serverLangs);
            servers.addElement(server);
        }
        return servers;
    }



      /**
     * Creates a XML code that represents a vector containing 
     * objects of type BraberexAppletServer.
     * @param servers vector to encode.
     * @return XML code.
     */
	public static String writeServers(Vector servers)
	{
		// Values are escaped, so a name or codebase holding quotes, ampersands or angle brackets
		// reads back the same through parseServers.
		String xml = StringTable.getString(4079);

		// String concatenation in a loop copies the whole text each time, so cost grows with the
		// square of the output size.
		for (int i=0;i<servers.size();i++)
		{
			BraberexAppletServer serv = (BraberexAppletServer)servers.get(i);
			xml += StringTable.getString(4089) 
				+ escape(serv.getName()) 
				+ StringTable.getString(3849)
				+ StringTable.getString(4115)
				+ escape(serv.getCodebase())
				+ StringTable.getString(4126);

			for (int j = 0;j<serv.getLangs().length;j++)
			{
				xml += StringTable.getString(4132) 
					+ escape(serv.getLangs()[j].getArchive())
					+ StringTable.getString(3849)
					
					+ StringTable.getString(4152) 
					+ escape(serv.getLangs()[j].getCode())
					+ StringTable.getString(3849)
					
					+ StringTable.getString(4159) 
					+ escape(serv.getLangs()[j].getLanguage())
					+ StringTable.getString(4170);
			}

			xml += StringTable.getString(4177); 
		}
		xml += StringTable.getString(4200);

		return xml;
  }

	/**
	 * The value as text with XML's special characters escaped; null gives "null", as joining does.
	 */
	private static String escape(String value)
	{
		String text = String.valueOf(value);
		StringWriter out = new StringWriter();
		try
		{
			XmlEscaper.escape(text.toCharArray(), 0, text.length(), out);
		}
		catch (IOException e)
		{
			// A StringWriter does not fail.
			throw new IllegalStateException(e);
		}
		return out.toString();
	}

  /**
   * Checks if this applet server has a language supported.
   * @param lang The language to check.
   * @return <code>true</code> if the applet server has this language,
   * <code>false</code> otherwise.
   */
  public boolean hasLanguage(String lang)
  {
    return getLang(lang)!=null;
  }
  
  /**
   * Returns the language object from this applet server.
   * @param lang The language to look for.
   * @return The language object or <code>null</code> if the language
   * is not found in this applet server.
   */
  public LanguageBraberexAppletServer getLang(String lang)
  {
    for (int i = 0; i < langs.length; i++)
    {
      // First match wins; a null language in the array throws NullPointerException.
      if (langs[i].getLanguage().equals(lang))
      {
        return langs[i]; 
      }
    }
    return null;
  }

/**
 * @return Returns the position.
 */
public int getPosition()
{
	return position;
}

/**
 * @param position The position to set.
 */
public void setPosition(int position)
{
	this.position = position;
}
}
