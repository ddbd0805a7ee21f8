/*
 * Input for the distance between two points, given as four strings in call order. The first
 * point's latitude and longitude sit at indices 0 and 1, and the second point's at 2 and 3. The
 * values stay as text until LocationsDistance parses them into Location objects.
 */
package com.fenvolia.taskerm.function;

import kotlin.jvm.internal.Intrinsics;
import net.ixletro.android.taskerm.R;

public final class InputLocationsDistance {
    /**
     * Both latitudes share one explanation string and both longitudes another, so only the index
     * tells the two points apart.
     */
    @FunctionInput(index = 0, explanationResId = R.string.pl_latitude)
    private final String latitude1;
    @FunctionInput(index = 1, explanationResId = R.string.pl_longitude)
    private final String longitude1;
    @FunctionInput(index = 2, explanationResId = R.string.pl_latitude)
    private final String latitude2;
    @FunctionInput(index = 3, explanationResId = R.string.pl_longitude)
    private final String longitude2;

    public InputLocationsDistance(String latitude1, String longitude1, String latitude2, String longitude2) {
        Intrinsics.checkParameterIsNotNull(latitude1, "latitude1");
        Intrinsics.checkParameterIsNotNull(longitude1, "longitude1");
        Intrinsics.checkParameterIsNotNull(latitude2, "latitude2");
        Intrinsics.checkParameterIsNotNull(longitude2, "longitude2");
        this.latitude1 = latitude1;
        this.longitude1 = longitude1;
        this.latitude2 = latitude2;
        this.longitude2 = longitude2;
    }

    public final String getLatitude1() {
        return this.latitude1;
    }

    public final String getLongitude1() {
        return this.longitude1;
    }

    public final String getLatitude2() {
        return this.latitude2;
    }

    public final String getLongitude2() {
        return this.longitude2;
    }
}
