/*
 * Lets the user pick a location context (coordinates, radius, and whether GPS and network are
 * used) by tapping the map, typing coordinates, looking up an address or taking a live fix, then
 * returns it packed under "scntxt". The starting context comes as a packed bundle from the intent
 * or saved state and is put on screen by setUiFromLocation. The map is only fetched in onResume,
 * and once its asynchronous callback succeeds, saved locations and a draggable current marker are
 * drawn. The latitude and longitude fields move the camera through text watchers, and map taps,
 * geocoder results and fixes write back into those fields, which collectLocation later reads. A
 * locating run feeds onLocationChanged until enough fixes arrive, then stopLocationUpdates and
 * applyLocationFix set the coordinates and a radius.
 */
package net.ixletro.android.taskerm;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import com.fenvolia.taskerm.helper.PermissionActivityHelper;
import com.fenvolia.taskerm.helper.ResultCallback;
import com.fenvolia.taskerm.util.Callback;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PermissionRequester;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Also serves as the listener for location updates and as the permission helper's result callback;
 * every provider is registered with this same instance, so one removeUpdates(this) stops them all.
 */
public class LocSelect extends MyActivity implements LocationListener, ResultCallback {

    /**
     * Request code for the permission request made in onCreate; the request in
     * checkPermissionsAndLocate is built without one.
     */
    private static final int CODE_REQUEST_PERMISSIONS = 111;

    private static final String LT = "LocSelect";
    /**
     * Menu ids; see onPrepareOptionsMenu for the label each carries: MI_DONE is the locate item,
     * MI_GRAB stops locating and applies the fix, MI_ROADMAP hides roads and MI_REFRESH shows
     * them.
     */
    private static final int MI_GRAB = 11;
    private static final int MI_REFRESH = 12;
    private static final int MI_ROADMAP = 13;
    private static final int MI_SATELLITE = 14;
    private static final int MI_NO_SATELLITE = 15;
    private static final int MI_GEO = 16;
    private static final int MI_INFORM = 4;
    private static final int MI_HELP = 3;
    private static final int MI_DIALOG = 6;
    private static final int MI_TEARS = 7;
    private static final int MI_CANCEL = 8;
    private static final int MI_DONE = 9;

    /**
     * onActivityResult acts only on this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_GEOCODER = 1;

    // minimum number of fixes per provider: gps, network
    private static final int[] minFixes = {3, 0};

    private LocationManager lm;
    /**
     * Most accurate fix (smallest getAccuracy) seen in the current run, from either provider;
     * startLocating resets it to null.
     */
    private Location lastLocation = null;
    /**
     * True only while this activity has switched the GPS service on through
     * setServiceEnabled(true), so onPause and stopLocationUpdates know to switch it off again.
     */
    private boolean gpsActive = false;
    /**
     * Providers requested in the current run. Empty means not locating: onPrepareOptionsMenu then
     * offers the locate item, and onLocationChanged uses the size to tell whether a single
     * provider may end the run.
     */
    private Set<String> activeProviders = new HashSet<String>();
    /**
     * Per provider (0 GPS, 1 network), the number of fixes that did not beat lastLocation;
     * compared against minFixes.
     */
    private int[] fixCounts = new int[2];
    /**
     * Set only after a successful map init, so onResume stops retrying.
     */
    private boolean mapReady = false;

    private Resources resources;
    private ToggleButton gpsToggle, networkToggle;
    private Spinner radiusSpinner;
    /**
     * Marker and circle for the edited location; null until showCurrentMarker runs on a ready map,
     * and every marker update checks for that.
     */
    MapMarker mapItem;
    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Other locations passed in, drawn only for reference as area markers; they are not returned.
     */
    private Set<LocationContext> savedLocations = new HashSet<LocationContext>();
    /**
     * The context being edited and returned; collectLocation copies the UI state into it.
     */
    private LocationContext currentLocation = null;

    private TextView mapErrorView;
    private EditText latitudeText, longitudeText;

