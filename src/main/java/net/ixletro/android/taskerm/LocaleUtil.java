/*
 * Converts a stored language preference into a resource folder suffix such as "en" or "pt-rBR".
 */
package net.ixletro.android.taskerm;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Language preferences as the suffixes of localised string folders.
 */
public class LocaleUtil {

    /**
     * A language preference as a folder suffix: unset or the old "English" give "en", a region is
     * written the way resource folders write it, so "pt_BR" and "pt-BR" give "pt-rBR".
     */
    public static String toLanguageCode(String language) {
        if (TextUtils.isEmpty(language) || language.equals("English"))
            return "en";
        // Splitting on both '-' and '_' accepts either form, and trailing empty parts are dropped,
        // so "en_" gives just "en".
        String[] parts = language.split("[-_]");
        String code = parts[0].toLowerCase(Locale.ROOT);
        if ((parts.length > 1) && !parts[1].isEmpty()) {
            // The leading 'r' is stripped only from three-letter parts, so "pt-rBR" also gives
            // "pt-rBR" instead of a doubled prefix.
            String region = ((parts[1].length() == 3) && (parts[1].charAt(0) == 'r')) ? parts[1].substring(1) : parts[1];
            code += "-r" + region.toUpperCase(Locale.ROOT);
        }
        return code;
    }
}
