package app.paths;

import app.strings.StringTable;

import com.braberex.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;

public class ClassLocator {

    private ClassLocator() {
    }

    public final static Comparator defaultComparator() {
        return StringUtils.naturalOrder();
    }

    /**
     * Finds the directory or archive the class was loaded from by asking for the class's own
     * resource path and cutting that path off the resolved URL. Falls back to a fixed path when
     * the resource path does not occur after index zero.
     */
    public final static File getClassDirectory(Class c) {
        String cname = c.getName();
        String path = StringTable.getString(2059) + cname.replace('.', '/') + StringTable.getString(4072);
        String fpath = decodePath(c.getResource(path).getPath());
        int index = fpath.indexOf(path);
        if (index > 0) {
            fpath = fpath.substring(0, index);
            if (fpath.startsWith(StringTable.getString(8079))) {
                // Removes a five-character prefix, so this assumes the matched prefix is exactly
                // five characters long.
                fpath = fpath.substring(5);
            }
            if (fpath.endsWith(StringTable.getString(8085))) {
                fpath = fpath.substring(0, fpath.length() - 1);
            }

            File file = new File(fpath);

            // When the cut path names a file, such as an archive, the directory holding that file
            // is used instead.
            if (!file.isDirectory()) {
                file = file.getParentFile();
            }

            return file;
        } else {
            return new File(StringTable.getString(3200));
        }
    }

    /**
     * Replaces each run of "%XX" escapes with the chars its bytes XX encode in UTF-8. Example:
     * "a%20b" becomes "a b", "B%C3%BCro" becomes "Büro". A '%' among the last two characters is
     * copied unchanged. Bad hex throws NumberFormatException.
     */
    public static final String decodePath(String path) {
        StringBuffer result = new StringBuffer();

        for (int i = 0, length = path.length(); i < length; i++) {
            char c = path.charAt(i);

            if (c == '%' && i + 2 < length) {
                // A run of escapes is taken as UTF-8 bytes, so a character escaped as several
                // bytes comes out as one char.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while (i + 2 < length && path.charAt(i) == '%') {
                    String code = path.substring(i + 1, i + 3);
                    bytes.write(Integer.parseInt(code, 16));
                    i += 3;
                }
                result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                i--;
                continue;
            }

            result.append(c);
        }

        return result.toString();
    }
}
