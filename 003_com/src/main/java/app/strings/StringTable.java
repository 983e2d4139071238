/*
 * Loads a byte table once, at class load, from a class-path resource and serves strings from it by
 * offset. The static block reads a three-byte big-endian length, then that many bytes, XORing each
 * with the length's low byte.
 */
package app.strings;

import java.io.InputStream;

public class StringTable {

    static byte[] encryptedData;

    static String[] cache = new String[256];

    static int[] cacheKeys = new int[256];

    static {
        try {
            InputStream file = new StringTable().getClass().
                    getResourceAsStream("I" + "." + 'g' + 'i' + 'f');

            if (file != null) {
                int size = (file.read() << 16) | (file.read() << 8) | file.read();

                encryptedData = new byte[size];

                int offset = 0, slen = size;
                byte keyByte = (byte) size;
                byte buffer[] = encryptedData;

                while (slen != 0) {
                    int read = file.read(buffer, offset, slen);

                    if (read == -1) {
                        break;
                    }

                    slen -= read;
                    read += offset;

                    for (; offset < read; offset++) {
                        buffer[offset] ^= keyByte;
                    }
                }

                file.close();
            }
        } catch (Exception ex) {
            // Ignored: the table stays unavailable
        }
    }

    public final static synchronized String getString(int offset) {
        int cacheIndex = offset & 0xff;

        if (cacheKeys[cacheIndex] != offset) {
            cacheKeys[cacheIndex] = offset;

            if (offset < 0) {
                offset &= 0xffff;
            }

            // The byte before the offset gives the string's length; bytes become chars in the
            // default charset. Slots come from the offset's low byte: 427 and 683 both use slot
            // 171, so each replaces the other.
            String str = new String(encryptedData, offset, encryptedData[offset - 1] & 0xff).intern();

            cache[cacheIndex] = str;
        }

        return cache[cacheIndex];
    }
}
