package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Metadata for a share; every field is nullable, so partially filled instances are valid.
 */
public class DataShareInfo extends DataShareBase {
    private DataShareType type;
    private String name;
    private String description;
    /**
     * Holds a boxed Long, so null means no date is known, not zero.
     */
    private Long date;

    public final DataShareType getType() {
        return this.type;
    }

    public final void setType(DataShareType dataShareType) {
        this.type = dataShareType;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    public final Long getDate() {
        return this.date;
    }

    public final void setDate(Long l) {
        this.date = l;
    }

    public DataShareInfo(String id, DataShareType type, String name, String description, Long date) {
        super(id);
        this.type = type;
        this.name = name;
        this.description = description;
        this.date = date;
    }

    /**
     * Mask bits 1, 2, 4, 8 and 16 null id, type, name, description and date, in that order; 31
     * nulls all of them.
     */
    public DataShareInfo(String str, DataShareType dataShareType, String str2, String str3, Long l, int i, DefaultConstructorMarker gVar) {
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : dataShareType,
                (i & 4) != 0 ? null : str2, (i & 8) != 0 ? null : str3, (i & 16) != 0 ? null : l);
    }

    public DataShareInfo() {
        this(null, null, null, null, null, 31, null);
    }

    public DataShareInfo(String str) {
        // Mask 30 clears every bit except 1, so only the id is kept.
        this(str, null, null, null, null, 30, null);
    }

    public DataShareInfo(String str, DataShareType dataShareType) {
        this(str, dataShareType, null, null, null, 28, null);
    }

    public DataShareInfo(String str, DataShareType dataShareType, String str2) {
        this(str, dataShareType, str2, null, null, 24, null);
    }

    public DataShareInfo(String str, DataShareType dataShareType, String str2, String str3) {
        this(str, dataShareType, str2, str3, null, 16, null);
    }
}
