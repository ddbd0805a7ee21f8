/*
 * Lists the kinds of document content a request can state; each constant carries a human-readable
 * description that getDescription returns unchanged.
 */
package com.fenvolia.taskerm.google.language;

import android.support.annotation.Keep;

@Keep
public enum DocumentType {
    TYPE_UNSPECIFIED("The content type is not specified."),
    PLAIN_TEXT("Plain text"),
    HTML("HTML");
    
    private final String description;

    DocumentType(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }
}
