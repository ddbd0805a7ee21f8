/*
 * Holds the build settings of a stand-alone app and converts them to and from a PackedObject of
 * type "Kid", version 1. The static unpack and pack helpers read and write it under the key "kid"
 * of its owner. A null map is written as nothing, and a missing key reads back as null. Meta-data
 * is kept as two parallel string lists, keys under "mdk" and values under "mdv", rebuilt into an
 * ordered map on read.
 */
package net.ixletro.android.taskerm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The settings of the stand-alone app that can be made from a task or project: package name,
 * version, SDK levels, maps key, debug build, extra permissions and manifest meta-data. Packed into its
 * owner under "kid" as type "Kid".
 */
public class VariableMap implements Describable {
    private String packageName;
    private String versionName = "1.0";
    private int versionNumber = 1;
    private int minSdk = 21;
    private int targetSdk = 34;
    private String mapKey = null;
    private boolean debug = false;
    private final List<String> extraPermissions = new ArrayList<>();
    private final Map<String, String> metaData = new LinkedHashMap<>();

    public VariableMap(String packageName) {
        this.packageName = packageName;
    }

    public VariableMap(PackedObject po) {
        packageName = po.getString("pkg");
        // Absent keys keep the field defaults: version name "1.0", number 1, min SDK 21, target
        // SDK 34.
        versionName = po.getString("vnme", versionName);
        versionNumber = po.getInt("vnum", versionNumber);
        minSdk = po.getInt("mina", minSdk);
        targetSdk = po.getInt("tgta", targetSdk);
        mapKey = po.getString("mkey");
        debug = po.getBoolean("dbg", false);
        extraPermissions.addAll(po.getStringArrayList("perm"));
        List<String> keys = po.getStringArrayList("mdk");
        List<String> values = po.getStringArrayList("mdv");
        // Keys and values pair up by index, and extra entries in the longer list are dropped.
        // Three keys with two values give two entries.
        for (int i = 0; i < keys.size() && i < values.size(); i++) metaData.put(keys.get(i), values.get(i));
    }

    /** The map packed in po, or null when it has none. */
    public static VariableMap unpack(PackedObject po) {
        PackedObject kid = po.getPackedObject("kid");
        return kid == null ? null : new VariableMap(kid);
    }

    /** Packs map into po; a null map writes nothing. */
    public static void pack(PackedObject po, VariableMap map, int flags) {
        // Nothing is written for a null map, so unpack on the same owner returns null.
        if (map != null) po.putObject("kid", map.toPackedObject(flags));
    }

    @Override
    public PackedObject toPackedObject(int flags) {
        PackedObject po = new PackedObject("Kid", 1);
        if (packageName != null) po.putString("pkg", packageName);
        // The version fields and SDK levels are always written, even at their defaults.
        po.putString("vnme", versionName);
        po.putInt("vnum", versionNumber);
        po.putInt("mina", minSdk);
        po.putInt("tgta", targetSdk);
        if (mapKey != null) po.putString("mkey", mapKey);
        if (debug) po.putBoolean("dbg", true);
        // Each list is written as a new copy.
        po.putStringArrayList("perm", new ArrayList<>(extraPermissions));
        // LinkedHashMap keeps insertion order, so keySet and values come out in matching order and
        // the constructor can pair them back by index.
        po.putStringArrayList("mdk", new ArrayList<>(metaData.keySet()));
        po.putStringArrayList("mdv", new ArrayList<>(metaData.values()));
        return po;
    }

    public String getPackageName() { return packageName; }
    public void setPackageName(String p) { packageName = p; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String v) { versionName = v; }
    public int getVersionNumber() { return versionNumber; }
    public void setVersionNumber(int v) { versionNumber = v; }
    public int getMinSdk() { return minSdk; }
    public void setMinSdk(int v) { minSdk = v; }
    public int getTargetSdk() { return targetSdk; }
    public void setTargetSdk(int v) { targetSdk = v; }
    public String getMapKey() { return mapKey; }
    public void setMapKey(String k) { mapKey = k; }
    /** A debug build of the app is made debuggable and not signed for release. */
    public boolean isDebug() { return debug; }
    public void setDebug(boolean d) { debug = d; }

    public boolean hasExtraPermissions() { return !extraPermissions.isEmpty(); }
    /**
     * Returns the live list, so changes made through it change this map.
     */
    public List<String> getExtraPermissions() { return extraPermissions; }
    /**
     * A permission already present is not added again.
     */
    public void addExtraPermission(String p) { if (!extraPermissions.contains(p)) extraPermissions.add(p); }

    public boolean hasMetaData() { return !metaData.isEmpty(); }
    public Set<String> getMetaDataKeys() { return metaData.keySet(); }
    public String getMetaData(String key) { return metaData.get(key); }
    /**
     * Putting an existing key replaces its value but keeps its place in the order.
     */
    public void putMetaData(String key, String value) { metaData.put(key, value); }
}
