/*
 * Mutable holder for a room name and its readings as JSON text. getRoom parses the JSON with the
 * shared Gson instance on each call. It returns an RTTRoom only when the name, the JSON and the
 * parsed readings are all non-null, and null otherwise.
 */
package com.fenvolia.taskerm.state.rtt;

import com.fenvolia.taskerm.gson.GsonHolder;
import com.fenvolia.taskerm.rtt.RTTReadings;
import com.fenvolia.taskerm.rtt.RTTRoom;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RTTRoomHolder {
    private String name;
    private String readingsJson;

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final String getReadingsJson() {
        return this.readingsJson;
    }

    public final void setReadingsJson(String str) {
        this.readingsJson = str;
    }

    public RTTRoomHolder(String str, String str2) {
        this.name = str;
        this.readingsJson = str2;
    }

    public RTTRoomHolder(String str, String str2, int i, DefaultConstructorMarker marker) {
        // Bit 1 of the mask replaces the name with null and bit 2 replaces the readings JSON with
        // null. The no-argument constructor passes 3, so both start null.
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : str2);
    }

    public final RTTRoom getRoom() {
        String str = this.name;
        if (str != null) {
            String str2 = this.readingsJson;
            if (str2 != null) {
                // Parsed again on every call with nothing cached, so a new readingsJson takes
                // effect on the next getRoom. Malformed JSON makes Gson throw rather than return
                // null.
                RTTReadings rTTReadings = GsonHolder.getGson().fromJson(str2, RTTReadings.class);
                if (rTTReadings != null) {
                    return new RTTRoom(str, rTTReadings);
                }
            }
            return null;
        }
        return null;
    }

    public RTTRoomHolder() {
        // A mask of 3 sets both fields to null.
        this(null, null, 3, null);
    }
}
