package com.fenvolia.taskerservercommon.datashare;

/**
 * How often a share was viewed and downloaded.
 */
public final class DataShareStats {
    private final Integer views;
    private final Integer downloads;

    public DataShareStats(Integer views, Integer downloads) {
        this.views = views;
        this.downloads = downloads;
    }
}
