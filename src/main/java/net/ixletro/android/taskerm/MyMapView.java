/*
 * Wraps a MapView so an owner can forward its activity's lifecycle calls through one method and
 * get the map whether or not it has loaded yet. The map from getMapAsync is kept in a field, so
 * later callers get it at once, and destroying the view drops it.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * The map view of the location picker and of scene map elements: a MapView that the owner drives
 * through its activity's lifecycle steps, and that hands its map to callers once it is ready.
 */
public class MyMapView extends MapView {

    /** The activity lifecycle steps that a map view must be told of. */
    public enum ActivityOp { Create, Resume, Pause, Destroy, LowMemory, SaveInstanceState }

    private GoogleMap map;

    public MyMapView(Context context) {
        super(context);
    }

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Readies the maps library and creates the map of mapView from the saved state. */
    public static void create(MapView mapView, Context context, Bundle savedInstanceState) {
        // The library is initialised first so the view's onCreate finds it set up.
        MapsInitializer.initialize(context);
        mapView.onCreate(savedInstanceState);
    }

    /** Passes a lifecycle step on; data is the saved state for Create and SaveInstanceState. */
    public void doActivityOp(ActivityOp op, Bundle data) {
        switch (op) {
            case Create: create(this, getContext(), data); break;
            case Resume: onResume(); break;
            case Pause: onPause(); break;
            // Forgetting the map makes a later withMap ask the view again instead of handing out
            // the map of a destroyed view.
            case Destroy: onDestroy(); map = null; break;
            case LowMemory: onLowMemory(); break;
            // A null bundle has nowhere to save to, so the step is skipped.
            case SaveInstanceState: if (data != null) onSaveInstanceState(data); break;
        }
    }

    /** Runs user with the map: at once when it is ready, else when it becomes ready. */
    public void withMap(final OnMapReadyCallback user) {
        if (map != null)
            user.onMapReady(map);
        else
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    user.onMapReady(googleMap);
                }
            });
    }
}