    /**
     * Its lifecycle is driven from onCreate, onRequestPermissionsResult and onDestroy, which
     * forward to it.
     */
    private PermissionActivityHelper<LocSelect> taskHelper = new PermissionActivityHelper<>(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before anything else, so every early finish below reports a cancel; only
        // returnResult replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        super.onCreate(savedInstanceState);

        resources = getResources();

        // The helper can yield null, and the check below then leaves with a message.
        lm =
                (LocationManager) BluetoothCompat.getSystemServiceSafely(this, Context.LOCATION_SERVICE,
                        LT, "onCreate");

        setContentView(R.layout.locselect);

        if (lm == null) {
            AppUtil.showLongMessageRes(this, R.string.err_no_location_manager);
            finish();
        } else {

            // Must run before the toggle check below, since it finds the views and disables
            // toggles for providers the device lacks.
            initViews();

            // initialize map
            Logger.debug(LT, "mapCreate: have resources: " + (resources != null));

            // Only hands the saved state to the map view; the GoogleMap itself is requested later,
            // in onResume.
            MyMapView.create(mapView, this, savedInstanceState);

            Logger.debug(LT, "done map create");

            final ActionBar ab = ActionMenus.setupActionBar(this, true);
            ab.setTitle(ResourceStrings.getFormattedString(this, R.string.at_loc_edit));


            if (gpsToggle.getVisibility() == View.GONE && networkToggle.getVisibility() == View.GONE) {
                // nothing to do here, so leave
                AppUtil.showLongMessageRes(this, R.string.err_no_location_providers);
                finish();
            } else {

                // A first start reads the context from "scntxt" and the other locations as packed
                // strings from "olcntxt"; after recreation the keys are "tloc" and "oloc".
                Bundle scBundle = null;
                ArrayList<String> savedLocs = null;

                // get shared context from intent or saved instance
                if (savedInstanceState == null) {
                    // take context from intent

                    final Intent intent = getIntent();

                    scBundle = intent.getBundleExtra("scntxt");

                    savedLocs =
                            intent.getStringArrayListExtra("olcntxt");

                } else {
                    // take context from instance state
                    scBundle =
                            savedInstanceState.getBundle("tloc");

                    savedLocs =
                            savedInstanceState.getStringArrayList("oloc");
                }

                loadSavedLocations(savedLocs);

                // Without a bundle, a fresh default context is edited.
                if (scBundle == null) {
                    currentLocation = new LocationContext();
                } else {
                    currentLocation = new LocationContext(new PackedObject(scBundle));
                }

                MapsInitializer.initialize(this);

                // Filling the text fields fires their watchers, but the camera does not move yet
                // because googleMap is still null; showCurrentMarker moves it once the map is
                // ready.
                setUiFromLocation(currentLocation, true);
            }
        }

        taskHelper.onCreate();
        // Requests location permissions right away, with no follow-up action; a result reaching
        // onResult closes the activity.
        taskHelper.withPermissions(PermissionRequester.forLocationPermissions(this, CODE_REQUEST_PERMISSIONS));
    }

    @Override
    public void onResult(PermissionRequester requester, MessageError error) {
        // Ignores the requester and the error; every result delivered here finishes the activity
        // with whatever result code is currently set.
        finish();
    }

    private void initMap(final Callback<Boolean> callback) {
        // The map loads asynchronously; the callback receives true only when a non-null map came
        // back.
        mapView.getMapAsync(googleMap -> onMapReady(callback, googleMap));
    }

    private void onMapReady(Callback callback, GoogleMap googleMap) {
        boolean success = googleMap != null;
        if (success) {
            LocSelect.this.googleMap = googleMap;
            // Starts with roads and no satellite; the menu reads the map type back to decide which
            // toggles to offer.
            setMapType(true, false);

            // A tap moves the current marker to that point and fills in the coordinate fields.
            googleMap.setOnMapClickListener((LatLng latlong) -> {
                onMapTapped(latlong);
            });
        }
        callback.call(success);
    }

    private void onMapTapped(LatLng loc) {
        vibrateFeedback();
        setMarkerPosition(loc);
    }

