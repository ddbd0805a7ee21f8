/*
 * Holds the input dialog's arguments as nullable fields, mapped by InputOutputArg to argument
 * indexes 0 to 7. Index 0 holds outputClass, which names the type used for the dialog's output.
 * The NotNull and flag getters give callers ready values: a timeout of 30 when unset, false for
 * unset booleans, and the input type parsed as an integer. Only outputClass gets a non-null
 * default, set by the mask constructor.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class InputDialogSettings {
    @InputOutputArg(getIndex = 3)
    private String defaultInput;
    @InputOutputArg(getIndex = 5)
    private String inputType;
    /**
     * Unlike the other arguments this holds a Class, not a user value; the mask constructor
     * defaults it to InputTextOutput.class.
     */
    @InputOutputArg(getIndex = 0)
    private Class<InputTextOutput> outputClass;
    @InputOutputArg(getIndex = 7)
    private Boolean preSelectText;
    @InputOutputArg(getIndex = 2)
    private String text;
    @InputOutputArg(getIndex = 4)
    private Integer timeout;
    @InputOutputArg(getIndex = 1)
    private String title;
    @InputOutputArg(getIndex = 6)
    private Boolean useHtml;

    public InputDialogSettings(String title, String text, String defaultInput, Integer timeout, String inputType, Boolean useHtml, Boolean preSelectText, Class<InputTextOutput> outputClass) {
        this.title = title;
        this.text = text;
        this.defaultInput = defaultInput;
        this.timeout = timeout;
        this.inputType = inputType;
        this.useHtml = useHtml;
        this.preSelectText = preSelectText;
        this.outputClass = outputClass;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getDefaultInput() {
        return this.defaultInput;
    }

    public final void setDefaultInput(String defaultInput) {
        this.defaultInput = defaultInput;
    }

    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public final String getInputType() {
        return this.inputType;
    }

    public final void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public final Boolean getUseHtml() {
        return this.useHtml;
    }

    public final void setUseHtml(Boolean useHtml) {
        this.useHtml = useHtml;
    }

    public final Boolean getPreSelectText() {
        return this.preSelectText;
    }

    public final void setPreSelectText(Boolean preSelectText) {
        this.preSelectText = preSelectText;
    }

    public final Class<InputTextOutput> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<InputTextOutput> outputClass) {
        this.outputClass = outputClass;
    }

    public final long getTimeoutNotNull() {
        Integer num = this.timeout;
        long defaultTimeout = 30;
        // A null or 0 timeout yields 30, and any other value, for example 45, is returned as is.
        return (num == null || ((long) num.intValue()) == 0) ? defaultTimeout : (long) num.intValue();
    }

    public InputDialogSettings(String title, String text, String defaultInput, Integer timeout, String inputType, Boolean useHtml, Boolean preSelectText, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // Bits 1 to 64 null the seven value fields. Bit 128 instead puts InputTextOutput.class
        // into outputClass, so a defaulted instance still names an output type. For example, mask
        // 3 nulls title and text and keeps the rest.
        this((mask & 1) != 0 ? (String) null : title, (mask & 2) != 0 ? (String) null : text, (mask & 4) != 0 ? (String) null : defaultInput, (mask & 8) != 0 ? (Integer) null : timeout, (mask & 16) != 0 ? (String) null : inputType, (mask & 32) != 0 ? (Boolean) null : useHtml, (mask & 64) != 0 ? (Boolean) null : preSelectText, (mask & 128) != 0 ? InputTextOutput.class : outputClass);
    }

    public InputDialogSettings() {
        // Mask 255 sets all eight bits: the seven value fields are null and outputClass is
        // InputTextOutput.class.
        this(null, null, null, null, null, null, null, null, 255, null);
    }

    public final Integer getInputTypeFlags() {
        String inputType = this.inputType;
        if (inputType != null) {
            // The input type is stored as a string and parsed here. A numeric string such as "3"
            // gives 3, and a non-numeric one such as "abc" gives null.
            return StringsKt.toIntOrNull(inputType);
        }
        return null;
    }

    public final boolean getUseHtmlNotNull() {
        Boolean bool = this.useHtml;
        // An unset flag counts as false, as in getPreselectInputNotNull below.
        return bool != null ? bool.booleanValue() : false;
    }

    public final boolean getPreselectInputNotNull() {
        Boolean bool = this.preSelectText;
        return bool != null ? bool.booleanValue() : false;
    }
}
