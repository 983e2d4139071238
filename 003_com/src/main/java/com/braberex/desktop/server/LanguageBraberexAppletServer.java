package com.braberex.desktop.server;

/**
 * Model class for the language braberex applet server
 */

public class LanguageBraberexAppletServer implements Comparable
{
	/**
	 * Id -1 marks an object not yet given an id by the server.
	 */
	private long id;
	private String archive;
	private String code;
	private String language;
	
    public LanguageBraberexAppletServer()
    {
         id = -1;
         archive = "";
         code = "";
         language = "";
    }

    /**
     * Makes a copy of a LanguageBraberexAppletServer object
     * @param is LanguageBraberexAppletServer object to copy
     */
    public LanguageBraberexAppletServer(LanguageBraberexAppletServer is)
    {
       // Copies field by field; the strings are shared, which is harmless since strings are
       // immutable.
       id = is.getIdLanguageBraberexAppletServer().longValue();
       archive = is.getArchive();
       code = is.getCode();
       language = is.getLanguage();
   }

    
    /** Returns the id of the LanguageBraberexAppletServer.
     * @return LanguageBraberexAppletServer id.
     */    
    public final Long getIdLanguageBraberexAppletServer()
    {
       return new Long(id);
    }
    
    /** Sets the id of the LanguageBraberexAppletServer.
     * @param l LanguageBraberexAppletServer id.
     */
    public final void setIdLanguageBraberexAppletServer(Long l)
    {
       // Throws NullPointerException when l is null.
       id = l.longValue();
    }
 
    /** Returns the archive of the LanguageBraberexAppletServer.
     * @return LanguageBraberexAppletServer archive.
     */    
    public final String getArchive()
    {
        return archive;
    }
 
    /** Sets the archive of the LanguageBraberexAppletServer.
     * @param e LanguageBraberexAppletServer archive.
     */
    public final void setArchive(String e)
    {
         archive = e;
    }

    /** Returns the code of the Language.
     * @return Language code.
     */    
    public final String getCode()
    {
         return code;
    }
 
    /** Sets the code of the language.
     * @param c Language code.
     */   
    public final void setCode(String c)
    {
         code = c;
    }

    /** Returns the current language of the language.
     * @return Language language.
     */    
    public final String getLanguage()
    {
         return language;
    }
 
   /** Sets the language of the language.
    * @param l language language.
    */
   public final void setLanguage(String l)
   {
       language = l;
   }

   /**
    * Checks if the two objects are the same.
    * @param is Object to compare.
    * @return <code>true</code> if the two objects are two
    * LanguageBraberexAppletServer objects with the same id.
    */
    public final boolean equals(Object is)
    {
        if (is instanceof LanguageBraberexAppletServer)
        {
            LanguageBraberexAppletServer iss = (LanguageBraberexAppletServer)is;
            return iss.getIdLanguageBraberexAppletServer().equals(getIdLanguageBraberexAppletServer());
        }
        return false;
    }

    /**
     * Hashes the id, as equals compares it.
     */
    public final int hashCode()
    {
        return getIdLanguageBraberexAppletServer().hashCode();
    }

    /**
     * Gets the string representation of the LanguageBraberexAppletServer.
     * @return The language of the LanguageBraberexAppletServer.
     */
    public final String toString()

    {
        return language;
    }

    /**
     * Compares two LanguageBraberexAppletServer objects by their languages.
     * @param is Object to compare with.
     * @return The comparison of the languages, or 0 if <code>is</code>
     * is not a LanguageBraberexAppletServer.
     */
    public final int compareTo(Object is)
    {
        if (is instanceof LanguageBraberexAppletServer)
        {
            LanguageBraberexAppletServer oo = (LanguageBraberexAppletServer)is;
            return getLanguage().compareTo(oo.getLanguage());
        }
        // Any other type counts as equal in order instead of throwing.
        return 0;
    }
}
