package com.braberex.xml.util;

import settings.XmlTransformer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

import app.strings.StringTable;

/**
 * This Sax event handler writer will honor a SAX's Xml document into an output WriterReader after being inicialiced,
 * trying to take care about tags correct format and elements indentations.
 *
 */

public class XmlSaxWriter implements ContentHandler, LexicalHandler {
	// The basic variables, to which the stream is written.
	private Writer writer;
	// Whether newlines and indentation are written between elements.
	private boolean newLines = true;
	// Whether the declaration is written at the beginning of the document.
	private boolean writeDeclaration = false;
	// Elements whose content is preserved, to avoid showing unwanted spaces.
	private Set cdataElements = Collections.EMPTY_SET;
	// With this variable we'll compromise how "weak" the format output will be.
	public static int MODE_XHTML	= 2;
	/**
	 * These modes are public but not final, so other code can change their values.
	 */
	public static int MODE_HTML		= 1;
	public static int MODE_XML		= 0;
	private int mode 				= XmlSaxWriter.MODE_XML;
	// Variables for tag case analisis, the opening tag and attributes should be written as well.
	private boolean tagOpen 		= false;
	// The document declaration, or at least its default value will be written unless modified by the user.
	private String declaration = null;
	// This flag controls when whe should or should not add a newLine and indentation, depending on Xml tag ancestry.
	private boolean preserving = false;
	// This value controls the depth that the preserve mode string have.
	private int preserveDepth = -1;
	// The current set of namespaces
	private Map prefixes = new Hashtable();
	// Depth of tree, required for field identation
	private int depth = 0;
	private StringBuffer pendingNamespaces;
	// Pending text to flush
	private StringBuffer pendingText;
	private boolean hasPendingText = false;
	private boolean inCdataSection = false;
	// Whether whitespace-only text between elements may be dropped.
	private boolean spaced = true;

	public XmlSaxWriter() {
		// A null writer is replaced by a NullWriter, so output is thrown away until setWriter is
		// called.
		this(null, StringTable.getString(1982));
	}

	public XmlSaxWriter(OutputStream outputStream) {
		try{
			writer = new OutputStreamWriter(outputStream, StringTable.getString(1982));
		}catch(UnsupportedEncodingException ex){
			// The encoding comes from a fixed table entry, so it is treated as always supported.
			throw new InternalError();
		}
		declaration = declarationOf(StringTable.getString(1982));
		// reset fills the text buffers; leaving it out would cause a NullPointerException on the
		// first event.
		reset();
	}

	public XmlSaxWriter(Writer writer) {
		this(writer, null);
	}

	public XmlSaxWriter(Writer writer, String encoding) {
		setWriter(writer);
		if (encoding == null) {
			encoding = StringTable.getString(1982);
		}
		this.declaration = declarationOf(encoding);
		reset();
	}

