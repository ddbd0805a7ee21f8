/*
 * No-argument task that opens a map location picker, starting from the point parsed from one
 * argument field's text, and writes the picked point back into that same field of the action edit
 * screen.
 */
package com.fenvolia.taskerm.helper.edit;

import android.location.Location;

import com.fenvolia.taskerm.location.GeoPoint;
import com.fenvolia.taskerm.location.MapType;
import com.fenvolia.taskerm.location.PickLocationArgs;
import com.fenvolia.taskerm.location.PickLocationKt;
import com.fenvolia.taskerm.util.GenericResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.ActionEdit;

final class LocationLookupTask extends Lambda implements Function0 {
    final String text;
    final ActionEdit edit;
    final int index;

    @Override
    public Object invoke() {
        lookupLocation();
        return Unit.INSTANCE;
    }

    public final void lookupLocation() {
        GeoPoint geoPoint = new GeoPoint.GeoPointParser(null).parse(this.text);
        // blockingGet waits until the picker returns a result; a null payload leaves the field
        // unchanged.
        GeoPoint newLocation = (GeoPoint) ((GenericResult) PickLocationKt.pickLocation(this.edit, new PickLocationArgs(null, Boolean.valueOf(true), geoPoint, MapType.Hybrid, 1, (DefaultConstructorMarker) null)).blockingGet()).getPayload();
        if (newLocation == null) {
            return;
        }

        Location location = newLocation.toLocation();
        // The text is latitude, longitude and radius joined by commas, e.g. latitude 51.5 and
        // longitude -0.12 give "51.5,-0.12," followed by the radius.
        this.edit.setArgText(this.index, location.getLatitude() + "," + location.getLongitude() + "," + newLocation.getRadius());
        return;
    }

    LocationLookupTask(String text, ActionEdit edit, int index) {
        super(0);
        this.text = text;
        this.edit = edit;
        this.index = index;
    }
}
