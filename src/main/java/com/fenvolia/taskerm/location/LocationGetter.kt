/*
 * Turns fused-provider location callbacks into Rx streams. Each requestUpdates call registers its
 * own callback and returns a subject that forwards only recent fixes; disposing that subscription
 * unregisters the callback. getCurrentLocation starts high, balanced and low-power requests at
 * once, feeds them into one SingleSubject and ends on the first fix that passes an optional
 * LocationFilter. It stops all three requests when finished and applies a timeout, optionally
 * falling back to the last fix seen.
 */
package com.fenvolia.taskerm.location

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject

import android.annotation.TargetApi
import android.content.Context
import android.location.Location

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.fenvolia.taskerm.rx.RxUtils
import com.fenvolia.taskerm.util.AndroidVersions
import com.fenvolia.taskerm.util.createLocation
import com.fenvolia.taskerm.util.currentElapsedRealtimeNanos
import com.fenvolia.taskerm.util.isLocationEnabled

import java.util.concurrent.TimeUnit

import net.ixletro.android.taskerm.Logger

class LocationGetter(private val context: Context) {
    /**
     * Created on first use, so building a LocationGetter does not touch the provider.
     */
    private val provider: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    fun requestUpdates(accuracy: LocationPriority, interval: Long): Observable<LocationResult> {
        // Fails before any request is registered, so no callback needs removing.
        if (!context.isLocationEnabled) {
            return Observable.error(RuntimeException("Location is off. Can't get location."))
        }

        val observable = PublishSubject.create<LocationResult>()

        // The fastest interval of 100 ms lets fixes arrive more often than the interval when the
        // provider has them.
        val request = LocationRequest().setFastestInterval(100).setInterval(interval).setPriority(accuracy.priority)

        val callback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                locationResult?.let {
                    locationResult.lastLocation?.run {
                        // Fixes older than 5 seconds are discarded
                        val ageNanos = currentElapsedRealtimeNanos() - elapsedRealtimeNanos
                        if (ageNanos > 5_000_000_000) {
                            // Integer division, so an age of 6_200_000_000 ns is logged as 6
                            // seconds.
                            Logger.debug(
                                "LocationGetter",
                                "Got a $accuracy update that's too old: ${ageNanos / 1_000_000_000} seconds of age"
                            )
                            // Returns from onLocationResult itself, because run is inline, so
                            // onNext is skipped.
                            return
                        }
                        Logger.debug("LocationGetter", "Got a $accuracy update!")
                        // A PublishSubject only passes results that arrive after a subscriber is
                        // attached.
                        observable.onNext(locationResult)
                    }
                }
            }
        }
        Logger.debug("LocationGetter", "Requesting location updates with $accuracy accuracy")
        provider.requestLocationUpdates(request, callback, LocationVariables.getLocationVariable().looper)
        // The callback is removed only when the returned subscription is disposed.
        return observable.doOnDispose {
            Logger.debug("LocationGetter", "Stopping location updates with $accuracy accuracy")
            provider.removeLocationUpdates(callback)
        }
    }

    fun getCurrentLocation(filter: LocationFilter?): Single<Location> {
        val subject = SingleSubject.create<Location>()
        // Holds the newest fix even when the filter rejects it, for the retryOnFailure fallback.
        var lastLocation: Location? = null
        val handleLocation = Consumer<LocationResult> { result ->
            result.lastLocation?.let {
                lastLocation = it
                if (filter == null || filter.matches(it)) {
                    // Later onSuccess calls from the other two streams are ignored once the
                    // SingleSubject has succeeded.
                    subject.onSuccess(it)
                }
            }

        }
        // An error from any of the three streams is routed to the subject, for example when
        // location is off and all three fail at once.
        val handleError = Consumer<Throwable> { error ->
            RxUtils.tryOnError(subject, error)
        }
        // The three priorities run in parallel at 1000 ms, so whichever first yields an accepted
        // fix wins.
        val requestHigh = requestUpdates(LocationPriority.HighAccuracy, 1000).subscribe(handleLocation, handleError)
        val requestBalanced = requestUpdates(LocationPriority.Balanced, 1000).subscribe(handleLocation, handleError)
        val requestLowPower = requestUpdates(LocationPriority.LowPower, 1000).subscribe(handleLocation, handleError)

        // Runs on success, error or disposal, stopping all three provider requests.
        val single = subject.doFinally {
            requestHigh.dispose()
            requestBalanced.dispose()
            requestLowPower.dispose()
        }
        // Defaults to 30 seconds when there is no filter or no timeoutSeconds. A timeout disposes
        // the subject chain, which triggers doFinally.
        return single.timeout(filter?.timeoutSeconds ?: 30, TimeUnit.SECONDS).let {
            // On any error, including timeout, this yields the last fix even if it failed the
            // filter, and keeps the original error only when no fix arrived.
            if (filter?.retryOnFailure == true) {
                it.onErrorResumeNext { error: Throwable ->
                    lastLocation?.let { location -> Single.just(location) } ?: Single.error<Location>(error)
                }
            } else it
        }
    }

    /**
     * Each null limit is skipped, so a filter with all defaults accepts every fix.
     */
    class LocationFilter(
        private val maxAccuracy: Int? = null,
        private val maxSpeed: ThresholdPredicate? = null,
        private val maxAltitude: ThresholdPredicate? = null,
        private val nearArea: NearArea? = null,
        val timeoutSeconds: Long? = null,
        val retryOnFailure: Boolean? = null,
        private val maxSpeedAccuracy: Int? = null
    ) {
        class NearArea(private val latitude: Double, private val longitude: Double, private val radius: Int) {
            /**
             * Inclusive: a fix exactly radius meters away counts as within.
             */
            fun isWithin(target: Location) =
                radius >= createLocation(latitude, longitude).distanceTo(target)

            companion object Parser {
                fun parse(s: String?): NearArea? {
                    // Null input gives null and a count other than 3 throws. A non-numeric part
                    // gives null: "51.5,-0.1,200" parses, "51.5,x,200" gives null, and "1,2"
                    // throws.
                    return s?.split(",")?.run {
                        if (size != 3) throw RuntimeException("Near Location has to be 3 values: latitude,longitude,radius")
                        val latitude = this[0].toDoubleOrNull() ?: return@run null
                        val longitude = this[1].toDoubleOrNull() ?: return@run null
                        val radius = this[2].toIntOrNull() ?: return@run null
                        NearArea(latitude, longitude, radius)
                    }
                }
            }
        }

        @TargetApi(26)
        fun matches(location: Location): Boolean {
            // A fix lacking the measured value fails the check. With maxAccuracy 20, an accuracy
            // of 35 meters is rejected.
            maxAccuracy?.let {
                if (!location.hasAccuracy()) return false
                if (location.accuracy > it) return false
            }
            maxSpeed?.let {
                if (!location.hasSpeed()) return false
                if (!it.matches(location.speed)) return false
            }
            maxAltitude?.let {
                if (!location.hasAltitude()) return false
                if (!it.matches(location.altitude)) return false
            }
            nearArea?.run {
                if (!this.isWithin(location)) return false
            }
            // Below API 26 maxSpeedAccuracy is ignored entirely.
            if (AndroidVersions.isOreoOrLater()) {
                maxSpeedAccuracy?.let {
                    if (!location.hasSpeedAccuracy()) return false
                    if (location.speedAccuracyMetersPerSecond > it) return false
                }
            }
            return true
        }
    }
}
