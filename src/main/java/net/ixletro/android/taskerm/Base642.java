/*
 * Converts between bytes and text in the standard Base64 alphabet, padding with '=' to a multiple
 * of four characters and adding no line breaks. A static block fills the alphabet and a reverse
 * lookup table once. Encoding maps each 3-byte group to 4 characters, and decoding reverses this,
 * rejecting bad lengths or characters with IllegalArgumentException.
 */
package net.ixletro.android.taskerm;

public class Base642
{
    /**
     * The index is the 6-bit value: 'A' is 0, 'a' 26, '0' 52, then '+' and '/'.
     */
    private static char[] alphabet = new char[64];

    /**
     * Indexed by character code 0 to 127; -1 marks characters outside the alphabet, '=' among
     * them.
     */
    private static byte[] decodeTable;

    static
    {
        int i = 0;
        {
            for (char c = 'A'; c <= 'Z'; c++) alphabet[i++] = c;
            for (char c = 'a'; c <= 'z'; c++) alphabet[i++] = c;
            for (char c = '0'; c <= '9'; c++) alphabet[i++] = c;
            alphabet[i++] = '+';
            alphabet[i++] = '/';
        }

        // Populate decoding table
        decodeTable = new byte[128];
        for (i = 0; i < decodeTable.length; i++)
            decodeTable[i] = -1;
        for (i = 0; i < 64; i++)
            decodeTable[alphabet[i]] = (byte) i;
    }


    /**
     * The string's bytes are taken in the platform default charset.
     */
    public static String encodeString(String s)
    {
        return new String(encodeBytesToChars(s.getBytes()));
    }

    public static char[] encodeBytesToChars(byte[] in)
    {
        return encodeChars(in, in.length);
    }

    /**
     * Encodes the first iLen bytes of in. Missing bytes in the last group count as zero, and
     * positions past oDataLen become '='. Example: 4 bytes give oDataLen 6 and oLen 8, so the
     * output ends in "==".
     */
    public static char[] encodeChars(byte[] in, int iLen)
    {
        int oDataLen = (iLen * 4 + 2) / 3;                // output length without padding
        int oLen = ((iLen + 2) / 3) * 4;                // output length including padding
        char[] out = new char[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iLen)
        {
            int i0 = in[ip++] & 0xff;
            int i1 = ip < iLen ? (in[ip++] & 0xff) : 0;
            int i2 = ip < iLen ? (in[ip++] & 0xff) : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3F;
            out[op++] = alphabet[o0];
            out[op++] = alphabet[o1];
            out[op] = op < oDataLen ? alphabet[o2] : '=';
            op++;
            out[op] = op < oDataLen ? alphabet[o3] : '=';
            op++;
        }
        return out;
    }

    public static byte[] decodeString(String s)
    {
        return decodeChars(s.toCharArray());
    }

    public static byte[] decodeChars(char[] in)
    {
        int iLen = in.length;
        // The length check counts padding, so input whose length is not a multiple of 4 is
        // rejected.
        if (iLen % 4 != 0)
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        // strip padding, it's implied
        while (iLen > 0 && in[iLen - 1] == '=') iLen--;
        // Example: "TWE=" strips to 3 characters, giving 2 output bytes.
        int oLen = (iLen * 3) / 4;
        byte[] out = new byte[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iLen)
        {
            int i0 = in[ip++];
            int i1 = in[ip++];
            // A character past the end is read as 'A', value 0, and the loop stores only the bytes
            // that fit in oLen.
            int i2 = ip < iLen ? in[ip++] : 'A';
            int i3 = ip < iLen ? in[ip++] : 'A';
            // Checked before the lookup because decodeTable only covers codes up to 127.
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            int b0 = Base642.decodeTable[i0];
            int b1 = Base642.decodeTable[i1];
            int b2 = Base642.decodeTable[i2];
            int b3 = Base642.decodeTable[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            int o0 = (b0 << 2) | (b1 >>> 4);
            int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            out[op++] = (byte) o0;
            if (op < oLen) out[op++] = (byte) o1;
            if (op < oLen) out[op++] = (byte) o2;
        }

        return out;
    }
}
