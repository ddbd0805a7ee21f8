/*
 * Holds the arguments of the get-current-location action as nullable fields, each tagged with an
 * InputOutputArg index. Index 0 carries the output class and indices 1 to 8 carry the user
 * arguments. GetCurrentLocationAction reads them through the getters and parses the string fields
 * into integers, comparison predicates and an area filter. The no-argument constructor goes
 * through the mask constructor with all nine bits set, so every argument starts null and the
 * output class starts as OutputGetCurrentLocation.class.
 */
package com.fenvolia.taskerm.action.location;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GetCurrentLocationInput {
    /**
     * Left null when not given; the action then uses its own fallback timeout.
     */
    @InputOutputArg(getIndex = 1)
    private Integer timeout;
    /**
     * Kept as text; the action turns it into an Integer with toIntOrNull, as it does with
     * minAccuracySpeed at index 8, so non-numeric text ends up as null.
     */
    @InputOutputArg(getIndex = 2)
    private String minAccuracy;
    /**
     * Speed and altitude are kept as text and parsed by ComparisonOperator.companion.parse in the
     * action.
     */
    @InputOutputArg(getIndex = 3)
    private String speed;
    @InputOutputArg(getIndex = 4)
    private String altitude;
    @InputOutputArg(getIndex = 5)
    private String nearLocation;
    /**
     * Only an exact true lets the action turn location on; null counts as false.
     */
    @InputOutputArg(getIndex = 6)
    private Boolean enableLocationIfNeeded;
    @InputOutputArg(getIndex = 7)
    private Boolean getLastLocationIfTimeout;
    @InputOutputArg(getIndex = 8)
    private String minAccuracySpeed;
    /**
     * Index 0 holds the output type rather than a user value and defaults to
     * OutputGetCurrentLocation.class.
     */
    @InputOutputArg(getIndex = 0)
    private Class<OutputGetCurrentLocation> outputClass;

    public static void altitude$annotations() {
    }

    public static void enableLocationIfNeeded$annotations() {
    }

    public static void getLastLocationIfTimeout$annotations() {
    }

    public static void minAccuracy$annotations() {
    }

    public static void minAccuracySpeed$annotations() {
    }

    public static void nearLocation$annotations() {
    }

    public static void outputClass$annotations() {
    }

    public static void speed$annotations() {
    }

    public static void timeout$annotations() {
    }

    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer num) {
        this.timeout = num;
    }

    public final String getMinAccuracy() {
        return this.minAccuracy;
    }

    public final void setMinAccuracy(String str) {
        this.minAccuracy = str;
    }

    public final String getSpeed() {
        return this.speed;
    }

    public final void setSpeed(String str) {
        this.speed = str;
    }

    public final String getAltitude() {
        return this.altitude;
    }

    public final void setAltitude(String str) {
        this.altitude = str;
    }

    public final String getNearLocation() {
        return this.nearLocation;
    }

    public final void setNearLocation(String str) {
        this.nearLocation = str;
    }

    public final Boolean getEnableLocationIfNeeded() {
        return this.enableLocationIfNeeded;
    }

    public final void setEnableLocationIfNeeded(Boolean bool) {
        this.enableLocationIfNeeded = bool;
    }

    public final Boolean getGetLastLocationIfTimeout() {
        return this.getLastLocationIfTimeout;
    }

    public final void setGetLastLocationIfTimeout(Boolean bool) {
        this.getLastLocationIfTimeout = bool;
    }

    public final String getMinAccuracySpeed() {
        return this.minAccuracySpeed;
    }

    public final void setMinAccuracySpeed(String str) {
        this.minAccuracySpeed = str;
    }

    public final Class<OutputGetCurrentLocation> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputGetCurrentLocation> cls) {
        this.outputClass = cls;
    }

    public GetCurrentLocationInput(Integer num, String str, String str2, String str3, String str4, Boolean bool, Boolean bool2, String str5, Class<OutputGetCurrentLocation> cls) {
        this.timeout = num;
        this.minAccuracy = str;
        this.speed = str2;
        this.altitude = str3;
        this.nearLocation = str4;
        this.enableLocationIfNeeded = bool;
        this.getLastLocationIfTimeout = bool2;
        this.minAccuracySpeed = str5;
        this.outputClass = cls;
    }

    /**
     * Bit values 1, 2, 4 up to 256 each match one argument in order. A set bit replaces that
     * argument with its default: null for the eight user arguments and
     * OutputGetCurrentLocation.class for the output class. For example, i = 256 keeps the first
     * eight values as passed and defaults only the class.
     */
    public /* synthetic */ GetCurrentLocationInput(Integer num, String str, String str2, String str3, String str4, Boolean bool, Boolean bool2, String str5, Class cls, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? (Integer) null : num, (i & 2) != 0 ? (String) null : str, (i & 4) != 0 ? (String) null : str2, (i & 8) != 0 ? (String) null : str3, (i & 16) != 0 ? (String) null : str4, (i & 32) != 0 ? (Boolean) null : bool, (i & 64) != 0 ? (Boolean) null : bool2, (i & 128) != 0 ? (String) null : str5, (i & 256) != 0 ? OutputGetCurrentLocation.class : cls);
    }

    public GetCurrentLocationInput() {
        // 511 is 1 + 2 + … + 256, all nine bits, so the nulls passed here are ignored and every
        // default applies.
        this(null, null, null, null, null, null, null, null, null, 511, null);
    }
}
