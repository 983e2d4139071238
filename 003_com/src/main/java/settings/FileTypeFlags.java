package settings;

/**
 * The type codes a TypedFile may carry: one bit each.
 */
public class FileTypeFlags {

   /** Whether the type is one of the codes 1, 2, 4, ... 256. */
   public static boolean isValid(int type) {
      // x & (x - 1) clears the lowest bit: 8 & 7 is 0, but 6 & 5 is 4.
      return type > 0 && type <= 256 && (type & (type - 1)) == 0;
   }
}
