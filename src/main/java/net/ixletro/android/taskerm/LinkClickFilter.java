/*
 * Filter for link-click and key events that holds an optional URL pattern and a flag that keeps
 * the event from reaching actions.
 */
package net.ixletro.android.taskerm;

import android.text.TextUtils;

public class LinkClickFilter extends ElementFilter implements Describable {

    private String urlPattern;  // null if any
    private boolean stopEvent;

    public LinkClickFilter() {
        urlPattern = null;
        stopEvent = false;
    }

    public LinkClickFilter(PackedObject po) {
        urlPattern = null;
        stopEvent = false;
        if (po.contains("urlMatch")) {
            urlPattern = po.getString("urlMatch");
        }
        if (po.contains("stopEvent")) {
            stopEvent = po.getBoolean("stopEvent");
        }
    }

    @Override
    public boolean passesThrough() {
        return !stopEvent;
    }

    public boolean isStopEvent() { return stopEvent; }
    public boolean hasUrlPattern() { return urlPattern != null; }
    public String getUrlPattern() { return urlPattern; }

    /**
     * Null or empty input clears the pattern, so an empty pattern is never stored.
     */
    public void setUrlPattern(String pattern) {
        if (TextUtils.isEmpty(pattern))
            urlPattern = null;
        else
            urlPattern = pattern;
    }
    public void setStopEvent(boolean stopEvent) { this.stopEvent = stopEvent; }

    /**
     * Writes only fields that differ from the defaults, and the reading constructor fills defaults
     * for missing keys, so a default filter packs no fields and reads back the same.
     */
    @Override
    public PackedObject toPackedObject(int version) {
        PackedObject po = new PackedObject(getTypeName(), getPackVersion());

        if (urlPattern != null)
            po.putString("urlMatch", urlPattern);
        if (stopEvent)
            po.putBoolean("stopEvent", stopEvent);

        return po;
    }

    public static String getTypeName() {
        return "LinkClickFilter";
    }

    public static int getPackVersion() {
        return 1;
    }
}