    private void setMarkerPosition(LatLng loc) {
        // Before the map is ready there is no marker, and the fields are left as they are too.
        if (mapItem == null) return;
        mapItem.setPosition(loc);
        // Each setText fires a watcher that moves the camera. After the first one, the longitude
        // field still holds its old value, so the camera briefly targets the new latitude with the
        // old longitude until the second call.
        latitudeText.setText(String.valueOf(loc.latitude));
        longitudeText.setText(String.valueOf(loc.longitude));
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // save UI layer context into Bundle
        if (collectLocation(false))
            savedInstanceState.putBundle("tloc",
                    currentLocation.pack(0).getBundle());

        mapView.onSaveInstanceState(savedInstanceState);
    }


    private void loadSavedLocations(List<String> locStrings) {
        // A null list leaves savedLocations empty.
        if (locStrings != null)
            for (int i = 0; i < locStrings.size(); i++) {
                savedLocations.add(
                        new LocationContext(new PackedObject(locStrings.get(i))));
            }
    }

    private void moveToCoordinates(String slat, String slong) {
        LatLng loc = parseLatLng(slat, slong);
        // Text that does not parse leaves the camera where it is; the zoom is fixed at 13.
        if (loc != null)
            moveCamera(loc, 13);
    }

    private LatLng parseLatLng(String slat, String slong) {
        // An empty field counts as 0 and unparseable text gives null, so "" with "12.5" yields (0,
        // 12.5), while "abc" with anything yields null. Values pass through float, so digits
        // beyond float precision are lost.
        Float lat = TextUtils.isEmpty(slat) ? Float.valueOf(0f) : AppUtil.parseFloatOrNull(slat);

        if (lat != null) {
            Float lng = TextUtils.isEmpty(slong) ? Float.valueOf(0f) : AppUtil.parseFloatOrNull(slong);
            if (lng != null) {
                return new LatLng(lat, lng);
            }
        }
        return null;
    }

