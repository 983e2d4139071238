/*
 * Pairs an absolute file with an integer type code, an optional version, a selection flag and info
 * text, and builds such pairs by detection. detect gives directories type 4, can skip files by
 * extension, matches one exact file name, and otherwise runs FileTypeHandler over the file.
 * detectSafely turns detection errors into a stderr message and a result with the default type.
 * Ordering, equality and hashing use type and file, with type 1 treated as an entry that may have
 * no file.
 */
package settings;

import app.paths.ClassLocator;
import app.strings.StringTable;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;

import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;

public class TypedFile implements Comparable {
   private File file;
   private int type;
   private String version;
   private boolean selected;
   private String info;

   private static Comparator comparator = ClassLocator.defaultComparator();

   public TypedFile(File f, int type) {
      this(f, type, null);
   }

   /**
    * Copies fields without the main constructor's checks; selected is not copied, so the copy
    * starts unselected.
    */
   public TypedFile(TypedFile other) {
      file = other.getFile();
      type = other.getType();
      version = other.getVersion();
      info = other.getInfo();
   }

   public TypedFile(File f, int type, String version) {
      // Only type 1 may have a null file.
      if (f == null && type != 1)
         throw new NullPointerException();

      if (!FileTypeFlags.isValid(type))
         type = 1073741824;

      this.type = type;
      if (f != null)
         file = f.getAbsoluteFile();
      else
         file = null;

      // The version is kept only for types with a bit of 0x1b8 set; any other type gets null.
      if (hasFlags())
         this.version = version;
      else
         this.version = null;
      info = null;
   }

   public static TypedFile detect(File file, SAXParser parser, boolean considerExtension)
         throws IOException, SAXException {
      int type = 1073741824;
      String version = null;
      FileTypeHandler detector = new FileTypeHandler();

      if (file.isDirectory()) {  // Directory
         type = 4;
      } else {
         final String name = file.getName().toLowerCase();

         // With considerExtension, a file whose lower-cased name ends with neither suffix gets the
         // default type without being opened.
         if (considerExtension && !name.endsWith(StringTable.getString(3465)) && !name.endsWith(StringTable.getString(3193)))
            type = 1073741824;
         else
            if (name.equals(StringTable.getString(5169)))
               type = 64;
            else {
               // The handler's detect can throw IOException or SAXException undeclared through
               // SneakyThrows; this method's throws clause passes them on to the caller.
               detector.detect(parser, file);
               type = detector.getFileType();
               version = detector.getVersion();
            }
      }

      return new TypedFile(file, type, version);
   }

   public static TypedFile detectType(final File file, final SAXParser parser) {
      return detectSafely(file, parser, true);
   }

   public static TypedFile detectSafely(File file, SAXParser parser, boolean considerExtension) {
      try {
         return detect(file, parser, considerExtension);
      } catch (SAXException e) {
         System.err.println(StringTable.getString(5151) + file + StringTable.getString(5166) + e);
      } catch (IOException e) {
         System.err.println(StringTable.getString(5151) + file + StringTable.getString(5166) + e);
      }

      // Any parse or I/O failure yields the default type with no version.
      return new TypedFile(file, 1073741824);
   }

   public final String getVersion() {
      return version;
   }

   public final File getFile() {
      return file;
   }

   public final void setFile(File file) {
      this.file = file;
   }

   public final String toString() {
      if (file != null)
         return file.toString();

      return StringTable.getString(3300);
   }

   public final int getType() {
      return type;
   }

   public final void setType(int type) {
      this.type = type;
   }

   public final boolean hasFlags() {
      // 0x1b8 is 440, the bits 8, 16, 32, 128 and 256.
      return (type & 0x1b8) != 0;
   }

   public final int compareTo(Object other) {
      final TypedFile f = (TypedFile)other;
      // Sorts by type code first; for example, a type 4 entry comes before a type 16 entry because
      // 4 - 16 is negative.
      int result = this.type - f.type;

      // Equal types fall back to the shared file comparator; with a null file on this side the
      // result stays 0.
      if (result == 0 && file != null)
         result = comparator.compare(file, f.file);

      return result;
   }

   public final boolean equals(Object other) {
      if (other == null || !(other instanceof TypedFile))
         return false;

      final TypedFile f = (TypedFile)other;
      boolean result = this.type == f.type;

      // Type 1 entries are equal by type alone, since their file may be null; hashCode follows the
      // same rule, so equal entries hash alike.
      if (this.type == 1)
         return result;

      result &= file.equals(f.file);

      return result;
   }

   public final int hashCode() {
      int result = this.type;
      if (this.type == 1)
         return result;

      result ^= file.hashCode();

      return result;
   }

   public final boolean isSameFile(TypedFile other) {
      if (other == null || this.type == 1)
         return false;

      return file.equals(other.file);
   }

   public final String getInfo() {
      return info;
   }

   public final void setInfo(String info) {
      this.info = info;
   }

   public final boolean isSelected() {
      return selected;
   }

   public final void setSelected(boolean selected) {
      this.selected = selected;
   }
}
