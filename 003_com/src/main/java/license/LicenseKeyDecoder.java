package license;

import java.math.BigInteger;

import app.strings.StringTable;

/**
 * Does the uncrypting of keys. This decoding is key algorithm
 */
public class LicenseKeyDecoder
{
    /** Public exponent of RSA cryptographic system */
    private BigInteger exponent;

    /** Modulus of RSA cryptographic system */
    private BigInteger modulus;
    
    /** Base value that is shifted to build the divisors of the key parts */
    private static final BigInteger SHIFT_BASE = new BigInteger(StringTable.getString(6160));

    private long upperLong;

    private long lowerLong;

    private int midPart;

    private int lowPart;

    /**
     * Set key. New key can be set in order to recover
     * some previously decoded key.
     * @param exponent RSA exponent.
     * @param modulus RSA modulus.
     */
    public final void setKey(BigInteger exponent, BigInteger modulus) {
        this.exponent = exponent;
        this.modulus = modulus;
    }

    /**
     * Get the upper bits left after the lower parts are removed.
     * @return upper part
     */
    public final long getUpperLong() {
        return upperLong;
    }

    /**
     * Get the 16 bits in the middle.
     * @return the 16-bit middle part.
     */
    public final int getMidPart() {
        return midPart;
    }

    /**
     * Decode a key. Get the components of the message.
     * @param codeStr string key. Message to decode with RSA.
     */
    public final void decode(String codeStr) {        
        // Without setKey this throws an Error, not an exception, so catch blocks for Exception do
        // not see it.
        requireKey();
        BigInteger decipherCode = blockwiseModPow(parseBase36(codeStr),
                exponent, modulus);
        // Fields are peeled from the low end. Two fields come modulo SHIFT_BASE shifted left 16,
        // then one modulo SHIFT_BASE shifted left 63, and the quotient left over is upperLong.
        // intValue and longValue keep only the low bits.
        lowPart = decipherCode.mod(SHIFT_BASE.shiftLeft(16)).intValue();
        decipherCode = decipherCode.divide(SHIFT_BASE.shiftLeft(16));
        midPart = decipherCode.mod(SHIFT_BASE.shiftLeft(16)).intValue();
        decipherCode = decipherCode.divide(SHIFT_BASE.shiftLeft(16));
        lowerLong = decipherCode.mod(SHIFT_BASE.shiftLeft(63)).longValue();
        upperLong = decipherCode.divide(SHIFT_BASE.shiftLeft(63)).longValue();
    }

    // Checks that the key has been set
    private void requireKey() {
        if (exponent == null) {
            throw new Error(StringTable.getString(6391));
        }
    }

    //    Method to make rsa conversion 
    private BigInteger blockwiseModPow(BigInteger base, BigInteger exponent,
            BigInteger modulus) {
        int i = 0;
        BigInteger cipher = new BigInteger(StringTable.getString(6387));
        // Input is consumed in blocks of modulus.bitLength() bits, starting from the low end. Each
        // result is ORed in at a stride one bit shorter than the block.
        BigInteger maxModulus = new BigInteger(StringTable.getString(6389)).pow(modulus.bitLength()).subtract(new BigInteger(StringTable.getString(6160)));
        // compareTo returns exactly 1 for greater, so the loop runs while base exceeds the mask.
        // The last block is transformed after the loop.
        while (base.compareTo(maxModulus) == 1) {
            // convert base within modulus
            cipher = cipher.or(base.and(maxModulus).modPow(exponent, modulus)
                    .shiftLeft(i * (modulus.bitLength() - 1)));
            // shift base to lower part
            base = base.shiftRight(modulus.bitLength());
            i++;
        }
        cipher = cipher.or(base.modPow(exponent, modulus).shiftLeft(
                i * (modulus.bitLength() - 1)));
        return cipher;
    }

    /**
     * Get the big integer value of a base-36 key.
     * @param key Message key.
     * @return Big integer representing key.
     */
    public final BigInteger parseBase36(String key) {
        // Accepts digits and letters in either case, with an optional leading sign. Anything else,
        // including an empty string, throws NumberFormatException.
        return new BigInteger(key, 36);
    }
}
