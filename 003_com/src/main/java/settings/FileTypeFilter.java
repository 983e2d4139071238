package settings;

import app.strings.StringTable;

import java.io.File;

import javax.xml.parsers.SAXParser;

import org.apache.commons.io.filefilter.AbstractFileFilter;

/**
 * This class is a FileFilter subclass that applies accept
 * masks to accept or to reject a given file.
 */
public class FileTypeFilter extends AbstractFileFilter {
   private int acceptMask = 440;
   private SAXParser parser;
   private FileTypeHandler handler;

   /** Constructor. */
   public FileTypeFilter(final SAXParser parser, final int mask) {
      if (parser == null)
         throw new NullPointerException(StringTable.getString(6569));

      this.parser = parser;
      handler = new FileTypeHandler();
      setAcceptMask(mask);
   }

   /** Gets the accept mask. */
   public final int getAcceptMask() {
      return acceptMask;
   }

   /** Sets the accept mask. */
   public final void setAcceptMask(final int acceptMask) {
      this.acceptMask = acceptMask;
   }

   /**
    * Accept the file only if its detected type is accepted by the
    * acceptMask.
    */
   public final boolean accept(final File f) {
      // A file passes when its type shares at least one bit with the mask, so a mask of 0 rejects
      // every file.
      return (getFileType(f) & acceptMask) != 0;
   }

   public final int getFileType(File f) {
      // SAX and I/O errors are caught inside detectType, which then returns the 1073741824 type
      // instead of throwing.
      return TypedFile.detectType(f, parser).getType();
   }
}
