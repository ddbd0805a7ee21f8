/*
 * Holds the arguments of the Drive upload action. Each field's getIndex ties it to an entry in
 * GoogleDriveUploadFileAction, from outputClass at 0 to publiclyShareFile at 7. The masked
 * constructor tests bits in parameter order, so bit n resets the field at index n+1, and bit 7
 * resets outputClass at index 0. The no-argument constructor passes mask 255, which leaves every
 * field null except outputClass, which gets its own new InputOutputSink.
 */
package com.fenvolia.taskerm.action.googledrive;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GoogleDriveUploadFileInput {
    @InputOutputArg(getIndex = 0)
    private InputOutputSink outputClass;
    @InputOutputArg(getIndex = 1)
    private String account;
    @InputOutputArg(getIndex = 5)
    private String contentName;
    @InputOutputArg(getIndex = 2)
    private String dataOrFile;
    @InputOutputArg(getIndex = 3)
    private String fileName;
    @InputOutputArg(getIndex = 4)
    private String folder;
    /**
     * Boxed Boolean, so null stays distinct from false; unboxing a null value throws
     * NullPointerException.
     */
    @InputOutputArg(getIndex = 6)
    private Boolean overwriteIfExists;
    @InputOutputArg(getIndex = 7)
    private Boolean publiclyShareFile;

    public GoogleDriveUploadFileInput() {
        this(null, null, null, null, null, null, null, null, 255, null);
    }

    /**
     * Stores every argument as given, null included, with no validation.
     */
    public GoogleDriveUploadFileInput(String account, String dataOrFile, String fileName, String folder, String contentName, Boolean overwriteIfExists, Boolean publiclyShareFile, InputOutputSink outputClass) {
        this.account = account;
        this.dataOrFile = dataOrFile;
        this.fileName = fileName;
        this.folder = folder;
        this.contentName = contentName;
        this.overwriteIfExists = overwriteIfExists;
        this.publiclyShareFile = publiclyShareFile;
        this.outputClass = outputClass;
    }

    // Each set bit in mask replaces the matching argument with its default.
    public GoogleDriveUploadFileInput(String account, String dataOrFile, String fileName, String folder, String contentName, Boolean overwriteIfExists, Boolean publiclyShareFile, InputOutputSink outputClass, int mask, DefaultConstructorMarker marker) {
        // Example: mask 0x20 (32) nulls only overwriteIfExists, while mask 0x80 (128) keeps all
        // seven values and replaces outputClass with a new sink.
        this((mask & 1) != 0 ? (String) null : account, (mask & 2) != 0 ? (String) null : dataOrFile,
                (mask & 4) != 0 ? (String) null : fileName, (mask & 8) != 0 ? (String) null : folder,
                (mask & 0x10) != 0 ? (String) null : contentName,
                (mask & 0x20) != 0 ? (Boolean) null : overwriteIfExists,
                (mask & 0x40) != 0 ? (Boolean) null : publiclyShareFile,
                (mask & 0x80) != 0 ? new InputOutputSink() : outputClass);
    }

    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    public final String getDataOrFile() {
        return this.dataOrFile;
    }

    public final void setDataOrFile(String dataOrFile) {
        this.dataOrFile = dataOrFile;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getFolder() {
        return this.folder;
    }

    public final void setFolder(String folder) {
        this.folder = folder;
    }

    public final String getContentName() {
        return this.contentName;
    }

    public final void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public final Boolean getOverwriteIfExists() {
        return this.overwriteIfExists;
    }

    public final void setOverwriteIfExists(Boolean overwriteIfExists) {
        this.overwriteIfExists = overwriteIfExists;
    }

    public final Boolean getPubliclyShareFile() {
        return this.publiclyShareFile;
    }

    public final void setPubliclyShareFile(Boolean publiclyShareFile) {
        this.publiclyShareFile = publiclyShareFile;
    }

    public final InputOutputSink getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(InputOutputSink outputClass) {
        this.outputClass = outputClass;
    }
}
