/*
 * Metadata of a Drive item with name, size, parent groups, checksum and modified time, exposed as
 * output variables through annotations on its getters. Every field has a setter, and only the id
 * is null-checked. getModifiedTime turns the stored timestamp text into epoch seconds, and
 * toString falls back to a fixed label when no name is set.
 */
package com.fenvolia.taskerm.google.drive.io;

import android.annotation.SuppressLint;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.fenvolia.taskerm.inputoutput.TaskerOutputAction;
import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import com.fenvolia.taskerm.util.TextUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.ixletro.android.taskerm.R;

@TaskerOutputObject(varPrefix = "gd")
public class DriveMetadataV3 extends DriveMetadata {
    private String md5Checksum;
    /**
     * Raw timestamp text; no constructor takes it, so it is null until setModifiedTime is called.
     */
    private String modifiedTime;
    private String name;
    /**
     * Each parent is held as a DriveMetadatasV3 group rather than a single item.
     */
    private DriveMetadatasV3[] parents;
    private Long size;

    public DriveMetadataV3(String id, String name, String mimeType, String webContentLink, Long size, DriveMetadatasV3[] parents, String md5Checksum) {
        super(id, mimeType, webContentLink);
        Intrinsics.checkNotNullParameter(id, "id");
        this.name = name;
        this.size = size;
        this.parents = parents;
        this.md5Checksum = md5Checksum;
    }

    // Default-arguments constructor: each set bit in the mask selects the default value
    public DriveMetadataV3(String id, String name, String mimeType, String webContentLink, Long size, DriveMetadatasV3[] parents, String md5Checksum, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits 2 through 64 make name, mimeType, webContentLink, size, parents and md5Checksum
        // null in turn; for example, mask 96 makes only parents and md5Checksum null.
        this(id, (defaultsMask & 2) != 0 ? null : name, (defaultsMask & 4) != 0 ? null : mimeType, (defaultsMask & 8) != 0 ? null : webContentLink, (defaultsMask & 16) != 0 ? null : size, (defaultsMask & 32) != 0 ? null : parents, (defaultsMask & 64) != 0 ? null : md5Checksum);
    }

    @TaskerOutputVariable(htmlLabelResId = R.string.out_help_drive_file_name, labelResId = R.string.out_label_drive_file_name, name = "name")
    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @TaskerOutputVariable(htmlLabelResId = R.string.out_help_drive_file_size, labelResId = R.string.out_label_drive_file_size, name = "size")
    public final Long getSize() {
        return this.size;
    }

    public final void setSize(Long size) {
        this.size = size;
    }

    @TaskerOutputAction
    public final DriveMetadatasV3[] getParents() {
        return this.parents;
    }

    public final void setParents(DriveMetadatasV3[] parents) {
        this.parents = parents;
    }

    @TaskerOutputVariable(htmlLabelResId = R.string.out_help_drive_md5, labelResId = R.string.out_label_drive_md5, name = "md5")
    public final String getMd5Checksum() {
        return this.md5Checksum;
    }

    public final void setMd5Checksum(String md5Checksum) {
        this.md5Checksum = md5Checksum;
    }

    @Override
    public String toString() {
        // With a null name the fixed fallback text is returned instead of null.
        String name = this.name;
        return name != null ? name : "Unknown Google Drive File";
    }

    public final void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    // Returns the modified time as seconds since the epoch
    @SuppressLint({"SimpleDateFormat"})
    @TaskerOutputVariable(htmlLabelResId = R.string.out_help_drive_time, labelResId = R.string.out_label_drive_time, name = "time")
    public final String getModifiedTime() throws ParseException {
        String modifiedTime = this.modifiedTime;
        // With no stored time the method returns null without parsing.
        if (modifiedTime != null) {
            String withoutZone = TextUtils2.removeAll(modifiedTime, "Z");
            if (withoutZone != null) {
                // Every T becomes a space, with case kept, so text of the form yyyy-MM-ddTHH:mm:ss
                // matches the pattern below.
                String dateText = StringsKt.replace(withoutZone, "T", " ", false);
                if (dateText != null) {
                    // A new formatter is built on each call. parse reads only as much text as the
                    // pattern needs, so any fractional seconds after the seconds field are
                    // ignored.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The text is read as UTC, so the result does not depend on the device's time
                    // zone.
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Throws ParseException when the start of the text does not match the pattern.
                    Date date = format.parse(dateText);
                    if (date != null) {
                        // Integer division of milliseconds by 1000, so a time of 1500 ms gives
                        // "1"; the result is returned as text.
                        return String.valueOf(date.getTime() / 1000);
                    }
                }
            }
        }
        return null;
    }
}
