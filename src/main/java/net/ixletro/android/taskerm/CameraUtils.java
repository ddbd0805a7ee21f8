/*
 * Backs a scene map element. Its stored parameters hold the camera position string, the zoom, and
 * the traffic, satellite and roads flags, while a private in-memory list keeps the markers.
 * onUpdate pushes that state onto the live GoogleMap and installs a camera listener that writes
 * user pans and zooms back into the parameters, so a later update restores them. runMapOp first
 * changes the stored parameters synchronously, then hops to the main thread and, once the map is
 * ready, applies the matching camera or settings change and completes a Single with true, or false
 * on bad input or no map. bindHandlers turns map and marker taps into scene events carrying the
 * coordinate and a marker label.
 */
package net.ixletro.android.taskerm;

import io.reactivex.Single;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.fenvolia.taskerm.rx.RxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CameraUtils extends SceneElement implements Describable
{
    /**
     * Parameter table. The accessors below use index 1 for the position string, 2 for zoom, 3 for
     * traffic, 4 for satellite and 5 for roads.
     */
    protected final static ArgTable definition =
    new ArgTable(4,
            1, R.string.pl_name, "sename:1", 0,
            1, R.string.pl_lat_long, "latlong:1:?", 0,
            0, R.string.pl_zoom, "1:21:3", 0,
            3, R.string.ml_show_traffic, "", 0,
            3, R.string.ml_show_satellite, "", 0,
            3, R.string.ml_show_roads, "", 0);
    /**
     * One label per MapOp constant, in the same order as the enum; keep both lists in step when
     * adding an op.
     */
    private final static int optionLabels[] =
    {
            R.string.ml_disable_compass,
            R.string.ml_disable_rotation_gestures,
            R.string.ml_disable_tilt_gestures,
            R.string.ml_disable_zoom_gestures,
            R.string.ml_enable_compass,
            R.string.ml_enable_rotation_gestures,
            R.string.ml_enable_tilt_gestures,
            R.string.ml_enable_zoom_gestures,
            R.string.ml_hide_roads,
            R.string.ml_hide_satellite,
            R.string.ml_hide_traffic,
            R.string.ml_hide_zoom,
            R.string.ml_move_to_marker,
            R.string.ml_move_to_marker_animated,
            R.string.ml_move_to_point,
            R.string.ml_move_to_point_animated,
            R.string.ml_set_zoom,
            R.string.ml_show_roads,
            R.string.ml_show_satellite,
            R.string.ml_show_traffic,
            R.string.ml_show_zoom_controls,
            R.string.ml_zoom_in,
            R.string.ml_zoom_out,
    };
    /**
     * Parallel to eventTypes: the label at each index belongs to the event type at the same index.
     */
    private final static int eventLabels[] =
    {
            R.string.scene_event_type_click,
            R.string.scene_event_type_long_click,
    };
    private final static EventType[] eventTypes =
    {
            EventType.MapClick,
            EventType.MapLongClick,
    };
    /**
     * Created on the first parsable coordinate passed to addMarker and set back to null by
     * clearMarkers; null means there are no markers, and several readers check for it.
     */
    private List<MapMarker> markers = null;

    @Override
    public View getView()
    {
        return getMapView();
    }

    /**
     * Converts a stored integer from the older mode list into a MapOp by ordinal. Every OldMapMode
     * constant has a case, so for example 6 selects SetZoom, while an index outside 0 to 11 throws
     * ArrayIndexOutOfBoundsException in values() before the switch runs.
     */
    public static MapOp toMapOp (int oldMode)
    {
        MapOp result;
        switch (OldMapMode.values()[oldMode])
        {
            case HideSatellite:
                result = MapOp.HideSatellite;
                break;
            case HideTraffic:
                result = MapOp.HideTraffic;
                break;
            case MoveToMarker:
                result = MapOp.MoveToMarker;
                break;
            case MoveToMarkerAnimated:
                result = MapOp.MoveToMarkerAnimated;
                break;
            case MoveToPoint:
                result = MapOp.MoveToPoint;
                break;
            case MoveToPointAnimated:
                result = MapOp.MoveToPointAnimated;
                break;
            case SetZoom:
                result = MapOp.SetZoom;
                break;
            case ShowSatellite:
                result = MapOp.ShowSatellite;
                break;
            case ShowTraffic:
                result = MapOp.ShowTraffic;
                break;
            case ShowZoomControls:
                result = MapOp.ShowZoomControls;
                break;
            case ZoomIn:
                result = MapOp.ZoomIn;
                break;
            case ZoomOut:
                result = MapOp.ZoomOut;
                break;
            default:
                Logger.logWarning("SEM", "ocmitn: bad old mode: " + oldMode);
                result = MapOp.ShowSatellite;
                break;
        }
        return result;
    }

    public static String[] getOptionLabels(Resources r)
    { return ResourceStrings.getStrings(r, optionLabels); }

// instance stuff

    public CameraUtils()
    { super(ElementType.MAP); }

    /**
     * Rebuilds an element from packed data of the form produced by toPacked.
     */
    public CameraUtils(PackedObject definition)
    { super (ElementType.MAP, definition, getTypeName(), getTypeId()); }

    public static String getTypeName()
    { return "SceneElement"; }

    public static int getTypeId()
    { return 2; }

    /**
     * Stores the coordinate string only if LocationContext can parse it; an unparsable string
     * leaves the stored position unchanged and returns false.
     */
    public boolean setPosition (String coord)
    {
        if (LocationContext.parseCoordinates(coord) == null) return false;
        else
        {
            setTextValue(1, coord);
            return true;
        }
    }
    /**
     * Returns the raw stored string, or an empty string when parameter 1 holds no value.
     */
    public String getPositionString()
    { return hasPosition() ? getTextValue(1) : ""; }

    /**
     * Ignores copyContents and round-trips through toPacked, whose saveTo cannot see the private
     * marker list, so the copy starts without markers.
     */
    @Override
    public SceneElement copy(boolean copyContents)
    { return new CameraUtils(toPacked(0)); }

    @Override
    public PackedObject toPacked(int version)
    {
        PackedObject ii = new PackedObject(getTypeName(), 2);
        super.saveTo(ii, version);
        return ii;
    }

    @Override
    public String describe(Resources r)
    {
        StringBuilder sb = new StringBuilder();
        appendDescription(r, sb);
        return sb.toString();
    }

// own methods

    public MyMapView getMapView()
    { return (MyMapView)getDisplay(); }

    /**
     * Creates the map view and immediately sends it the Create activity op with no saved state;
     * later lifecycle ops reach it through handleMapOp.
     */
    @Override
    public View createView(Context context, int id)
    {
        MyMapView v = new MyMapView (context);
        v.doActivityOp(MyMapView.ActivityOp.Create, null);
        return v;
    }

    public boolean isSatelliteShown() { return isEnabledParam(4); }

    /**
     * Four combinations: both flags on gives HYBRID, satellite only gives SATELLITE, roads only
     * gives NORMAL, and neither gives TERRAIN.
     */
    public static int mapTypeFor (boolean showRoads, boolean showSatellite)
    {
        return showSatellite ? (showRoads ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_SATELLITE) :
                (showRoads ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_TERRAIN);
    }

    /**
     * Stores the satellite flag only; the live map type changes when applyMapState or applyMapOp
     * next runs.
     */
    public void applyFocus (boolean showSatellite)
    {
        setBoolValue(4, showSatellite);
    }

    public int getZoom()
    { return getIntValue(2); }

    public void setZoom (int zoom)
    { setIntValue(2, zoom); }

    public boolean isTrafficShown()
    { return isEnabledParam(3); }

    public void setTrafficShown (boolean trafficShown)
    { setBoolValue(3, trafficShown); }

    public boolean isRoadsShown()
    { return isEnabledParam(5); }

    public void setRoadsShown (boolean roadsShown)
    { setBoolValue(5, roadsShown); }

// lifecycle

    @Override
    public void onUpdate (Context c, TaskerDataStore fr, int displayState)
    {
        final MyMapView mapView = getMapView();
        // Bit value 2 of displayState selects a static, non-interactive map, so a state of 3 is
        // static and 1 is not.
        final boolean staticMap = (displayState & 2) != 0;
        setDisplayStatic(staticMap);
        // Map changes are deferred to the withMap callback, which may receive null.
        mapView.withMap((map) -> applyMapState(staticMap, mapView, map));
    }

    private void applyMapState(boolean staticMap, MyMapView mapView, GoogleMap map)
    {
        if (map == null)
            Logger.logWarning("SEM", "map element " + getName() + ": no map");
        else
        {
            if (staticMap)
            {
                // Static mode blanks the tiles, disables input on the view and hides the zoom
                // controls; camera and markers are left as they were.
                map.setMapType(GoogleMap.MAP_TYPE_NONE);
                mapView.setEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
            }
            else
            {
                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
                // Without a stored position only the zoom is set on the builder.
                if (hasPosition())
                    cameraPositionBuilder.target(getPosition());
                cameraPositionBuilder.zoom(getZoom());
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()));

                if (!staticMap)
                    addMarkersToMap(map);

                // Writes every camera move back into the parameters so a later onUpdate restores
                // the user's view. Zoom is truncated, so 14.7 is stored as 14, and the target goes
                // through setPosition as a coordinate string.
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
                {
                    @Override
                    public void onCameraChange(CameraPosition p)
                    {
                        setZoom((int) p.zoom);
                        setPosition(LocationContext.toCoordString(p.target));
                    }
                });

                int mapType = getMapType();
                map.setMapType(mapType);

                boolean showTraffic = isTrafficShown();
                // Traffic is toggled only when it differs from the map's current setting.
                if (showTraffic != map.isTrafficEnabled())
                    map.setTrafficEnabled(showTraffic);
            }
        }
    }

    private int getMapType()
    { return mapTypeFor(isRoadsShown(), isSatelliteShown()); }

    private boolean hasPosition()
    { return getTextParam(1).hasValue(); }

    @Override
    public EventType[] getEvents()
    { return eventTypes; }

    @Override
    public int[] getParamCodesAll()
    { return eventLabels; }

    @Override
    public void bindHandlers (final ElementEventListener sceneEventMaster, EventFilterList eventFilter)
    {
        final MyMapView mapView = getMapView();

        mapView.withMap((map) -> attachMapListeners(eventFilter, sceneEventMaster, map));
    }

    /**
     * Registers only the listeners whose event types the filter asks for. A MapClick filter
     * installs both a marker click and a plain map click listener, so taps on a marker and on open
     * map both fire MapClick.
     */
    private void attachMapListeners(EventFilterList eventFilter, ElementEventListener sceneEventMaster, GoogleMap map)
    {
        if (map == null)
            Logger.logWarning("SEM", getName() + ": setHandlerChild: no map");
        else
        {
            if (eventFilter.hasEvent(EventType.MapLongClick))
                map.setOnMapLongClickListener
                        (
                                new GoogleMap.OnMapLongClickListener()
                                {
                                    @Override
                                    public void onMapLongClick(LatLng latLng)
                                    {
                                        // The label comes from the first stored marker whose
                                        // radius covers the press, or is null if none does.
                                        MapMarker label = findMarkerAt(latLng);
                                        fireEvent(EventType.MapLongClick, sceneEventMaster, latLng, label == null ? null : label.getLabel());
                                    }
                                });

            if (eventFilter.hasEvent(EventType.MapClick))
            {
                map.setOnMarkerClickListener
                        (
                                new GoogleMap.OnMarkerClickListener()
                                {
                                    @Override
                                    public boolean onMarkerClick(Marker marker)
                                    {
                                        fireEvent(EventType.MapClick, sceneEventMaster, marker.getPosition(), marker.getTitle());
                                        // Returning false leaves the map's default marker click
                                        // handling in place.
                                        return false;
                                    }
                                });

                map.setOnMapClickListener
                        (
                                new GoogleMap.OnMapClickListener()
                                {
                                    @Override
                                    public void onMapClick(LatLng latLng)
                                    {
                                        MapMarker label = findMarkerAt(latLng);
                                        fireEvent(EventType.MapClick, sceneEventMaster, latLng, label == null ? null : label.getLabel());
                                    }
                                });
            }
        }
    }

    /**
     * Packs the tap into two extras for the inherited fireEvent overload: %coord as a coordinate
     * string, and %label, which is null when no marker matched.
     */
    private void fireEvent(EventType type, ElementEventListener elementEventListener, LatLng location, String label)
    {
        fireEvent(elementEventListener,
                type,
                new EventExtra("%coord", LocationContext.toCoordString(location)),
                new EventExtra("%label", label));
    }

    // returns the marker whose radius contains the passed position, if any
    private MapMarker findMarkerAt(LatLng position)
    {
        // Markers are checked in insertion order, and the first match wins where radii overlap.
        // The distance is the Location.distanceBetween result in meters, and the strict comparison
        // means a tap exactly at the radius distance does not match.
        if (markers != null)
            for (int i = 0; i < markers.size(); i++)
            {
                MapMarker marker = markers.get(i);
                LatLng markerLocation = marker.getPosition();
                float[] results = new float[1];
                Location.distanceBetween(markerLocation.latitude, markerLocation.longitude, position.latitude, position.longitude, results);
                if (results[0] < marker.getRadius())
                    return marker;
            }
        return null;
    }

