/*
 * Turns bytes into lower-case hex text, two digits per byte, and can then split that text into
 * colon-separated pairs for display.
 */
package net.ixletro.android.taskerm;

/**
 * Lower-case hex text of bytes, as certificate fingerprints are shown.
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
        return sb.toString();
    }

    /** A colon between each pair of digits: "a1b2c3" gives "a1:b2:c3". */
    public static String insertSeparators(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0)
                sb.append(':');
            sb.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return sb.toString();
    }
}
