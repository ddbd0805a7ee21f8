/*
 * Carries an NFC tag's id, payload, type list and presence flag as task outputs under the nfc
 * prefix. The values are set once in the constructor and each one is exposed through an annotated
 * getter.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@TaskerOutputObject(varPrefix = "nfc")
public final class OutputNFCTag {
    private final String id;
    private final String payload;
    private final String[] types;
    private final Boolean present;

    public OutputNFCTag(String str, String str2, String[] strArr, Boolean bool) {
        this.id = str;
        this.payload = str2;
        this.types = strArr;
        this.present = bool;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131166347, labelResId = 2131167832, name = "id")
    public final String getId() {
        return this.id;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131166777, labelResId = 2131166776, name = "payload")
    public final String getPayload() {
        return this.payload;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131167730, labelResId = 2131167729, name = "types")
    public final String[] getTypes() {
        return this.types;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131167280, labelResId = 2131167279, name = "present")
    public final Boolean getPresent() {
        return this.present;
    }

    /**
     * Bit values 1, 2, 4 and 8 match id, payload, types and present; each set bit replaces its
     * argument with null, so i = 4 clears only the types array.
     */
    public /* synthetic */ OutputNFCTag(String str, String str2, String[] strArr, Boolean bool, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? null : str,
                (i & 2) != 0 ? null : str2,
                (i & 4) != 0 ? null : strArr,
                (i & 8) != 0 ? (Boolean) null : bool);
    }

    public OutputNFCTag() {
        // 15 sets all four bits, so every field starts null.
        this(null, null, null, null, 15, null);
    }
}
