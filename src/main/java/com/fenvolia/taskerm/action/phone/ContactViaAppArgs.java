/*
 * Holds the contact-via-app arguments, each tagged with an @InputOutputArg index: 0 is the output
 * sink, 1 the contact name, 2 the app MIME type, 3 the text and 4 the back-out flag. The back-out
 * tag sits on the get_backOut getter, not on the field. getBackOut reads the nullable flag as
 * false when it is unset.
 */
package com.fenvolia.taskerm.action.phone;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ContactViaAppArgs {
    @InputOutputArg(getIndex = 1)
    private String contact;
    private Boolean backOut;
    @InputOutputArg(getIndex = 0)
    private InputOutputSink outputClass;
    @InputOutputArg(getIndex = 2)
    private String mimetype;
    @InputOutputArg(getIndex = 3)
    private String text;

    public ContactViaAppArgs(String contact, String contactMime, String text, Boolean backOut, InputOutputSink output) {
        this.contact = contact;
        this.mimetype = contactMime;
        this.text = text;
        this.backOut = backOut;
        this.outputClass = output;
    }

    // Each set bit in mask replaces the matching argument with its default
    public ContactViaAppArgs(String contact, String contactMime, String text, Boolean backOut, InputOutputSink output, int mask, DefaultConstructorMarker marker) {
        // Example: mask 5 sets the 1 and 4 bits, so contact and text become null while the MIME
        // type, back-out and output are kept.
        this((mask & 1) != 0 ? null : contact, (mask & 2) != 0 ? null : contactMime, (mask & 4) != 0 ? null : text,
                (mask & 8) != 0 ? null : backOut, (mask & 0x10) != 0 ? new InputOutputSink() : output);
    }

    public ContactViaAppArgs() {
        // All five mask bits are set, so every argument takes its default.
        this(null, null, null, null, null, 31, null);
    }

    public static void _backOut$annotations() {
    }

    public static void outputClass$annotations() {
    }

    public static void contact$annotations() {
    }

    public final String getContact() {
        return contact;
    }

    public final void setContact(String str) {
        contact = str;
    }

    public static void mimetype$annotations() {
    }

    public final String getMimetype() {
        return mimetype;
    }

    public final void setMimetype(String str) {
        mimetype = str;
    }

    public static void text$annotations() {
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * This nullable getter is the one tagged as argument 4, so an unset flag stays null here.
     */
    @InputOutputArg(getIndex = 4)
    public final Boolean get_backOut() {
        return backOut;
    }

    public final void set_backOut(Boolean backOut) {
        this.backOut = backOut;
    }

    public final InputOutputSink getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(InputOutputSink outputClass) {
        this.outputClass = outputClass;
    }

    /**
     * An unset back-out counts as false.
     */
    public final boolean getBackOut() {
        Boolean bool = backOut;
        return bool != null ? bool : false;
    }
}
