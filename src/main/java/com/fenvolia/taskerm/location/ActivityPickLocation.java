/*
 * Hosts a MapView built in code, with an optional radius bar and an OK button, and returns the
 * picked point to its caller. The starting point, radius, title and map type come from the args. A
 * tap on the map moves the point and the bar changes the radius, and each redraws through
 * showPoint. The map arrives later through the helper, so until then showPoint does nothing, and
 * the activity forwards its lifecycle calls to the MapView.
 */
package com.fenvolia.taskerm.location;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.fenvolia.taskerm.gson.GsonHolder;
import com.fenvolia.taskerm.helper.ResultCallback;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.R;

/**
 * Lets the user pick a point on a map, and a radius around it when the args ask for one. Reads
 * the JSON form of PickLocationArgs from the "args" extra; answers with the point in "location"
 * and, when a radius was picked, its metres in "radius".
 */
public final class ActivityPickLocation extends Activity implements ResultCallback {
    /**
     * The radius bar covers 10 to 5000 m: its progress of 0 to 4990 is offset by MIN_RADIUS.
     */
    private static final int MIN_RADIUS = 10;
    private static final int MAX_RADIUS = 5000;

    private ActivityPickLocationHelper helper;
    private MapView mapView;
    private GoogleMap map;
    private Location location;
    private Integer radius;
    private boolean selectRadius;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so that leaving by back, or pressing OK with no point, reports cancellation.
        setResult(RESULT_CANCELED);
        helper = new ActivityPickLocationHelper(this);
        String json = getIntent().getStringExtra("args");
        PickLocationArgs args = json != null ? GsonHolder.getGson().fromJson(json, PickLocationArgs.class) : new PickLocationArgs();
        // The args' second field is the picker's select-radius switch
        selectRadius = Boolean.TRUE.equals(args.getUseCurrentLocation());
        GeoPoint start = args.getLocation();
        if (start != null) {
            location = start.toLocation();
            radius = start.getRadius();
        }
        // A radius bar needs a starting value, so 100 m is used when the args' point had none.
        if (selectRadius && radius == null) radius = 100;
        setTitle(args.getName() != null ? args.getName() : getString(R.string.an_pick_location));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mapView = new MapView(this);
        // MapView needs its host's lifecycle calls, starting with onCreate here, and onResume,
        // onPause and onDestroy forward the rest.
        mapView.onCreate(savedInstanceState);
        // A height of 0 with weight 1 gives the map all the space left over by the radius controls
        // and the button.
        layout.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        if (selectRadius) {
            final TextView radiusText = new TextView(this);
            SeekBar radiusBar = new SeekBar(this);
            radiusBar.setMax(MAX_RADIUS - MIN_RADIUS);
            // The radius is clamped into the bar's range: 100 m gives progress 90, 6000 m gives
            // 4990 and 5 m gives 0. The listener is attached afterwards, so this does not change
            // radius until the user moves the bar.
            radiusBar.setProgress(Math.max(0, Math.min(MAX_RADIUS, radius) - MIN_RADIUS));
            radiusText.setText(radius + " m");
            radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // For example, progress 90 gives 100 m. The circle is redrawn while the camera
                    // stays put.
                    radius = MIN_RADIUS + progress;
                    radiusText.setText(radius + " m");
                    showPoint(false);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(radiusText);
            layout.addView(radiusBar);
        }
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> finishWithLocation());
        layout.addView(done);
        setContentView(layout);

        // The map may come after onCreate returns, so map stays null until here and any earlier
        // showPoint call returns early.
        helper.subscribeSingle(LocationMaps.getMap(mapView), googleMap -> {
            map = googleMap;
            MapType mapType = args.getMapType();
            if (mapType != null) googleMap.setMapType(mapType.getTypeValue());
            googleMap.setOnMapClickListener(latLng -> {
                location = LocationMaps.toLocation(latLng);
                showPoint(false);
            });
            // This is the only call that moves the camera, so later taps and radius changes leave
            // the view where the user put it.
            showPoint(true);
        });
    }

    // Marks the point, with its radius circle, and on the first showing moves the camera to it
    private void showPoint(boolean moveCamera) {
        if (map == null || location == null) return;
        LocationMaps.updateMarker(map, location);
        if (radius != null) {
            RadiusCircle circle = new RadiusCircle(location, radius.intValue());
            LocationMaps.updateCircle(map, circle);
            if (moveCamera) LocationMaps.moveToLocation(map, location);
            if (moveCamera) LocationMaps.setZoom(map, circle.getRadiusInPixels());
        } else if (moveCamera) {
            LocationMaps.moveToLocation(map, location);
        }
    }

    private void finishWithLocation() {
        if (location != null) {
            // A point is returned only when there is one, and radius is added only when the bar
            // was shown, even if the args gave a radius.
            Intent result = new Intent().putExtra("location", location);
            if (selectRadius && radius != null) result.putExtra("radius", radius.intValue());
            setResult(RESULT_OK, result);
        }
        finish();
    }

    // Picking on the map needs no permission, so the helper never asks for one and never calls back
    @Override
    public void onResult(PermissionRequester permissionRequester, MessageError messageError) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        helper.onDestroy();
        super.onDestroy();
    }
}
