/*
 * Base record for one named output: mutable prefix, name and enabled state beside a fixed function
 * flag and fixed API bounds. buildName joins prefix and name with an underscore and normalises the
 * result through TextUtils2.formatVariableName; getCallName builds on it, adding parentheses for
 * functions.
 */
package com.fenvolia.taskerm.inputoutput;

import com.fenvolia.taskerm.util.TextUtils2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class OutputItem {
    private String prefix;
    private String name;
    private final int minApi;
    private final int maxApi;
    private final boolean isFunction;
    private boolean isEnabled;

    // Bits in defaultsMask select the default value for the matching parameter
    public OutputItem(String prefix, String nameNoSuffix, boolean isFunction, int minApi, int maxApi, boolean isEnabled, int defaultsMask, DefaultConstructorMarker marker){
        // Example: mask 0x18 sets bits 8 and 0x10, so minApi becomes -1 and maxApi
        // Integer.MAX_VALUE while isFunction and isEnabled keep the passed values; bits 1 and 2
        // are not tested, so prefix and name are always taken as given.
        this(prefix, nameNoSuffix, (defaultsMask & 4) != 0 ? false : isFunction, (defaultsMask & 8) != 0 ? -1 : minApi,
                (defaultsMask & 0x10) != 0 ? Integer.MAX_VALUE : maxApi, (defaultsMask & 0x20) != 0 ? false : isEnabled);
    }

    public OutputItem(String prefix, String nameNoSuffix, boolean isFunction, int minApi, int maxApi, boolean isEnabled) {
        this.prefix = prefix;
        this.name = nameNoSuffix;
        this.isFunction = isFunction;
        this.minApi = minApi;
        this.maxApi = maxApi;
        this.isEnabled = isEnabled;
    }

    public final void setPrefix(String str) {
        this.prefix = str;
    }

    public final void setEnabled(boolean z) {
        this.isEnabled = z;
    }

    public final void setName(String nameNoSuffix){
        this.name = nameNoSuffix;
    }

    public final String getPrefix() {
        return this.prefix;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isFunction() {
        return this.isFunction;
    }

    public final int getMinApi() {
        return this.minApi;
    }

    public final int getMaxApi() {
        return this.maxApi;
    }

    public final boolean isEnabled() {
        return this.isEnabled;
    }

    public final String buildName() {
        StringBuilder stringBuilder = new StringBuilder();
        String prefix2 = this.prefix;
        // Only a null prefix drops the separator: prefix "sim" and name "state" give "sim_state",
        // while a null prefix gives just "state", both before formatting.
        String str = prefix2 != null ? prefix2 + "_" : null;
        if (str == null) {
            str = "";
        }
        stringBuilder.append(str);
        stringBuilder.append(this.name);
        return TextUtils2.formatVariableName(stringBuilder.toString());
    }

    public final String getCallName() {
        String name2 = buildName();
        // Parentheses go on after formatting, so formatVariableName never sees them; a function
        // formatted as "x" yields "x()".
        return this.isFunction ? name2 + "()" : name2;
    }
}
