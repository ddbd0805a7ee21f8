/*
 * Base metadata of a Drive item, exposed as output variables with the gd prefix: the id, the mime
 * type and a viewer URL built from the id. webContentLink is stored but has no output annotation.
 * Every field can be changed through a setter.
 */
package com.fenvolia.taskerm.google.drive.io;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "gd")
public class DriveMetadata {
    private String id;
    private String mimeType;
    private String webContentLink;

    public DriveMetadata(String id, String mimeType, String webContentLink) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
        this.mimeType = mimeType;
        this.webContentLink = webContentLink;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131167731, labelResId = 2131166328, name = "id")
    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        // Keeps the id non-null after construction too: the setter rejects null just as the
        // constructor does.
        Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.id = id;
    }

    // Default-arguments constructor: each set bit in the mask selects the default value
    public DriveMetadata(String id, String mimeType, String webContentLink, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits 2 and 4 make mimeType and webContentLink null; no bit covers the id.
        this(id, (defaultsMask & 2) != 0 ? (String) null : mimeType, (defaultsMask & 4) != 0 ? (String) null : webContentLink);
    }

    @TaskerOutputVariable(htmlLabelResId = 2131166376, labelResId = 2131167027, name = "mimetype")
    public final String getMimeType() {
        return this.mimeType;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final String getWebContentLink() {
        return this.webContentLink;
    }

    public final void setWebContentLink(String webContentLink) {
        this.webContentLink = webContentLink;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131167738, labelResId = 2131167773, name = "weburl")
    public final String getWebUrl() {
        // Built only by wrapping the id in a fixed path, with no request made; folders get the
        // same form as files.
        return "https://drive.google.com/file/d/" + this.id + "/view";
    }

    public final boolean isFolder() {
        // areEqual handles null, so a null mimeType reports false rather than throwing.
        return Intrinsics.areEqual((Object) this.mimeType, (Object) RequestsKt.getMIME_TYPE_GOOGLE_DRIVE_FOLDER());
    }
}
