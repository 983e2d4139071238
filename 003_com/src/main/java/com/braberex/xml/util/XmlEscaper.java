package com.braberex.xml.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.strings.StringTable;

/**
 * Provides all necessary methods to convert plain text to its
 * XML readable version, and some related services.
 *
 */

public class XmlEscaper {
	private XmlEscaper() {
	}

	/**
	 * Writes the escaped version of a range of characters.
	 *
	 * @param arr The characters to escape.
	 * @param offset The index of the first character.
	 * @param length The number of characters.
	 * @param out The writer to escape to.
	 */
	public static final void escape(char[] arr, int offset, int length, Writer out)
	throws IOException {
		// The caller must keep offset + length within arr, or an ArrayIndexOutOfBoundsException is
		// thrown.
		for(int i = offset;  i < offset + length; ++i) {
			char c = arr[i];
			// Each of these special characters is written as a replacement string instead of the
			// character itself.
			if(c == '<') {
				out.write(StringTable.getString(2077)); 
				continue;
			}
			if(c == '>') {
				out.write(StringTable.getString(2082)); 
				continue;
			}
			if(c == '&') {
				out.write(StringTable.getString(2087)); 
				continue;
			}
			if(c == '\'') {
				out.write(StringTable.getString(2093));
				continue;
			}
			if(c == '"') {
				out.write(StringTable.getString(2100)); 
				continue;
			}
			// Character 160 is the no-break space; it is also replaced.
			if (c == (char) 160) {
				out.write(StringTable.getString(2107));
				continue;
			}
			out.write(c);
		}
	}

	/**
	 * Tells us if a range of characters is a mix of tabs, breaklines, and or spaces
	 * known as whitespace and not text.
	 *
	 * @param arr The characters to check against all white spaces.
	 * @param offset The index of the first character.
	 * @param length The number of characters.
	 * @return {@code true} if all its characters are spaces, {@code false} if it
	 * contains at least one printable character.
	 */
	public static final boolean isWhitespace(char[] arr, int offset, int length) {
		for (int i = offset; i < offset + length; ++i) {
			char c = arr[i];
			// Only space, newline, carriage return and tab count as whitespace; an empty range
			// returns true.
			if (c != ' ' && c != '\n' && c != 0xD && c != '\t') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Filled once when the class loads; every key is one of the replacement strings used by
	 * escape.
	 */
	private final static Hashtable entities = new Hashtable();
	static {
		entities.put(StringTable.getString(2087), StringTable.getString(2114)); 
		entities.put(StringTable.getString(2093), StringTable.getString(391)); 
		entities.put(StringTable.getString(2100), StringTable.getString(2116)); 
		entities.put(StringTable.getString(2077), StringTable.getString(2118)); 
		entities.put(StringTable.getString(2082), StringTable.getString(2061)); 
	}

	public static final String serialize(Document document, Node node, String encoding) {
		String ret = null;
		// A null document gives null, even when node is not null.
		if (document != null) {
			StringWriter temp = new StringWriter();
			// Create a transformer
			Transformer transformer = null;
			StreamResult result = new StreamResult(temp);
			TransformerFactory tFactory = TransformerFactory.newInstance();
			try {
				transformer = tFactory.newTransformer();

				// Transform the document
				transformer.setOutputProperty(StringTable.getString(2934), encoding); 
				transformer.setOutputProperty(StringTable.getString(2943), StringTable.getString(2950)); 
				transformer.setOutputProperty(StringTable.getString(2953), StringTable.getString(2960)); 
				// The output settings must all be set before transform is called, or they do not
				// apply to this output.
				transformer.transform(new DOMSource(node), result);
			} catch (Exception e) {
				// On failure the error is printed and whatever reached the writer so far is still
				// returned.
				System.err.println(StringTable.getString(2965) + e); 
			}
			temp = (StringWriter) result.getWriter();
			ret = temp.toString();
		}
		return ret;    	    
	}

    /**
     * Generates a string representing the documents data by iterating through
     * all the text nodes in the document.
     * @param start Node to begin with.
     * @return String representing Xml document data text.
     */
    public static final String getText(Node start) {
        StringBuffer buff = new StringBuffer();
        appendText(buff, start);
        return buff.toString();
    }

    /**
     * Auxiliary String creation method for getText. This converts all
     * the containing text nodes to strings.
     *
     */
    private static void appendText(StringBuffer buff, Node node) {
        // Only text inside elements is collected; comments, CDATA and attribute nodes add nothing.
        if (node.getNodeType() == Node.TEXT_NODE) {
            buff.append(node.getNodeValue());
        } else if (node.getNodeType() == Node.ELEMENT_NODE) {
            NodeList nodes = node.getChildNodes();
            // The walk is recursive, so how deep it can go depends on how deeply the tree is
            // nested.
            for (int i = 0; i < nodes.getLength(); i++) {
                appendText(buff, nodes.item(i));
            }
        }
    }	
    
}
