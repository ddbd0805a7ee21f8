package com.fenvolia.taskerservercommon.datashare;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * View and download counters for one share; null counts mean unknown.
 */
public final class DataShareStats extends DataShareBase {
    public static final Companion Companion = new Companion(null);

    private Integer views;
    private Integer downloads;

    public final Integer getViews() {
        return this.views;
    }

    public final void setViews(Integer num) {
        this.views = num;
    }

    public final Integer getDownloads() {
        return this.downloads;
    }

    public final void setDownloads(Integer num) {
        this.downloads = num;
    }

    public DataShareStats(String id, Integer views, Integer downloads) {
        super(id);
        this.views = views;
        this.downloads = downloads;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker gVar) {
            this();
        }

        /**
         * Starts both counters at zero instead of null, for a share with no recorded activity.
         */
        public final DataShareStats getDefault(String shareId) {
            Intrinsics.checkNotNullParameter(shareId, "shareId");
            return new DataShareStats(shareId, Integer.valueOf(0), Integer.valueOf(0));
        }
    }

    /**
     * Mask bits 1, 2 and 4 null the id, views and downloads.
     */
    public DataShareStats(String str, Integer num, Integer num2, int i, DefaultConstructorMarker gVar) {
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : num, (i & 4) != 0 ? null : num2);
    }

    public DataShareStats() {
        this(null, null, null, 7, null);
    }

    public DataShareStats(String str) {
        this(str, null, null, 6, null);
    }

    public DataShareStats(String str, Integer num) {
        this(str, num, null, 4, null);
    }
}
