/*
 * Parses XML into DOM documents and copies XML between files, strings and DOM nodes through a JAXP
 * transformer. filterSource rebuilds each input InputSource, wrapping its byte or character stream
 * in EntityFilter or EntityReader. createSaxResult wraps each output target in an XmlSaxWriter set
 * up with the current mode, an XML declaration and cdataElements. transform joins the two: the
 * transformer drives a SAXSource on the parser's XMLReader into that SAXResult. The parser,
 * builder and transformer are held per instance and reused across calls; these JAXP objects are
 * not thread-safe, so one instance serves one thread at a time.
 */
package settings;

import app.strings.StringTable;

import com.braberex.xml.util.EntityFilter;
import com.braberex.xml.util.EntityReader;
import com.braberex.xml.util.XmlSaxWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlTransformer implements Cloneable {
   private SAXParser saxParser;
   private DocumentBuilder documentBuilder;
   private Transformer transformer;
   public static int BYTE_STREAM = 0;
   public static int CHARACTER_STREAM = 1;
   public static int OUTPUT_STREAM = 2;
   private int mode = XmlSaxWriter.MODE_HTML;
   /**
    * Element names handed to every XmlSaxWriter that createSaxResult builds; made unmodifiable so
    * the shared set cannot change after class initialisation.
    */
   final public static Set cdataElements;
   static {
      final Set s = new HashSet();
      s.add(StringTable.getString(2242));
      s.add(StringTable.getString(2244));
      cdataElements = Collections.unmodifiableSet(s);
   }

   /**
    * Goes through the setters so each collaborator is checked for null.
    */
   public XmlTransformer(final SAXParser parser, final DocumentBuilder docbuilder, final Transformer transformer) {
      setSaxParser(parser);
      setDocumentBuilder(docbuilder);
      setTransformer(transformer);
   }

   /**
    * The constructor will trigger JAXP initialization and it may take a while.
    * Reuse the instance.
    *
    * @throws javax.xml.parsers.ParserConfigurationException
    * @throws javax.xml.transform.TransformerConfigurationException
    * @throws org.xml.sax.SAXException
    */
   public XmlTransformer() throws ParserConfigurationException, TransformerConfigurationException, SAXException {
      saxParser = SAXParserFactory.newInstance().newSAXParser();

      final DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
      documentBuilder = dbf.newDocumentBuilder();

      TransformerFactory tf=TransformerFactory.newInstance();
      // A transformer made without a stylesheet copies input to output unchanged, so all output
      // formatting comes from the XmlSaxWriter.
      transformer = tf.newTransformer();
   }



   public final Document parseString(String xml) throws SAXException {
      try {
         final StringReader reader = new StringReader(xml);
         // A StringReader makes this a character-stream source, so filterSource wraps it in
         // EntityReader; an IOException is rewrapped to fit the SAXException-only signature.
         return parseSource(new InputSource(reader));
      } catch (IOException e) {
         throw new SAXException(e);
      }
   }


   public final Document parseSource(InputSource source) throws IOException, SAXException {
      InputSource newSource = filterSource(source);

      return documentBuilder.parse(newSource);
   }

   public final String readFileAsString(File f) throws IOException, SAXException, TransformerException {
      FileInputStream in = null;

      try {
         final StringWriter out = new StringWriter(2048);
         final StreamResult result = new StreamResult(out);
         in = new FileInputStream(f);
         final InputSource source = new InputSource(in);
         // The file's URL becomes the system id, so relative references in the document resolve
         // against its location.
         source.setSystemId(f.toURL().toExternalForm());
         transform(source, result);

         return out.toString();
      } finally {
         IOUtils.closeQuietly(in);
      }
   }

   public final String nodeToString(Node node) {
      try {
         final StringWriter out = new StringWriter(2048);
         Result result = createSaxResult(new StreamResult(out));
         // The DOM node is used directly, without filterSource; only the output goes through
         // XmlSaxWriter. On a TransformerException the trace is printed and null is returned.
         Source source = new DOMSource(node);
         transformer.transform(source, result);
         return out.toString();
      } catch (TransformerException e) {
         e.printStackTrace();
      }
      return null;
   }

   public final void writeFile(String text, File f) throws IOException, SAXException, TransformerException {
      FileOutputStream out = null;

      try {
         // The file is opened, and so created or emptied, before the text is parsed; if parsing
         // fails, the file keeps only what was written up to that point.
         out = new FileOutputStream(f);
         final StringReader reader = new StringReader(text);
         final StreamResult result = new StreamResult(out);
         transform(new InputSource(reader), result);
      } finally {
         IOUtils.closeQuietly(out);
      }
   }

   public final void transform(InputSource source, StreamResult result) throws TransformerException, SAXException {
      final Source src = prepareSource(source);
      final Result target = createSaxResult(result);
      transformer.transform(src, target);
   }

   private Source prepareSource(InputSource source) throws SAXException {
      InputSource s = filterSource(source);
      XMLReader reader = saxParser.getXMLReader();

      return new SAXSource(reader, s);
   }

   /**
    * Copies both ids and wraps whichever streams are set; if both are set, both are wrapped, and
    * if neither is set, the result carries only the ids, so the parser opens the system id itself.
    */
   final public static InputSource filterSource(InputSource source) {
      final InputSource result = new InputSource();
      result.setSystemId(source.getSystemId());
      result.setPublicId(source.getPublicId());

      if (source.getByteStream() != null)
         result.setByteStream(new EntityFilter(source.getByteStream()));
      if (source.getCharacterStream() != null)
         result.setCharacterStream(new EntityReader(source.getCharacterStream()));

      return result;
   }

   public final Result createSaxResult(StreamResult result) throws TransformerException {
      XmlSaxWriter writer = null;
      // An output stream takes priority over a writer, which takes priority over the system id;
      // for example, a StreamResult built on a StringWriter takes the second branch.
      if (result.getOutputStream() != null) {
         writer = new XmlSaxWriter(result.getOutputStream());
      } else if (result.getWriter() != null) {
         writer = new XmlSaxWriter(result.getWriter());
      } else {
         try {
            // The system id must be an absolute file: URI; a URI syntax error, a URI that File
            // rejects or a file that cannot be opened each becomes a TransformerException.
            URI uri = new URI(result.getSystemId());
            File f = new File(uri);
            FileOutputStream out = new FileOutputStream(f);
            // The stream opened here is handed to the writer and is not closed in this class.
            writer = new XmlSaxWriter(out);
         } catch (URISyntaxException e) {
            throw new TransformerException(StringTable.getString(1913), e);
         } catch (IllegalArgumentException e) {
            throw new TransformerException(StringTable.getString(1931), e);
         } catch (FileNotFoundException e) {
            throw new TransformerException(StringTable.getString(1960), e);
         }
      }
      // Applied on every call, so a setIndent change affects results created afterwards but not
      // those already built.
      writer.setMode(mode);
      writer.setWriteDeclaration(true);
      writer.setCdataElements(cdataElements);
      return new SAXResult(writer);
   }

   public final void setSaxParser(SAXParser saxParser) {
      if (saxParser == null)
         throw new NullPointerException(StringTable.getString(2495));
      this.saxParser = saxParser;
   }

   public final void setDocumentBuilder(DocumentBuilder documentBuilder) {
      if (documentBuilder == null)
         throw new NullPointerException(StringTable.getString(2484));
      this.documentBuilder = documentBuilder;
   }

   public final void setTransformer(Transformer transformer) {
      if (transformer == null)
         throw new NullPointerException(StringTable.getString(2463));
      this.transformer = transformer;
   }

   /**
    * Stores the XmlSaxWriter mode used by later createSaxResult calls; the default is MODE_HTML.
    */
   public final void setIndent(int mode) {
      this.mode = mode;
   }
}
