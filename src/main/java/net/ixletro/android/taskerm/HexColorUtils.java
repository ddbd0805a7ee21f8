/*
 * Converts colour ints to upper-case AARRGGBB hex strings and parses hex strings back into
 * colours, adding a leading # before any parse.
 */
package net.ixletro.android.taskerm;

import android.graphics.Color;
import android.text.TextUtils;

public class HexColorUtils {
    public static String colorToHex(int colour) {
        return colorToHexWithHash(colour, true);
    }

    /**
     * Each channel is padded to two digits, so 0xFF00A0FF gives #FF00A0FF, or FF00A0FF without the
     * hash.
     */
    public static String colorToHexWithHash(int colour, boolean withHash) {
        String[] bTexts = new String[4];
        bTexts[0] = Integer.toHexString(Color.alpha(colour));
        bTexts[1] = Integer.toHexString(Color.red(colour));
        bTexts[2] = Integer.toHexString(Color.green(colour));
        bTexts[3] = Integer.toHexString(Color.blue(colour));

        StringBuilder colourBuffer = new StringBuilder();
        if (withHash)
            colourBuffer.append("#");

        for (int i = 0; i < 4; i++) {
            if (bTexts[i].length() == 1)
                colourBuffer.append("0");
            colourBuffer.append(bTexts[i]);
        }
        return colourBuffer.toString().toUpperCase();
    }

    /**
     * A # is always prepended, so only hex forms accepted by Color.parseColor pass; a name such as
     * red becomes #red and fails.
     */
    public static boolean isValidColor(String colorStr) {
        try {
            Color.parseColor(ensureHashPrefix(colorStr));
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    public static String ensureHashPrefix(String colorStr) {
        if (!colorStr.startsWith("#"))
            return "#" + colorStr;
        return colorStr;
    }

    /**
     * Returns Integer.MIN_VALUE when the string is empty, or after logging when it cannot be
     * parsed.
     */
    public static int hexToColor(String s) {
        if (!TextUtils.isEmpty(s)) {
            String sWithHash = ensureHashPrefix(s);
            try {
                return Color.parseColor(sWithHash);
            } catch (IllegalArgumentException ex) {
                Logger.warn("MC", "bad hex colour: " + sWithHash);
            }
        }
        return Integer.MIN_VALUE;
    }
}
