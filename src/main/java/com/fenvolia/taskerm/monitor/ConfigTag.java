/*
 * Pairs a tag string with the integer codes it stands for; matches compares the tag through
 * TextUtils2.isMatch, and getCodes returns the array given at construction.
 */
package com.fenvolia.taskerm.monitor;

import com.fenvolia.taskerm.util.TextUtils2;

public class ConfigTag {
    private final String tag;

    public final int[] getCodes() {
        return codes;
    }

    private final int[] codes;

    public ConfigTag(String tag, int... codes) {
        this.tag = tag;
        this.codes = codes;
    }

    public final boolean matches(String match) {
        return TextUtils2.isMatch(this.tag, match);
    }
}
