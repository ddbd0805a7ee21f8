package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Carries the exported content string plus an icon; the file extension is derived from the content
 * unless it is set explicitly.
 */
public final class DataShareData extends DataShareBase {
    private String _extension;
    private String data;
    private String icon;

    public final String getData() {
        return this.data;
    }

    public final void setData(String str) {
        this.data = str;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final void setIcon(String str) {
        this.icon = str;
    }

    public DataShareData(String id, String data, String icon) {
        super(id);
        this.data = data;
        this.icon = icon;
    }

    /**
     * Without an override, the result depends on the data prefix: "taskertask..." gives "tsk",
     * "taskerprofile..." gives "prf", "taskerproject..." gives "prj"; otherwise it is empty.
     */
    public final String getExtension() {
        String str = "";
        String _extension = this._extension;
        if (_extension == null) {
            String data = this.data;
            // The prefix test is case-sensitive, and the task check runs first.
            if (data == null || !StringsKt.startsWith(data, DataShareKt.getEXPORT_URL_SCHEMA_TASK(), false)) {
                String data2 = this.data;
                if (data2 == null || !StringsKt.startsWith(data2, DataShareKt.getEXPORT_URL_SCHEMA_PROFILE(), false)) {
                    String data3 = this.data;
                    if (!(data3 == null || !StringsKt.startsWith(data3, DataShareKt.getEXPORT_URL_SCHEMA_PROJECT(), false))) {
                        str = "prj";
                    }
                } else {
                    str = "prf";
                }
            } else {
                str = "tsk";
            }
        } else {
            str = _extension;
        }
        return str;
    }


    /**
     * Once set, the explicit value always wins over prefix detection; it cannot be reset to null.
     */
    public final void setExtension(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this._extension = value;
    }

    /**
     * Each mask bit nulls one argument: 1 id, 2 data, 4 icon. For example, 6 keeps only the id.
     */
    public DataShareData(String str, String str2, String str3, int i, DefaultConstructorMarker gVar) {
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : str2, (i & 4) != 0 ? null : str3);
    }

    public DataShareData() {
        this(null, null, null, 7, null);
    }

    public DataShareData(String str) {
        this(str, null, null, 6, null);
    }

    public DataShareData(String str, String str2) {
        this(str, str2, null, 4, null);
    }
}
