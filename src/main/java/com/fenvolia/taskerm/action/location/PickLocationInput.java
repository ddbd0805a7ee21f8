/*
 * Holds the arguments of the pick-location action, each tagged with an InputOutputArg index, with
 * index 0 reserved for the output class. The initial location is stored as text and parsed into a
 * GeoPoint only when PickLocationAction asks for it through getLocationAndRadius.
 */
package com.fenvolia.taskerm.action.location;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.location.GeoPoint;
import com.fenvolia.taskerm.location.MapType;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PickLocationInput {
    @InputOutputArg(getIndex = 1)
    private String title;
    @InputOutputArg(getIndex = 2)
    private Boolean selectRadius;
    /**
     * Raw text; getInitialLocation returns it unparsed, while getLocationAndRadius returns the
     * parsed GeoPoint.
     */
    @InputOutputArg(getIndex = 3)
    private String initialLocation;
    @InputOutputArg(getIndex = 4)
    private MapType mapType;
    @InputOutputArg(getIndex = 0)
    private Class<OutputPickLocation> outputClass;

    public PickLocationInput() {
        // 31 sets all five mask bits (1+2+4+8+16), so every field starts null except outputClass,
        // which becomes OutputPickLocation.class.
        this(null, null, null, null, null, 31, null);
    }

    public PickLocationInput(String str, Boolean bool, String str2, MapType mapType, Class<OutputPickLocation> cls) {
        this.title = str;
        this.selectRadius = bool;
        this.initialLocation = str2;
        this.mapType = mapType;
        this.outputClass = cls;
    }

    public static void initialLocation$annotations() {

    }

    public static void mapType$annotations() {

    }

    public static void outputClass$annotations() {

    }

    public static void selectRadius$annotations() {

    }

    public static void title$annotations() {

    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final Boolean getSelectRadius() {
        return this.selectRadius;
    }

    public final void setSelectRadius(Boolean bool) {
        this.selectRadius = bool;
    }

    public final String getInitialLocation() {
        return this.initialLocation;
    }

    public final void setInitialLocation(String str) {
        this.initialLocation = str;
    }

    public final MapType getMapType() {
        return this.mapType;
    }

    public final void setMapType(MapType mapType) {
        this.mapType = mapType;
    }

    public final Class<OutputPickLocation> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputPickLocation> cls) {
        this.outputClass = cls;
    }

    /**
     * Parses on every call with GeoPoint.companion.parse, so a change to initialLocation is seen
     * by the next call.
     */
    public final GeoPoint getLocationAndRadius() {
        return GeoPoint.companion.parse(this.initialLocation);
    }

    /**
     * Bits 1, 2, 4, 8 and 16 match the five arguments in order. Each set bit swaps its argument
     * for the default: null for the user fields and OutputPickLocation.class for the class. For
     * example, i = 16 keeps the four values and defaults only the class.
     */
    public /* synthetic */ PickLocationInput(String str, Boolean bool, String str2, MapType mapType, Class cls, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? (String) null : str, (i & 2) != 0 ? (Boolean) null : bool, (i & 4) != 0 ? (String) null : str2, (i & 8) != 0 ? (MapType) null : mapType, (i & 16) != 0 ? OutputPickLocation.class : cls);
    }
}