// markers

    public boolean hasMarker (String posString)
    { return MapMarker.containsLocation(markers, posString); }

    /**
     * Returns false for an unparseable coordinate or a position that already has a marker. The
     * marker is only stored here and goes onto the map through addMarkersToMap. spotColourHex must
     * be non-null whenever spotRadius > 0, and it is applied only in that case.
     */
    public boolean addMarker
            (String posString, String label,
             int textSize, String textColourHex,
             int spotRadius, String spotColourHex,
             Drawable d, boolean temporary)
    {
        boolean added = false;

        double[] location = LocationContext.parseCoordinates(posString);

        Logger.logInfo("SEM", "addMarker: " + posString + " label: " + label + " haveD: " + (d != null));
        if (location == null) Logger.logWarning("SEM", "addMarker: bad coord: " + posString);
        else
        {
            // The list is created on the first parsable coordinate, before the duplicate check.
            if (markers == null)
                markers = new ArrayList<MapMarker>();

            // Duplicates are found by comparing against the position string through
            // containsLocation.
            if (!MapMarker.containsLocation(markers, posString))
            {
                LatLng pos = LocationContext.toLatLng(location[0], location[1]);
                MapMarker marker = new MapMarker(pos);
                if (d != null)
                {
                    // A failed drawable conversion only logs; the marker is still added without an
                    // icon.
                    Bitmap b = BitmapUtils.drawableToBitmap(d);
                    if (b != null)
                        marker.setIcon(b);
                    else
                        Logger.logWarning("SEM", getName() + ": add marker: failed to convert drawable");
                }
                // A radius of zero or less leaves both radius and colour unset here, and an empty
                // colour string skips only the colour.
                if (spotRadius > 0)
                {
                    marker.setRadius(spotRadius);
                    if (spotColourHex.length() > 0)
                        marker.setColor(HexColorUtils.hexToColor(spotColourHex));
                }
                // Null and empty labels are both skipped by TextUtils.isEmpty.
                if (!TextUtils.isEmpty(label))
                    marker.setLabel(label);
                markers.add(marker);
                added = true;
            } else
                Logger.logWarning("SEM", "addMarker: already have marker at " + posString);
        }
        return added;
    }

    /**
     * Puts each stored marker that isOnMap reports as absent onto the given map; does nothing
     * without markers or without a display view.
     */
    public void addMarkersToMap(GoogleMap map)
    {
        if (markers != null && getMapView() != null)
        {
            if (map == null)
                Logger.logWarning("SEM", "addMarkersToMap: no map");
            else
                for (MapMarker marker : markers)
                    if (!marker.isOnMap())
                        marker.addToMap(map);
        }
    }

    public boolean hasMarkerWithLabel(String label)
    { return MapMarker.indexOfLabel(markers, label) >= 0; }

    public boolean hasVisibleMarker(String label)
    {
        return markers == null ? false :
                MapMarker.indexOfLabel(markers, label) >= 0;
    }

    /**
     * Returns false when there is no list; otherwise removeLocation matches by position string.
     */
    public boolean removeMarker (String posString)
    {
        if (markers == null)
            return false;
        return MapMarker.removeLocation(markers, posString);
    }

    /**
     * Passes true to removeAll and then drops the list, unlike detachViews, which passes false and
     * keeps it.
     */
    public void clearMarkers()
    {
        if (markers != null)
        {
            MapMarker.removeAll(markers, true);
            markers = null;
        }
    }

    /**
     * Parses the stored string into a LatLng, or returns null when no position is stored.
     */
    public LatLng getPosition()
    { return hasPosition() ? LocationContext.parseLatLng(getPositionString()) : null; }

