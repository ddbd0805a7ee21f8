/*
 * Holds the authentication dialog's arguments as nullable fields, with null meaning unset. Each
 * field is tagged with InputOutputArg, giving the argument index it maps to: 0 for type through 9
 * for device credentials. This matches the order of the argument specs in
 * AuthenticationDialogAction. The mask constructor and the no-argument constructor both build an
 * instance whose fields are all null, and getTimeoutNotNull turns a null or zero timeout into a
 * default.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AuthenticationDialogSettings {
    @InputOutputArg(getIndex = 8)
    private Boolean confirmationRequired;
    @InputOutputArg(getIndex = 4)
    private String cancelButtonText;
    @InputOutputArg(getIndex = 3)
    private String description;
    @InputOutputArg(getIndex = 9)
    private Boolean deviceCredentialsAllowed;
    @InputOutputArg(getIndex = 5)
    private Integer numberOfAttempts;
    /**
     * Only this field sets getType = true on its InputOutputArg.
     */
    @InputOutputArg(getIndex = 6, getType = true)
    private String readResultTo;
    @InputOutputArg(getIndex = 2)
    private String subtitle;
    @InputOutputArg(getIndex = 7)
    private Integer timeout;
    @InputOutputArg(getIndex = 1)
    private String title;
    @InputOutputArg(getIndex = 0)
    private AuthType type;

    public AuthenticationDialogSettings(AuthType type, String title, String subtitle, String description, String cancelButtonText, Integer numberOfAttempts, String readResultTo, Integer timeout, Boolean confirmationRequired, Boolean deviceCredentialsAllowed) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.cancelButtonText = cancelButtonText;
        this.numberOfAttempts = numberOfAttempts;
        this.readResultTo = readResultTo;
        this.timeout = timeout;
        this.confirmationRequired = confirmationRequired;
        this.deviceCredentialsAllowed = deviceCredentialsAllowed;
    }

    public final Integer getNumberOfAttempts() {
        return this.numberOfAttempts;
    }

    public final String getReadResultTo() {
        return this.readResultTo;
    }

    public final Boolean getConfirmationRequired() {
        return this.confirmationRequired;
    }

    public final Boolean getDeviceCredentialsAllowed() {
        return this.deviceCredentialsAllowed;
    }

    public final AuthType getType() {
        return this.type;
    }

    public final void setType(AuthType type) {
        this.type = type;
    }

    /**
     * Each bit of mask forces one argument to null, from 1 for type up to 512 for
     * deviceCredentialsAllowed. For example, mask 5 (1+4) nulls type and subtitle and keeps the
     * other eight values as passed. The marker argument is not read.
     */
    public AuthenticationDialogSettings(AuthType type, String title, String subtitle, String description, String cancelButtonText, Integer numberOfAttempts, String readResultTo, Integer timeout, Boolean confirmationRequired, Boolean deviceCredentialsAllowed, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? (AuthType) null : type, (mask & 2) != 0 ? (String) null : title, (mask & 4) != 0 ? (String) null : subtitle, (mask & 8) != 0 ? (String) null : description, (mask & 16) != 0 ? (String) null : cancelButtonText, (mask & 32) != 0 ? (Integer) null : numberOfAttempts, (mask & 64) != 0 ? (String) null : readResultTo, (mask & 128) != 0 ? (Integer) null : timeout, (mask & 256) != 0 ? (Boolean) null : confirmationRequired, (mask & 512) != 0 ? (Boolean) null : deviceCredentialsAllowed);
    }

    public AuthenticationDialogSettings() {
        // Passing 1023 sets all ten mask bits, so every field is null.
        this(null, null, null, null, null, null, null, null, null, null, 1023, null);
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getCancelButtonText() {
        return this.cancelButtonText;
    }

    public final void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }

    public final void setNumberOfAttempts(Integer numberOfAttempts) {
        this.numberOfAttempts = numberOfAttempts;
    }

    public final void setReadResultTo(String readResultTo) {
        this.readResultTo = readResultTo;
    }

    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    /**
     * A null or 0 timeout falls back to 10, while any other value, for example 25, is returned
     * unchanged, negatives included. Widening to long only changes the type, not the value.
     */
    public final long getTimeoutNotNull() {
        Integer num = this.timeout;
        long defaultTimeout = 10;
        return (num == null || ((long) num.intValue()) == 0) ? defaultTimeout : (long) num.intValue();
    }

    public final void setConfirmationRequired(Boolean confirmationRequired) {
        this.confirmationRequired = confirmationRequired;
    }

    public final void setDeviceCredentialsAllowed(Boolean deviceCredentialsAllowed) {
        this.deviceCredentialsAllowed = deviceCredentialsAllowed;
    }
}
