/*
 * Finds a file's type by parsing it as XML with SAX and looking only at its first elements. detect
 * resets the results and runs the parser with this handler. startElement decides fileType (and,
 * for one root name, version), then throws the shared STOP_PARSING instance to end the parse
 * early. detect swallows that instance and rethrows any other SAXException, so callers read
 * getFileType and getVersion after detect returns.
 */
package settings;

import app.strings.StringTable;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.SAXParser;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FileTypeHandler extends DefaultHandler {
   /**
    * A single shared instance, so detect can recognise it by identity rather than by message.
    */
   public final static SAXException STOP_PARSING = new SAXException(StringTable.getString(5178));
   /**
    * The value left when no rule in startElement matches; resetState restores it before each
    * parse.
    */
   private int fileType = 1073741824;
   private String version = null;
   private int depth = 0;

   public final int getFileType() {
      return fileType;
   }

   public final String getVersion() {
      return version;
   }

   /**
    * Detects the type of a file.
    * Pre-condition. none
    * Post-condition. the fileType (and version) fields will be filled with the
    * proper value, unless an exception occurs.
    *
    * @param parser the parser used for detection
    * @param f the file to be detected
    */
   @SneakyThrows
   public final void detect(final SAXParser parser, final File f) {
      FileInputStream in = null;
      try {
         resetState();
         in = new FileInputStream(f);
         // The file URI is the system id, so relative references in the document resolve against
         // the file's location.
         parser.parse(in, this, f.toURI().toString());
      } catch (SAXException sax) {
         if (sax != STOP_PARSING)
            throw sax;
      } finally {
         IOUtils.closeQuietly(in);
      }
   }

   private void resetState() {
      fileType = 1073741824;
      version = null;
   }

   public final void startDocument() {
      depth = 0;
      resetState();
   }

   public final void startElement(final String namespaceURI, final String localName, final String qualifiedName, final Attributes atts) throws SAXException {
      // Uses the local name when the parser gives one, else drops any prefix; with no ':' indexOf
      // is -1 and substring(0) keeps the whole name.
      final String name;
      if (localName.length() != 0)
         name = localName;
      else
         name = qualifiedName.substring(qualifiedName.indexOf(':') + 1);


      ++depth;
      if (depth == 1) {
         if (name.equals(StringTable.getString(3071))) {
            fileType = 32;
         } else if (name.equals(StringTable.getString(5182)) || name.equals(StringTable.getString(5195))) {
            fileType = 128;
         } else if (name.equals(StringTable.getString(5208))) {
            fileType = 16;

         } else if (name.equals(StringTable.getString(3079))) {
            final String format = atts.getValue(StringTable.getString(5216));
            version = atts.getValue(StringTable.getString(5221));
            // A missing format attribute gives 16, the same as any other format value.
            if (format != null && format.equals(StringTable.getString(5234)))
               fileType = 8;
            else
               fileType = 16;
         } else if (name.equals(StringTable.getString(5243))) {
            // Only this root name lets parsing go on, so its first child is examined at depth 2.
            return;
         }
      } else if (depth == 2 && name.equals(StringTable.getString(5252))) {
         fileType = 64;
      }

      // Any other root name, or any depth-2 element but the one above, stops here with fileType
      // unchanged.
      throw STOP_PARSING;
   }

   public final void endElement(final String namespaceURI, final String localName, final String qualifiedName) {
      --depth;
   }
}
