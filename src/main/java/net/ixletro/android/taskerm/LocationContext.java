/*
 * Describes a circular area, given by a centre, a radius in metres and the location providers that
 * may be used, and converts it to and from a PackedObject. Instance methods test a location
 * against the circle and build its summary text. Static helpers query LocationManager and the
 * location setting, and format or parse "lat,lng" text with six decimals. The defaults of radius
 * 30, network on and GPS off are shared by the fields, the packed reader and the writer.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * A location context of a profile (context type 3): a circle (centre and radius in metres) that
 * the device is in, as fixed by GPS and/or the network. Packs as type "Loc" with "lat", "lng",
 * "rad", "gps" and "net"; the name is the context name.
 */
public class LocationContext extends ContextItem implements Describable {
    private double latitude = 0, longitude = 0;
    private float radius = 30f;
    /**
     * These defaults match the fallbacks in the packed reader, so fields left out on writing come
     * back the same.
     */
    private boolean useGps = false, useNet = true;

    public LocationContext() {
        super(3);
    }

    public LocationContext(PackedObject po) {
        super(3);
        po.checkType(getTypeName(), getTypeId());
        latitude = po.getDouble("lat");
        longitude = po.getDouble("lng");
        radius = po.getFloat("rad", 30f);
        useGps = po.getBoolean("gps", false);
        useNet = po.getBoolean("net", true);
        loadFields(po);
    }

    @Override
    public PackedObject toPackedObject(int flags) {
        PackedObject po = new PackedObject(getTypeName(), getTypeId());
        po.putDouble("lat", latitude);
        po.putDouble("lng", longitude);
        po.putFloat("rad", radius);
        // Only non-default provider choices are written; GPS off and network on are implied by
        // their absence.
        if (useGps) po.putBoolean("gps", true);
        if (!useNet) po.putBoolean("net", false);
        saveFields(po, flags);
        return po;
    }

    /**
     * Copies by packing with flags 0 and reading back, so the copy holds exactly what the packed
     * form keeps.
     */
    public LocationContext copy() { return new LocationContext(toPackedObject(0)); }
    public ContextItem toSubtype() { return copy(); }

    @Override
    public int compareTo(Object o) {
        // Orders by name ignoring case, with an unnamed context compared as the empty string, so
        // it sorts before named ones; an object of any other type compares equal.
        if (!(o instanceof LocationContext)) return 0;
        String a = hasName() ? getName() : "", b = ((LocationContext) o).hasName() ? ((LocationContext) o).getName() : "";
        return a.compareToIgnoreCase(b);
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public void setPosition(double lat, double lng) { latitude = lat; longitude = lng; }
    public void setLatitude(double lat) { latitude = lat; }
    public void setLongitude(double lng) { longitude = lng; }
    public float getRadius() { return radius; }
    public void setRadius(float r) { radius = r; }

    public boolean usesGps() { return useGps; }
    public boolean usesNet() { return useNet; }
    public void setUseGps(boolean b) { useGps = b; }
    public void setUseNet(boolean b) { useNet = b; }
    public boolean hasProvider() { return useGps || useNet; }

    public boolean hasName() { return hasContextName(); }
    public String getName() { return getContextName(); }

    /** True if the fix lies inside the circle. */
    public boolean contains(Location fix) {
        float[] distance = new float[1];
        // distanceBetween writes the distance in metres into distance[0]; a location exactly on
        // the edge counts as inside, so radius 30 accepts 30.0 m.
        Location.distanceBetween(latitude, longitude, fix.getLatitude(), fix.getLongitude(), distance);
        return distance[0] <= radius;
    }

    public String getSummary(Context c) {
        // The name "Home", centre 51.5,-0.12 and radius 29.6 give "Home 51.500000,-0.120000 30m".
        return (hasName() ? getName() + " " : "") + formatLatLong(latitude, longitude) + " " + Math.round(radius) + "m";
    }

    @Override
    public String getLabel(Context c) { return getSummary(c); }

    // static helpers -----------------------------------------------------------------------------

    public static boolean usesProvider(LocationContext lc, String provider) {
        // Only GPS and network are mapped; any other provider name gives false.
        return LocationManager.GPS_PROVIDER.equals(provider) ? lc.usesGps() :
                LocationManager.NETWORK_PROVIDER.equals(provider) && lc.usesNet();
    }

    public static boolean isProviderEnabled(LocationManager lm, String provider) {
        try {
            // A null manager and any exception from the query both read as disabled.
            return lm != null && lm.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the device's location setting is on. */
    public static boolean isLocationEnabled(Context c) {
        // From Android P the manager answers directly; before that, a LOCATION_MODE of 0, which is
        // off, or a missing setting reads as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            return lm != null && lm.isLocationEnabled();
        }
        return Settings.Secure.getInt(c.getContentResolver(), Settings.Secure.LOCATION_MODE, 0) != 0;
    }

    /** The last fix the provider has, or null when there is none or no permission. */
    public static Location getLastFix(Context c, String provider) {
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        try {
            // A missing location permission throws SecurityException, which is logged and read as
            // no location.
            return lm == null ? null : lm.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            Logger.logWarning("LocationContext", "getLastFix: " + e.getMessage());
            return null;
        }
    }

    private static String formatLatLong(double lat, double lng) {
        // Locale.US keeps a dot as the decimal mark on every device, so parseCoordinates can read
        // the text back.
        return String.format(Locale.US, "%.6f,%.6f", lat, lng);
    }

    public static String formatLatLong(Location loc) { return formatLatLong(loc.getLatitude(), loc.getLongitude()); }
    public static String toCoordString(LatLng p) { return formatLatLong(p.latitude, p.longitude); }
    public static LatLng toLatLng(double lat, double lng) { return new LatLng(lat, lng); }

    /** "lat,lng" to the two numbers; null if the text is not two numbers in range. */
    public static double[] parseCoordinates(String s) {
        if (s == null) return null;
        // Parts are trimmed, so "51.5, -0.12" gives {51.5, -0.12}; "95,10" is out of range and
        // "1,2,3" has three parts, so both give null.
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
            return new double[] { lat, lng };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static LatLng parseLatLng(String s) {
        double[] c = parseCoordinates(s);
        return c == null ? null : toLatLng(c[0], c[1]);
    }

    public static String getTypeName() { return "Loc"; }
    public static int getTypeId() { return 1; }
}