// map

    public Single<Boolean> runMapOp (MapOp op, String extraString)
    {
        // Phase one validates the argument and updates the stored parameters synchronously; ok
        // turns false on bad input or a limit, and then nothing is sent to the map.
        boolean ok = true;
        switch (op)
        {
            case MoveToMarker:
            case MoveToMarkerAnimated:
                // With no markers at all, ok stays true and the position is unchanged, so the
                // later camera move targets the current stored position.
                if (markers != null)
                {
                    // extraString is a marker label; the marker's position is written back as the
                    // stored coordinate string.
                    int index = MapMarker.indexOfLabel(markers, extraString);
                    if (index == -1)
                    {
                        Logger.logWarning("SEM", getName() + ": no marker called " + extraString);
                        ok = false;
                    }
                    else
                        setPosition(LocationContext.toCoordString(markers.get(index).getPosition()));
                }
                break;
            case MoveToPoint:
            case MoveToPointAnimated:
                // A string that does not parse returns false without touching the stored position.
                if (LocationContext.parseLatLng(extraString) == null)
                    ok = false;
                else
                    setPosition(extraString);
                break;

            case ZoomIn:
                // Zoom moves one step within 1 to 21: at 21 ZoomIn fails, and at 5 it stores 6.
                if (getZoom() >= 21)
                {
                    Logger.logWarning("SEM", "ZoomIn: already at max (21)");
                    ok = false;
                }
                else
                    setZoom(getZoom()+1);
                break;

            case ZoomOut:
                if (getZoom() <= 1)
                {
                    Logger.logWarning("SEM", "ZoomOut: already at min (1)");
                    ok = false;
                }
                else
                    setZoom(getZoom()-1);
                break;

            case SetZoom:
                // Non-numeric text gives null and fails, and a number outside 1 to 21 such as 25
                // also fails, while 12 is stored.
                Integer value = AppUtil.parseIntOrNull(extraString);
                if (value == null)
                    ok = false;
                else
                {
                    if (value < 1 || value > 21)
                    {
                        Logger.logWarning("SEM", "SetZoom: value (" + value + ") out of range 1-21");
                        ok = false;
                    }
                    else
                        setZoom(value);
                }
                break;

            // Display toggles only change the stored flags here; applyMapOp recomputes the map
            // type from them.
            case ShowSatellite:
                applyFocus(true);
                break;
            case HideSatellite:
                applyFocus(false);
                break;
            case ShowTraffic:
                setTrafficShown(true);
                break;
            case HideTraffic:
                setTrafficShown(false);
                break;
            case ShowRoads:
                setRoadsShown(true);
                break;
            case HideRoads:
                setRoadsShown(false);
                break;
        }

        // Gesture, compass and zoom-control ops have no case above and store nothing, so onUpdate
        // does not reapply them.
        if (!ok)
            return Single.just(false);

        MyMapView mapView = getMapView();
        if (mapView == null)
            return Single.just(false);

        // Phase two runs asynchronously; runOnMapReady or applyMapOp completes this subject.
        final io.reactivex.subjects.SingleSubject<Boolean> result = io.reactivex.subjects.SingleSubject.create();

        final MyMapView finalMapView = mapView;
        final MapOp finalOp = op;
        // Google Maps calls must run on the main thread, so the work is handed to
        // RxUtils.runOnMainRunnable.
        RxUtils.runOnMainRunnable(() -> runOnMap (finalMapView, result, finalOp));

        // If nothing completes the subject within 5 seconds, the returned Single fails with a
        // TimeoutException instead of emitting a value.
        return result.timeout(5, TimeUnit.SECONDS);
    }

    private void runOnMap(MyMapView mapView, io.reactivex.subjects.SingleSubject<Boolean> result, MapOp op)
    { mapView.withMap((map) -> runOnMapReady(result, mapView, op, map)); }

    /**
     * A null map completes with false at once; otherwise the change is posted to the view's
     * message queue rather than run inline.
     */
    private void runOnMapReady(io.reactivex.subjects.SingleSubject<Boolean> result, MyMapView mapView, MapOp op, GoogleMap map)
    {
        if (map == null)
        {
            Logger.logWarning("SEM", getName() + ": mapControl: no map");
            result.onSuccess(false);
        }
        else
            mapView.post(() -> applyMapOp(op, map, result));
    }

    /**
     * Applies the already stored state to the live map and completes with true in every case.
     */
    private void applyMapOp(MapOp op, GoogleMap map, io.reactivex.subjects.SingleSubject<Boolean> result)
    {
        switch (op)
        {
            case MoveToMarker:
            case MoveToMarkerAnimated:
            case MoveToPoint:
            case MoveToPointAnimated:
            case ZoomIn:
            case ZoomOut:
            case SetZoom:
                LatLng target = getPosition();
                // With no stored position only the zoom changes; otherwise target and zoom move
                // together. MoveToMarker and MoveToPoint jump, and each other op in this group
                // animates, including the zoom ops.
                CameraUpdate position = target == null ? CameraUpdateFactory.zoomTo(getZoom()) :
                        CameraUpdateFactory.newLatLngZoom(target, getZoom());
                if (op == MapOp.MoveToMarker || op == MapOp.MoveToPoint)
                {
                    map.moveCamera(position);
                }
                else
                    map.animateCamera(position);
                break;

            case HideSatellite:
            case HideTraffic:
            case ShowSatellite:
            case ShowTraffic:
            case HideRoads:
            case ShowRoads:
                // Recomputed from both stored flags, so roads and satellite are applied together.
                int mapType = getMapType();
                Logger.logInfo("SEM", "set type: " + mapType);
                map.setMapType(mapType);
                break;

            // These ops act only on the live UI settings and store nothing.
            case EnableTiltGestures:
                map.getUiSettings().setTiltGesturesEnabled(true);
                break;
            case DisableTiltGestures:
                map.getUiSettings().setTiltGesturesEnabled(false);
                break;
            case EnableZoomGestures:
                map.getUiSettings().setZoomGesturesEnabled(true);
                break;
            case DisableZoomGestures:
                map.getUiSettings().setZoomGesturesEnabled(false);
                break;
            case EnableRotationGestures:
                map.getUiSettings().setRotateGesturesEnabled(true);
                break;
            case DisableRotationGestures:
                map.getUiSettings().setRotateGesturesEnabled(false);
                break;
            case EnableCompass:
                map.getUiSettings().setCompassEnabled(true);
                break;
            case DisableCompass:
                map.getUiSettings().setCompassEnabled(false);
                break;
            case ShowZoomControls:
                map.getUiSettings().setZoomControlsEnabled(true);
                break;
            case HideZoomControls:
                map.getUiSettings().setZoomControlsEnabled(false);
                break;
        }

        result.onSuccess(true);
    }

    /**
     * Ordinals are what toMapOp receives, so the constants must keep their order.
     */
    public enum OldMapMode { HideSatellite, HideTraffic, MoveToMarker, MoveToMarkerAnimated, MoveToPoint, MoveToPointAnimated, SetZoom, ShowSatellite, ShowTraffic, ShowZoomControls, ZoomIn, ZoomOut }
    /**
     * Order matches optionLabels.
     */
    public enum MapOp { DisableCompass, DisableRotationGestures, DisableTiltGestures, DisableZoomGestures,
    EnableCompass, EnableRotationGestures, EnableTiltGestures, EnableZoomGestures,
    HideRoads, HideSatellite, HideTraffic, HideZoomControls,
    MoveToMarker, MoveToMarkerAnimated, MoveToPoint, MoveToPointAnimated, SetZoom,
    ShowRoads, ShowSatellite, ShowTraffic, ShowZoomControls, ZoomIn, ZoomOut }

    @Override
    protected final ArgTable getArgTable() {
        return definition;
    }

    @Override
    public String getTitle (Context c)
    {
        // The title is the stored position string, or empty when none is stored.
        String s = getPositionString();
        return s == null ? "" : s;
    }

    @Override
    public String getDescription(Context c) {
        return null;
    }

    @Override
    public String[] getValues(Resources r, int parameterId)
    {
        String[] values = null;
        return values;
    }

    @Override
    public void detachViews()
    {
        // Markers come off the map with false passed to removeAll, but the list is kept, so they
        // outlive the detach; clearMarkers is the call that discards them.
        if (markers != null)
            MapMarker.removeAll(markers, false);

        super.detachViews();
    }

    /**
     * Forwards an activity lifecycle op and its bundle to the map view; without a display it only
     * logs.
     */
    public void handleMapOp(MyMapView.ActivityOp op, Bundle data)
    {
        MyMapView v = getMapView();
        if (v != null)
        {
            Logger.logInfo("SEM", "doMapActivityOp: " + getName() + ": op " + op);
            v.doActivityOp(op, data);
        }
        else
            Logger.logInfo("SEM", "doMapActivityOp: " + getName() + ": op " + op + ": no display");
    }
}
