/*
 * Mutable argument holder for a text dialog. Title, text, three button labels, timeout and useHtml
 * sit at argument indices 1 to 7, and outputClass sits at 0. The no-arg constructor gives "OK" as
 * the positive label and OutputDialogText.class as the output type, with everything else null. The
 * NotNull getters then supply 30 and false when timeout or useHtml is unset.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TextDialogArgs {
    @InputOutputArg(getIndex = 1)
    private String title;
    @InputOutputArg(getIndex = 2)
    private String text;
    @InputOutputArg(getIndex = 3)
    private String positiveLabel;
    @InputOutputArg(getIndex = 4)
    private String negativeLabel;
    @InputOutputArg(getIndex = 5)
    private String neutralLabel;
    @InputOutputArg(getIndex = 6)
    private Integer timeout;
    @InputOutputArg(getIndex = 7)
    private Boolean useHtml;
    @InputOutputArg(getIndex = 0)
    private Class<OutputDialogText> outputClass;

    public TextDialogArgs(String str, String str2, String str3, String str4, String str5, Integer num, Boolean bool, Class<OutputDialogText> cls) {
        this.title = str;
        this.text = str2;
        this.positiveLabel = str3;
        this.negativeLabel = str4;
        this.neutralLabel = str5;
        this.timeout = num;
        this.useHtml = bool;
        this.outputClass = cls;
    }

    // Default-arguments constructor: each set bit in i selects the default for that parameter
    public TextDialogArgs(String str, String str2, String str3, String str4, String str5, Integer num, Boolean bool, Class cls, int i, DefaultConstructorMarker marker) {
        // Mask bit 4 gives positiveLabel "OK" and bit 128 gives OutputDialogText.class; every
        // other masked slot becomes null. For example, mask 4 alone replaces just str3 and leaves
        // the rest as passed.
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : str2, (i & 4) != 0 ? "OK" : str3, (i & 8) != 0 ? null : str4, (i & 16) != 0 ? null : str5, (i & 32) != 0 ? null : num, (i & 64) != 0 ? null : bool, (i & 128) != 0 ? OutputDialogText.class : cls);
    }

    public TextDialogArgs() {
        // Mask 255 sets all eight bits. The result has title, text, negativeLabel, neutralLabel,
        // timeout and useHtml null, positiveLabel "OK" and outputClass OutputDialogText.class.
        this(null, null, null, null, null, null, null, null, 255, null);
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String str) {
        this.text = str;
    }

    public final String getPositiveLabel() {
        return this.positiveLabel;
    }

    public final void setPositiveLabel(String str) {
        this.positiveLabel = str;
    }

    public final String getNegativeLabel() {
        return this.negativeLabel;
    }

    public final void setNegativeLabel(String str) {
        this.negativeLabel = str;
    }

    public final String getNeutralLabel() {
        return this.neutralLabel;
    }

    public final void setNeutralLabel(String str) {
        this.neutralLabel = str;
    }

    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer num) {
        this.timeout = num;
    }

    public final Boolean getUseHtml() {
        return this.useHtml;
    }

    public final void setUseHtml(Boolean bool) {
        this.useHtml = bool;
    }

    public final Class<OutputDialogText> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputDialogText> cls) {
        this.outputClass = cls;
    }

    public final long getTimeoutNotNull() {
        Integer num = this.timeout;
        // 0 is treated like null and yields 30. A timeout of 60 yields 60.
        return (num == null || num.intValue() == 0) ? 30 : (long) ((int) num.intValue());
    }

    public final boolean getUseHtmlNotNull() {
        Boolean bool = this.useHtml;
        // Returns true only when useHtml holds TRUE. Null counts as false.
        return bool != null ? bool.booleanValue() : false;
    }

    // Annotation holders for the Kotlin properties
    public static void title$annotations() {
    }

    public static void text$annotations() {
    }

    public static void positiveLabel$annotations() {
    }

    public static void negativeLabel$annotations() {
    }

    public static void neutralLabel$annotations() {
    }

    public static void timeout$annotations() {
    }

    public static void useHtml$annotations() {
    }

    public static void outputClass$annotations() {
    }
}