    private void initViews() {
        mapView = findViewById(R.id.mapview);
        mapErrorView = findViewById(R.id.maperrorview);
        latitudeText = findViewById(R.id.text_lat);
        longitudeText = findViewById(R.id.text_lng);

        latitudeText.setHint(ResourceStrings.getFormattedString(this, R.string.pl_latitude));
        longitudeText.setHint(ResourceStrings.getFormattedString(this, R.string.pl_longitude));

        latitudeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher runs after every edit. It reads its own field untrimmed and the
                // other trimmed, and moves the camera when both parse.
                String lat = s.toString();
                String lng = AppUtil.getTrimmedText(longitudeText);
                moveToCoordinates(lat, lng);
            }
        });

        longitudeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String lat = AppUtil.getTrimmedText(latitudeText);
                String lng = s.toString();
                moveToCoordinates(lat, lng);
            }
        });

        radiusSpinner = findViewById(R.id.radius_spinner);

        radiusSpinner.setAdapter(AppUtil.createSpinnerAdapterRes(this, R.array.loc_radius_names));
        radiusSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View v,
                                               int position,
                                               long id) {
                        // Only the circle changes here; the context receives the radius when
                        // collectLocation calls updateRadius.
                        if (mapItem != null)
                            mapItem.setRadius(getRadius(position));
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        gpsToggle = findViewById(R.id.button_gps);
        // Providers missing on the device are unchecked and disabled, and setUiFromLocation later
        // leaves disabled toggles alone.
        final List<String> providers = lm.getAllProviders();
        if (!providers.contains(LocationManager.GPS_PROVIDER)) {
            gpsToggle.setChecked(false);
            gpsToggle.setEnabled(false);
        }

        networkToggle = findViewById(R.id.button_net);
        if (!providers.contains(LocationManager.NETWORK_PROVIDER)) {
            networkToggle.setChecked(false);
            networkToggle.setEnabled(false);
        }

        // The light theme drops the tool bars' backgrounds and shows header bars with elevation
        // and a shadow instead.
        if (ThemeUtils.isLightThemeNow()) {
            findViewById(R.id.layout_bottom_tools).setBackgroundColor(Color.TRANSPARENT);

            findViewById(R.id.layout_top_tools).setBackgroundColor(Color.TRANSPARENT);

            findViewById(R.id.header_bar_top).setVisibility(View.VISIBLE);
            findViewById(R.id.header_bar_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.header_bar_top).setElevation(ThemeUtils.getDimenPixels(this, R.dimen.top_bar_elevation));

            ThemeColours.applyShadow(findViewById(R.id.bottom_tools_shadow));
        }
    }

    // save current map settings to current location context
    public boolean collectLocation(boolean finishing) {

        // Toggle states are always copied, but coordinates only when both fields parse, so invalid
        // text keeps the previous latitude and longitude.
        currentLocation.setUseGps(gpsToggle.isChecked());
        currentLocation.setUseNet(networkToggle.isChecked());

        LatLng loc = parseLatLng(AppUtil.getTrimmedText(latitudeText), AppUtil.getTrimmedText(longitudeText));
        if (loc != null) {
            currentLocation.setLatitude(loc.latitude);
            currentLocation.setLongitude(loc.longitude);
        }

        updateRadius();

        // Success rests only on the context's hasProvider after the update; the coordinates are
        // not checked.
        boolean collected = currentLocation.hasProvider();

        if (!collected)
            AppUtil.showErrorRes(this, R.string.err_no_location_provider);

        return (collected);
    }

    // get radius in meters at selection index, or currently selected radius if index = -1
    private float getRadius(int index) {
        // -1 means use the spinner's selection. The index then maps into loc_radius_values, which
        // must line up item for item with loc_radius_names shown by the spinner.
        if (index == -1)
            index = radiusSpinner.getSelectedItemPosition();

        if (index == -1) {
            Logger.warn(LT, "getRadius: selected radius index -1");
            // -1f tells updateRadius to keep the old radius.
            return (-1f);
        } else {
            final int[] rad = resources.getIntArray(R.array.loc_radius_values);
            return ((float) rad[index]);
        }
    }

    private void updateRadius() {
        float bestRadius = getRadius(-1);

        if (bestRadius != -1f)
            currentLocation.setRadius(bestRadius);
    }

    private void setUiFromLocation(LocationContext loc, boolean linksToo) {
        if (gpsToggle.isEnabled()) gpsToggle.setChecked(loc.usesGps());
        if (networkToggle.isEnabled()) networkToggle.setChecked(loc.usesNet());

        // A latitude of exactly 0.0 counts as unset, and the fields are left as they were.
        if (loc.getLatitude() != 0.0) latitudeText.setText(String.valueOf(loc.getLatitude()));
        if (loc.getLatitude() != 0.0) longitudeText.setText(String.valueOf(loc.getLongitude()));

        // The radius is cast to int and looked up among the allowed values; the index indexOfInt
        // returns is passed straight to setSelection.
        radiusSpinner.setSelection(
                AppUtil.indexOfInt((int) loc.getRadius(),
                        resources.getIntArray(R.array.loc_radius_values)));

        // The name is shown as the subtitle only when the edited context has one.
        if (currentLocation.hasName()) {
            final ActionBar ab = ActionMenus.getActionBarOrWarn(this, LT + "/setUIFromLoc");
            if (ab != null)
                ab.setSubtitle(loc.getName());
        }
    }

    private void addSavedMarkers() {
        if (googleMap == null) return;
        Iterator<LocationContext> it = savedLocations.iterator();
        while (it.hasNext()) {
            LocationContext loc = it.next();
            // A saved location named like the edited one is skipped, so it is not drawn a second
            // time beside the draggable marker.
            final boolean sameNamedLoc =
                    currentLocation.hasName() && loc.hasName() &&
                            currentLocation.getName().equals(loc.getName());

            if (!sameNamedLoc) {
                String title =
                        loc.hasName() ? loc.getName() : null;

                // Saved locations use areaColor, and unnamed ones get no title.
                MapMarker marker =
                        new MapMarker(LocationContext.toLatLng(loc.getLatitude(), loc.getLongitude()),
                                loc.getRadius(),
                                MapMarker.areaColor,
                                title, R.drawable.cust_flag);
                marker.addToMap(googleMap);
            }
        }
    }

    // show current location on map, with accuracy radius, draggable
    private void showCurrentMarker(LocationContext loc) {
        if (googleMap == null) return;
        String label = currentLocation.hasName() ? loc.getName() : null;
        LatLng location = LocationContext.toLatLng(loc.getLatitude(), loc.getLongitude());
        // Replaces mapItem; circleColor sets it apart from the saved locations' areaColor.
        mapItem = new MapMarker(location, loc.getRadius(), MapMarker.circleColor, label, R.drawable.cust_flag);
        mapItem.addToMap(googleMap);
        mapItem.showCircle();
        mapItem.showMarker();

        // after having drawn marker, make draggable
        mapItem.setDraggable(true);
        // Dragging hides the circle, and on release it is redrawn around the marker's new
        // position.
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                vibrateFeedback();
                mapItem.hideCircle();
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                mapItem.setPosition(marker.getPosition());
                mapItem.showCircle();
            }
        });

        // Both coordinates must be non-zero, so a fresh context at 0,0 keeps the map's default
        // camera.
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            moveCamera(location, 13);
        }
    }

    private void moveCamera(LatLng loc, float zoom) {
        if (googleMap == null) return;
        if (mapView != null && googleMap != null) {
            CameraUpdate cameraUpdate;
            // Zoom 0 recentres at the current zoom; any other value sets target and zoom together.
            if (zoom == 0) {
                cameraUpdate = CameraUpdateFactory.newLatLng(loc);
            } else {
                cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(loc).zoom(zoom).build());
            }
            googleMap.moveCamera(cameraUpdate);
        }
    }

    private void vibrateFeedback() {
        // Only the app's own haptic setting is checked, because FLAG_IGNORE_GLOBAL_SETTING makes
        // the view vibrate even when system haptics are off.
        if (AppUtil.isHapticEnabled(this))
            mapView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }

    private void returnResult() {
        // return current location as intent extra data

        Intent resultIntent = new Intent();

        // Uses the same key the caller sent the context under, so the caller can unpack it the
        // same way.
        resultIntent.putExtra("scntxt",
                currentLocation.pack(0).getBundle());

        setResult(RESULT_OK, resultIntent);

        finish();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    @Override   // LocationListener
    public void onLocationChanged(Location location) {
        float accuracy = location.getAccuracy();
        String prov = location.getProvider();
        // Any provider other than GPS counts as network, index 1.
        int provix = prov.equals(LocationManager.GPS_PROVIDER) ? 0 : 1;

        // A more accurate fix replaces lastLocation without counting, and only fixes that are no
        // better raise the provider's count. A provider must therefore deliver minFixes fixes that
        // fail to improve.
        if (lastLocation == null || accuracy < lastLocation.getAccuracy()) {
            lastLocation = location;
        } else
            fixCounts[provix]++;

        // Example with both providers on: the first network fix sets lastLocation and passes the
        // first test, since minFixes[1] is 0, but GPS still needs 3 counted fixes, so updates
        // continue. With network alone, activeProviders has one entry and that first fix ends the
        // run. GPS ends the run as soon as it has 3 counted fixes, whatever network has done.
        int othprovix = 1 - provix;

        // enough fixes for this provider
        if (fixCounts[provix] >= minFixes[provix] &&
                (prov.equals(LocationManager.GPS_PROVIDER) ||
                        activeProviders.size() == 1 ||
                        (fixCounts[othprovix] >= minFixes[othprovix]))) {
            // got gps or other which exceeded min-fixes from both
            stopLocationUpdates();

            // Applies the most accurate fix seen, not necessarily the one just received.
            applyLocationFix(lastLocation);
        }
    }

    private void applyLocationFix(Location location) {

        if (mapItem == null) {
            AppUtil.showError(this, "finishGrab mapItem null");
            return;
        }

        // A null fix, as when grab is pressed before any update, changes nothing.
        if (location != null) {
            AppUtil.showLongMessageRes(this, R.string.f_fix_result,
                    new Float(location.getAccuracy()).intValue(),
                    location.getProvider());

            mapItem.setPositionCoords(location.getLatitude(), location.getLongitude());

            latitudeText.setText(String.valueOf(location.getLatitude()));
            longitudeText.setText(String.valueOf(location.getLongitude()));

            int bestRadSelIx;

            // The loop takes the first value that is at least 200 and also at least twice the
            // accuracy, and stops on the last entry if none fits. For example, with values 100,
            // 250, 500, an accuracy of 150 needs 300 and picks 500, and an accuracy of 50 picks
            // 250.
            final int[] rads = resources.getIntArray(R.array.loc_radius_values);

            // smallest radius of at least 200m that covers twice the accuracy
            for (bestRadSelIx = 0;
                 bestRadSelIx < (rads.length - 1);
                 bestRadSelIx++)
                if (rads[bestRadSelIx] >= 200 && (rads[bestRadSelIx] >= location.getAccuracy() * 2.0f))
                    break;


            radiusSpinner.setSelection(bestRadSelIx);
            // Passes meters, as the spinner listener does with getRadius.
            mapItem.setRadius(getRadius(bestRadSelIx));
        }
    }

    @Override   // LocationListener
    public void onProviderDisabled(String provider) {
    }

    @Override   // LocationListener
    public void onProviderEnabled(String provider) {
    }

    @Override   // LocationListener
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void stopLocationUpdates() {
        // One call detaches this listener from every provider.
        if (lm != null)
            lm.removeUpdates(this);

        // Null checks cover calls after onDestroy has cleared these fields.
        if (activeProviders != null)
            activeProviders.clear();

        if (gpsActive) setServiceEnabled(false);

        // Rebuilds the menu; with activeProviders now empty, the locate item comes back.
        invalidateOptionsMenu();
    }

    @Override   // Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        taskHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @SuppressLint("MissingPermission")
    private void checkPermissionsAndLocate() {
        // startLocating runs only once the location permissions are granted.
        taskHelper.
                withPermissions(
                        PermissionRequester.forLocationPermissions(this), this::startLocating
                );
    }

    private void startLocating() {
        if (lm == null) {
            AppUtil.showErrorRes(this, R.string.err_no_location_manager);
            return;
        }

        invalidateOptionsMenu();

        // Each run starts clean, with no best fix and zero counts for both providers.
        activeProviders.clear();
        lastLocation = null;
        fixCounts[0] = 0;
        fixCounts[1] = 0;

        if (gpsToggle.isChecked()) {

            boolean needEnable =
                    !LocationContext.isProviderEnabled(lm, LocationManager.GPS_PROVIDER);

            if (needEnable)
                setServiceEnabled(true);

            Runnable requestUpdates = this::requestGpsUpdates;

            // need to let service get started
            if (needEnable)
                gpsToggle.postDelayed(requestUpdates, 800);
            else // already enabled
                requestUpdates.run();

            // GPS counts as active at once, even while its request is still delayed, so the menu
            // and onLocationChanged treat it as running.
            activeProviders.add(LocationManager.GPS_PROVIDER);
        }

        // Network is used only when checked, enabled and connected; a checked but unusable network
        // is dropped without a message unless no provider is left.
        if (networkToggle.isChecked() &&
                LocationContext.isProviderEnabled(lm, LocationManager.NETWORK_PROVIDER) &&
                AppUtil.isNetworkConnected(this, -1)) {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    0,
                    0,
                    this);

            if (!activeProviders.contains(LocationManager.GPS_PROVIDER))
                AppUtil.showShortMessageRes(this, R.string.f_netprov_only);

            activeProviders.add(LocationManager.NETWORK_PROVIDER);
        }

        // With nothing requested, an error is shown and the menu keeps the locate item.
        if (activeProviders.size() == 0) {
            AppUtil.showErrorRes(this, R.string.f_no_loc_providers);
        }
    }

    private void requestGpsUpdates() {
        if (lm != null) {
            // Zero interval and zero distance ask for every update the provider produces.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    0 /* ms */, 0 /* meter */,
                    this);
        }
    }

    private boolean isSatelliteShown() {
        // Hybrid counts as both satellite and roads, so each menu toggle can act on one layer
        // while keeping the other.
        return googleMap != null
                &&
                (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID || googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE);
    }

    private boolean isRoadsShown() {
        return googleMap != null
                &&
                (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID || googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL);
    }

    @Override   // Activity
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu is rebuilt from scratch on each invalidate, so its items always follow the
        // current locating and map state.
        menu.clear();

        // locate, or grab the current fix while locating
        if (activeProviders.size() == 0)
            ActionMenus.addGrabLocationMenuItem(this, MI_DONE, menu);
        else
            ActionMenus.addStopLocationMenuItem(this, MI_GRAB, menu);

        // add geo coder entry
        menu.add(0, MI_GEO, 0, ResourceStrings.getFormattedString(this, R.string.pl_address));

        // The map type toggles appear only once the map exists, and each offers the opposite of
        // what is currently shown.
        if (googleMap != null && mapView != null) {
            if (isRoadsShown())
                menu.add(0, MI_ROADMAP, 0, ResourceStrings.getFormattedString(this, R.string.ml_hide_roads));
            else
                menu.add(0, MI_REFRESH, 0, ResourceStrings.getFormattedString(this, R.string.ml_show_roads));

            if (isSatelliteShown())
                menu.add(0, MI_NO_SATELLITE, 0, ResourceStrings.getFormattedString(this, R.string.ml_hide_satellite));
            else
                menu.add(0, MI_SATELLITE, 0, ResourceStrings.getFormattedString(this, R.string.ml_show_satellite));
        }
        ActionMenus.addCancelMenuItem(this, MI_CANCEL, menu);

        menu.add(0, MI_DIALOG, 0, ResourceStrings.getFormattedString(this, R.string.ml_loc_dialog));
        menu.add(0, MI_TEARS, 0, ResourceStrings.getFormattedString(this, R.string.ml_loctears));
        AppUtil.addHelpMenuItems(this, menu, MI_INFORM, MI_HELP);

        return (true);
    }

    private void setMapType(boolean roads, boolean satellite) {
        if (googleMap == null)
            return;

        googleMap.setMapType(CameraUtils.mapTypeFor(roads, satellite));
    }

    private void openGeoCoder() {
        // launch GeoCoder activity to search for a location
        if (!AppUtil.isNetworkConnected(this, -1)) {
            AppUtil.showWarningRes(this, R.string.warn_no_network_for_maps);
            return;
        }

        final Intent geocoderIntent = new Intent(LocSelect.this, GeoCoder.class);

        startActivityForResult(geocoderIntent, REQUEST_CODE_GEOCODER);
    }


    @Override   // Activity
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case MI_DONE:
                // GPS without a network only gets a warning; locating still starts.
                if (gpsToggle.isChecked() &&
                        !AppUtil.isNetworkConnected(this, -1))
                    AppUtil.showWarningRes(this, R.string.warn_gps_bug_no_network);

                checkPermissionsAndLocate();
                break;

            case MI_GRAB:
                // Ends the run early and applies the best fix so far, which may be null if none
                // arrived.
                stopLocationUpdates();

                applyLocationFix(lastLocation);
                break;

            case MI_GEO:
                openGeoCoder();

                break;

            case MI_ROADMAP:
                // Each map toggle keeps the other layer unchanged and rebuilds the menu so its
                // label flips.
                setMapType(false, isSatelliteShown());
                invalidateOptionsMenu();
                break;

            case MI_REFRESH:
                setMapType(true, isSatelliteShown());
                invalidateOptionsMenu();
                break;

            case MI_SATELLITE:
                setMapType(isRoadsShown(), true);
                invalidateOptionsMenu();
                break;

            case MI_NO_SATELLITE:
                setMapType(isRoadsShown(), false);
                invalidateOptionsMenu();
                break;

            case MI_INFORM:
                HTMLView.showPageWithMode(this, "activity_locselect.html", -1, HTMLView.Mode.Inform);
                break;

            case MI_HELP:
                HTMLView.showPage(this, "index.html");
                break;

            case MI_DIALOG:
                // Opens the system location settings without leaving them in the back stack; an
                // error is shown if no activity can handle the intent.
                Intent geoenIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                geoenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                if (!AppUtil.startActivitySafely(this, geoenIntent))
                    AppUtil.showErrorRes(this, R.string.err_sync_setting_not_available);
                break;

            case MI_TEARS:
                HTMLView.showPage(this, "loctears.html");
                break;

            case MI_CANCEL:
                // Leaves with the RESULT_CANCELED set in onCreate.
                finish();
                break;

            case android.R.id.home:
                // Home saves just as Back does, and stays on screen when no provider is selected.
                saveAndFinish();
                break;

            default:
                return (false);
        }

        return (true);
    }


    @Override   // Activity
    public void onResume() {
        super.onResume();
        mapView.onResume();

        Logger.debug(LT, "onResume: map initialized: " + mapReady);
        // The map is requested on each resume until one attempt succeeds, so a failed init is
        // retried on the next resume.
        if (!mapReady) {
            initMap((Callback<Boolean>) res -> {
                boolean success = res;
                if (success) {

                    // Saved markers are drawn first, then the current marker, which also sets up
                    // dragging and moves the camera.
                    addSavedMarkers();
                    showCurrentMarker(currentLocation);

                    TipCounter.showTipOnce(LocSelect.this, R.string.tip_loctears);
                    mapView.setVisibility(View.VISIBLE);
                    mapErrorView.setVisibility(View.GONE);
                    Logger.debug(LT, "initialized map OK");
                    mapReady = true;
                } else {
                    Logger.debug(LT, "map init failed");
                    mapErrorView.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.GONE);

                    // On failure, the Play services status explains why: known codes get their own
                    // text, and others show the number after the error word.
                    final int retVal = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(LocSelect.this);
                    String errMsg = String.valueOf(retVal);
                    if (retVal == ConnectionResult.SUCCESS)
                        errMsg = ResourceStrings.getFormattedString(LocSelect.this, R.string.button_label_ok);
                    else if (retVal == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
                        errMsg = ResourceStrings.getFormattedString(LocSelect.this, R.string.service_status_update_required);
                    else if (retVal == ConnectionResult.SERVICE_MISSING)
                        errMsg = ResourceStrings.getFormattedString(LocSelect.this, R.string.service_status_unavailable);
                    else
                        errMsg = ResourceStrings.getFormattedString(LocSelect.this, R.string.word_error) + " " + errMsg;

                    mapErrorView.setText(ResourceStrings.getFormattedString(LocSelect.this, R.string.dc_no_map, errMsg));
                }
            });
        }
    }

    @Override   // Activity
    public void onPause() {

        // GPS is switched off before stopLocationUpdates, which would do the same; no location
        // updates keep running while paused.
        if (gpsActive) setServiceEnabled(false);

        stopLocationUpdates();
        super.onPause();

        mapView.onPause();
    }

    // call ExecuteService to enable/disable the GPS service
    private void setServiceEnabled(boolean enable) {
        final Action a = new Action(332);
        a.setBooleanArg(0, enable);

        ExecuteService.runActions(this, new Action[]{a}, true);

        // Recorded so that GPS is switched back off only when this activity switched it on.
        gpsActive = enable;
    }

    @Override   // Activity
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the app's chosen language after the configuration change.
        ConfigUtils.updateAndroidLanguage(getBaseContext());
    }

    private boolean saveAndFinish() {
        if (collectLocation(true)) {
            returnResult();
            return true;
        } else {
            return false;
        }
    }

    @Override // Activity, KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back saves and finishes; when saving fails because no provider is selected, the key is
        // consumed and the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            // user has pressed Back
            return !saveAndFinish();
        else
            return super.onKeyDown(keyCode, keyEvent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is destroyed after super, then the references are dropped;
        // stopLocationUpdates therefore checks lm and activeProviders for null.
        mapView.onDestroy();
        lm = null;
        lastLocation = null;
        activeProviders = null;
        gpsToggle = null;
        networkToggle = null;
        radiusSpinner = null;
        resources = null;
        mapView = null;
        mapItem = null;
        savedLocations = null;
        mapErrorView = null;
        latitudeText = null;
        longitudeText = null;
        currentLocation = null;

        taskHelper.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful geocoder result moves the marker; a missing "lat" or "lng" extra
        // defaults to 0.
        if (requestCode == REQUEST_CODE_GEOCODER && resultCode == RESULT_OK) {
            double lat = intent.getDoubleExtra("lat", 0.0),
                    lng = intent.getDoubleExtra("lng", 0.0);

            setMarkerPosition(LocationContext.toLatLng(lat, lng));
        }
    }

}
