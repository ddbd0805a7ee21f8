/*
 * Helpers for a Google Map and for the device location mode. getMap turns the asynchronous map
 * callback into a Single, and the camera helpers animate to a Location, a zoom or a camera update.
 * updateMarker, updateCircle and clearOverlays share two static fields, so one marker and one
 * circle are tracked across every map in the process. The zoom helpers turn a circle radius into a
 * zoom level. The location-mode helpers read and write the secure location_mode setting;
 * waitForLocationMode writes a mode, then polls until it reads back or a timeout yields false.
 */
package com.fenvolia.taskerm.location;

import io.reactivex.Observable;
import io.reactivex.Single;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.securesettings.SecureSetting;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.SystemUtilsKt;
import com.fenvolia.taskerm.util.TaskerExtensions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.TimeUnit;

public final class LocationMaps {
    public static final Single<com.google.android.gms.maps.GoogleMap> getMap(@NotNull final MapView receiver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        // The subject keeps the one map it receives, so subscribers arriving after onMapReady
        // still get it.
        final io.reactivex.subjects.SingleSubject<com.google.android.gms.maps.GoogleMap> subject = io.reactivex.subjects.SingleSubject.create();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(subject, "SingleSubject.create<GoogleMap>()");
        // getMapAsync is requested through RxUtils.runOnMainThread, and the returned subject
        // succeeds only once onMapReady fires.
        RxUtils.runOnMainThread(new kotlin.jvm.functions.Function0() {
            public final void invokeAction() {
                receiver.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
                    @Override
                    public final void onMapReady(com.google.android.gms.maps.GoogleMap it) {
                        subject.onSuccess(it);
                    }
                });
            }

            @Override
            public Object invoke() {
                invokeAction();
                return kotlin.Unit.INSTANCE;
            }
        });
        return subject;
    }

    public static final void moveCameraTo(@NotNull com.google.android.gms.maps.GoogleMap receiver, @NotNull LocationCameraUpdate value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
        receiver.animateCamera(value.getCameraUpdate());
    }

    public static final void moveCamera(@NotNull com.google.android.gms.maps.GoogleMap receiver, @NotNull Location location) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(location, "location");
        receiver.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(toLatLng(location)));
    }

    /**
     * Pans to position with newLatLng, which keeps the current zoom, then moves the shared marker
     * there.
     */
    public static final void moveToLocation(@NotNull com.google.android.gms.maps.GoogleMap receiver, @NotNull Location position) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(position, "position");
        moveCamera(receiver, position);
        updateMarker(receiver, position);
    }

    /**
     * Static, so they are shared by every GoogleMap: a call on one map removes the overlay last
     * added to any other map.
     */
    private static com.google.android.gms.maps.model.Circle circle;
    private static com.google.android.gms.maps.model.Marker marker;

    public static final void updateMarker(@NotNull com.google.android.gms.maps.GoogleMap receiver, @NotNull Location position) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(position, "position");
        if (marker != null) {
            com.google.android.gms.maps.model.Marker oldMarker = marker;
            if (oldMarker != null) {
                oldMarker.remove();
            }
        }
        // The old marker is removed before the new one is stored, so at most one tracked marker is
        // on screen at a time.
        marker = receiver.addMarker(new MarkerOptions().position(toLatLng(position)));
    }

    public static final void updateCircle(@NotNull com.google.android.gms.maps.GoogleMap receiver, @NotNull RadiusCircle circle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(circle, "circle");
        if (LocationMaps.circle != null) {
            com.google.android.gms.maps.model.Circle oldCircle = LocationMaps.circle;
            if (oldCircle != null) {
                oldCircle.remove();
            }
        }
        // Replaces the tracked circle with one built from RadiusCircle.toCircleOptions(), after
        // removing the previous one.
        LocationMaps.circle = receiver.addCircle(circle.toCircleOptions());
    }

    public static final void clearOverlays(@NotNull MapView receiver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        if (marker != null) {
            com.google.android.gms.maps.model.Marker oldMarker = marker;
            if (oldMarker != null) {
                oldMarker.remove();
            }
        }
        if (circle != null) {
            com.google.android.gms.maps.model.Circle oldCircle = circle;
            if (oldCircle != null) {
                oldCircle.remove();
            }
        }
        marker = null;
    }

    public static final void setZoom(@NotNull com.google.android.gms.maps.GoogleMap receiver, float zoom) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        receiver.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(zoom));
    }

    @NotNull
    public static final Location toLocation(@NotNull LatLng receiver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        return SystemUtilsKt.createLocation(receiver.latitude, receiver.longitude);
    }

    @NotNull
    public static final LatLng toLatLng(@NotNull Location receiver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        // Copies only latitude and longitude; the altitude, accuracy and time of the Location are
        // not carried over.
        return new LatLng(receiver.getLatitude(), receiver.getLongitude());
    }

    /**
     * Adds another half level on top of getZoomLevel: a 500 m radius gives 16.5 + 0.5 = 17.0, and
     * null options give 0.5.
     */
    public static final float getZoomForCircle(@Nullable CircleOptions circleOptions) {
        if (circleOptions != null) {
            return getZoomLevel(circleOptions.getRadius()) + 0.5f;
        } else {
            return 0.5f;
        }
    }

    // Zoom level 16 fits a 500 m radius; each doubling of the radius zooms out one level.
    public static final float getZoomLevel(double radius) {
        // Example: radius 1000 gives scale 2 and log2 1, so 16 - 1 = 15, returned as 15.5; radius
        // 700 gives 16 - 0.49 = 15.51, which the int cast truncates to 15, also 15.5. The cast
        // truncates toward zero, so a negative value such as -1.3 becomes -1.
        double scale = radius / 500;
        return (float) ((int) (16 - Math.log(scale) / Math.log(2.0))) + 0.5f;
    }

    @NotNull
    public static final SecureSetting getLocationModeSetting() {
        // Names the location_mode key in the Secure table; getLocationMode and setLocationMode use
        // only its key.
        return new SecureSetting(SettingsTable.Secure, "location_mode", false, 0, 0, 28, null);
    }

    @NotNull
    public static final LocationMode getLocationMode(@NotNull Context receiver) throws Settings.SettingNotFoundException {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        // The stored integer is mapped to a LocationMode by index, so the enum's declaration order
        // must match the values stored in the setting. Settings.Secure.getInt throws
        // SettingNotFoundException when the key is missing.
        return TaskerExtensions.enumFromIndex(Settings.Secure.getInt(receiver.getContentResolver(), getLocationModeSetting().getKey()), LocationMode.class);
    }

    public static final void setLocationMode(@NotNull Context receiver, @NotNull LocationMode value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
        // Writes the ordinal, which reverses the index mapping in getLocationMode. Writing secure
        // settings needs the WRITE_SECURE_SETTINGS permission; without it putInt throws
        // SecurityException.
        Settings.Secure.putInt(receiver.getContentResolver(), getLocationModeSetting().getKey(), value.ordinal());
    }

    // Default-argument overload: bit 2 of flags selects the default timeout.
    @NotNull
    public static Single waitForLocationMode(@NotNull Context receiver, @NotNull LocationMode locationMode, long timeoutMillis, int flags, Object marker) {
        return waitForLocationMode(receiver, locationMode, (flags & 2) != 0 ? 3000 : timeoutMillis);
    }

    @NotNull
    public static final Single<Boolean> waitForLocationMode(@NotNull final Context receiver, @NotNull LocationMode locationMode, long timeoutMillis) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(locationMode, "locationMode");
        final LocationMode targetMode = locationMode;
        // The mode write and the polling both run inside RxUtils.getInBackground, and the timeout
        // covers the whole chain, the write included. Any error, whether a timeout or a
        // SettingNotFoundException thrown while polling, becomes false, so callers only ever see
        // true or false.
        Single single = RxUtils.getInBackground(new kotlin.jvm.functions.Function0() {
            @NotNull
            public final Single<Boolean> invokeAction() {
                setLocationMode(receiver, targetMode);
                // Interval emits its first tick 200 ms after subscription, so with a 3000 ms
                // timeout about 15 checks fit before false is returned.
                return Observable
                        .interval(200, TimeUnit.MILLISECONDS)
                        .filter(new io.reactivex.functions.Predicate<Long>() {
                            @Override
                            public final boolean test(Long it) throws Settings.SettingNotFoundException {
                                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
                                // Only ticks where the stored mode matches the target pass; the
                                // first such tick is taken and mapped to true.
                                return getLocationMode(receiver) == targetMode;
                            }
                        })
                        .firstOrError()
                        .map((io.reactivex.functions.Function) ReturnTrueFunction.instance);
            }

            @Override
            public Object invoke() {
                return invokeAction();
            }
        })
                .timeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .onErrorResumeNext((io.reactivex.functions.Function) FalseOnErrorFunction.instance);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(single, "getInBackground {\n      …xt { Single.just(false) }");
        return single;
    }
}