	public final void setWriter(Writer writer) {
		if (writer == null) {
			// A null writer is swapped for a NullWriter, so the write methods never deal with
			// null.
			writer = new NullWriter(this);
		}
		this.writer = writer;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setWriteDeclaration(boolean writeDeclaration) {
		this.writeDeclaration = writeDeclaration;
	}

	public final void setCdataElements(Set stringElements) {
		if (stringElements == null) {
			// Null becomes an empty set, so contains can still be called safely.
			this.cdataElements = new HashSet();
		} else {
			this.cdataElements = stringElements;
		}
	}

	/**
	 * The spacing flags depend on the mode, so setMode must be called before reset or
	 * startDocument to take effect.
	 */
	public final void reset() {
		depth = 0;
		preserving = false;
		tagOpen = false;
		inCdataSection = false;
		hasPendingText = false;
		pendingText = new StringBuffer();
		// The buffer is remade here because startElement sets it to null after writing it.
		pendingNamespaces = new StringBuffer();
		prefixes.clear();
		if (mode == MODE_XML) { // XML mode...
			spaced = true;
			newLines = true;
		} else if (mode == MODE_HTML) {
			spaced = true;
			newLines = false;
		} else {
			spaced = false;
			newLines = false;
		}
	}

	private String declarationOf(String encoding) {
		return StringTable.getString(1988) + encoding + StringTable.getString(2019);
	}

	private void writeString(String x) throws SAXException {
		try {
			writer.write(x);
		} catch (IOException ex) {
			throw new SAXException(StringTable.getString(2034), ex);
		}
	}

	private void writeRaw(char[] chars, int off, int len) throws SAXException {
		try {
			writer.write(chars, off, len);
		} catch (IOException ex) {
			throw new SAXException(StringTable.getString(2034), ex);
		}
	}

	private void writeEscaped(char[] chars, int off, int len) throws SAXException {
		try {
			XmlEscaper.escape(chars, off, len, writer);
		} catch (IOException ex) {
			throw new SAXException(StringTable.getString(2034), ex);
		}
	}

	/**
	 * Writes one line break followed by one indent unit for each level of depth.
	 */
	private void writeNewlineIndent() throws SAXException {
		try {
			writer.write(StringTable.getString(2053));
			for (int i = 0; i < depth; ++i) {
				writer.write(StringTable.getString(2055));
			}
		} catch (IOException ex) {
			throw new SAXException(StringTable.getString(2034), ex);
		}
	}

	private void writeAttributes(Attributes x) throws SAXException {
		if (x == null) {
			return;
		}
		for (int i = 0; i < x.getLength(); ++i) {
			String n = x.getQName(i);
			if (n == null || n.equals("")) {
				n = x.getLocalName(i);
			}
			String v = x.getValue(i);
			// Namespace declarations that match a mapping already in effect are skipped so they
			// are not written twice.
			if (n.startsWith(StringTable.getString(2123))) {
				String prefix = null;
				String uri = v;
				if (n.length() > 5) {
					if (n.charAt(5) == ':') {
						prefix = n.substring(6);
					}
				} else {
					prefix = "";
				}
				if (prefix != null && uri.equals(prefixes.get(prefix))) {
					continue;
				}
			}
			writeString(StringTable.getString(2129));
			writeString(n);
			writeString(StringTable.getString(2131));
			writeEscaped(v.toCharArray(), 0, v.length());
			writeString(StringTable.getString(2116));
		}
	}

	public final void characters(char[] chars, int off, int len) throws SAXException {
		if (inCdataSection) {
			writeRaw(chars, off, len);
		} else {
			if (preserving == false) {
				// Whitespace-only text is held back, because whether it is written depends on the
				// events that follow.
				if (XmlEscaper.isWhitespace(chars, off, len)) {
					// To process with laziness spaces look Xml document indentation and newlines and try to avoid them in output, but right, not always.
					hasPendingText = true;
					pendingText.append(chars, off, len);
					return;
				} else {
					// Preserve during any popped open tags...
					flushPendingText(true);
					// Preserving ends when the element holding this text is closed, which is one
					// level above the current depth.
					preserveDepth = depth - 1;
					preserving = true;
				}
			}
			// The start tag has to be closed before any content is written inside it.
			closeStartTag(false);
			writeEscaped(chars, off, len);
		}
	}

	private void flushPendingText(boolean renderPending) throws SAXException {
		if (hasPendingText && renderPending) {
			// close any open element
			closeStartTag(false);
			// Held-back whitespace is escaped like any other text when it is finally written.
			char [] arr = new char[pendingText.length()];
			pendingText.getChars(0, arr.length, arr, 0);
			writeEscaped(arr, 0, arr.length);
		}
		// reset pending text
		pendingText.setLength(0);
		hasPendingText = false;
	}

	public final void startDocument() throws SAXException {
		reset();
		if (writeDeclaration) {
			writeString(declaration);
		}
		if (!newLines) {
			writeString(StringTable.getString(2053));
		}
	}

	public final void endElement(String namespaceUri, String localName, String qName) throws SAXException {
		if (qName == null || qName.length() == 0) {
			qName = localName;
		}
		// Held-back whitespace is written only inside an open tag, while preserving, or in the
		// compact mode with neither spacing nor newlines.
		boolean renderPending = tagOpen || preserving || (!spaced && !newLines);
		flushPendingText(renderPending);

		--depth;
		if (tagOpen) {
			// When nothing was written inside the element, it is closed as an empty tag instead of
			// getting a separate end tag.
			closeStartTag(true);
		} else {
			if (!preserving && newLines && !renderPending) {
				writeNewlineIndent();
			}
			writeString(StringTable.getString(2120) + qName + StringTable.getString(2061));
		}
		// Preserving stops once depth drops back to the level at which it started.
		if (preserving && preserveDepth == depth) {
			preserving = false;
			preserveDepth = -1;
		}
		if (depth == 0) {
			try {
				// Output is flushed each time the root element closes; a flush failure is only
				// printed.
				writer.flush();
			} catch (java.io.IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	public final void startElement(String namespaceUri, String localName, String qName, Attributes attrs) throws SAXException {
		closeStartTag(false);
		// Whitespace held back between two start tags is dropped unless preserving or in the
		// compact mode.
		flushPendingText(preserving || (!spaced && !newLines));

		if(newLines && !preserving) {
			writeNewlineIndent();
		}
		if (qName == null || qName.length() == 0) {
			qName = localName;
		}
		writeString(StringTable.getString(2118) + qName);
		writeAttributes(attrs);
		// Namespace declarations are buffered by startPrefixMapping and written onto the next
		// start tag.
		if (pendingNamespaces != null) {
			writeString(pendingNamespaces.toString());
			pendingNamespaces = null;
		}
		tagOpen = true;
		// Check if this tag should not allow format spacing, if needed, always preserve...
		if (!preserving) {
			// When an element is in the cdata set, everything inside it is written without added
			// indentation.
			if (cdataElements.contains(qName)) {
				preserveDepth = depth;
				preserving = true;
			}
		}
		++depth;
	}

	private void closeStartTag(boolean closed) throws SAXException {
		if (tagOpen) {
			if (closed) {
				writeString(StringTable.getString(2059));
			}
			writeString(StringTable.getString(2061));
			tagOpen = false;
		}
	}

	public final void endDocument() throws SAXException {
		try {
			closeStartTag(false);
			writer.flush();
		} catch (IOException ex) {
			throw new SAXException(StringTable.getString(2034), ex);
		}
	}

	public final void startPrefixMapping(String prefix, String uri) {
		// This throws a NullPointerException when uri is null.
		if (uri.equals(prefixes.get(prefix))) {
			return; // Already defined in this context
		}
		// An empty uri writes nothing, and it is also never recorded in prefixes.
		if (uri.length() == 0) {
			return; // nothing to write, no namespace
		} else {
			String pprefix;
			if (prefix.length() == 0) {
				pprefix = "";
			} else {
				pprefix = StringTable.getString(2134) +prefix;
			}
			String pending = StringTable.getString(2136) + pprefix + StringTable.getString(2131) + uri + StringTable.getString(2116);
			if (pendingNamespaces == null) {
				pendingNamespaces = new StringBuffer(64);
			}
			pendingNamespaces.append(pending);
		}
		prefixes.put(prefix, uri);
	}

	public final void endPrefixMapping(String prefix) {
		prefixes.remove(prefix);
	}

	public final void comment(char[] chars, int offset, int length) throws SAXException {
		// Comments inside preserved content are dropped.
		if(preserving == false) {
			closeStartTag(false);
			if (newLines) {
				writeNewlineIndent();
			}
			writeString(StringTable.getString(2023) + new String(chars, offset, length) + StringTable.getString(2029));
		}
	}

	public final void startDTD(String namei, String publici,  String systemi) {
	}

	public final void endDTD() {
	}

	public final void startEntity(String namei) {
	}

	public final void endEntity(String namei) {
	}

	public final void startCDATA() throws SAXException  {
		closeStartTag(false);
		// Characters are written unescaped until endCDATA is called.
		writeString(StringTable.getString(2067));
		inCdataSection = true;
	}

	public final void endCDATA() throws SAXException  {
		inCdataSection = false;
		writeString(StringTable.getString(2063));
		if (!preserving) {
			// Outside preserved content, a closing CDATA section is followed by a line break.
			writeString(StringTable.getString(2053));
		}
	}

	public final void setDocumentLocator(Locator locator) {
	}

	public final void ignorableWhitespace(char[] chars, int offset, int length) {
	}

	public final void processingInstruction(String target,  String data) {
	}

	public final void skippedEntity(String name) {
	}

	public static final void main(String[] args) {
		final File f = new File(StringTable.getString(2143));
		try {
			XmlTransformer t = new XmlTransformer();
			t.setIndent(XmlSaxWriter.MODE_XML);
			String expl = t.readFileAsString(f);
			System.out.println(expl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
