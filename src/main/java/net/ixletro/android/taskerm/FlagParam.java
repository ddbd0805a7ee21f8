/*
 * Holds the settings bundle that a plugin's edit screen returned, together with the plugin's
 * flags, and converts it both ways. The PackedObject constructor reads a stored copy, and
 * toPackedObject writes one back under "val" and "flags". getDescription shows only the plugin's
 * own blurb. toBundle makes the copy that is handed to the plugin when it runs, with variables in
 * its string values filled in.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;

/**
 * A plugin argument (arg type 5): the bundle of settings a plugin's edit screen returned, with the
 * plugin's flags. Packs as type "Bundle" with the bundle under "val" and the flags under "flags".
 */
public class FlagParam extends ElementParam implements Describable {
    /** The key under which plugin edit screens return their one-line description. */
    public static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";

    /**
     * Stays null until a bundle is set or read. Every reader checks for null, so an argument with
     * no settings packs without a "val" entry.
     */
    private Bundle bundle = null;
    private int flags = 0;

    public FlagParam() {
    }

    /**
     * A null po, or one without "val", leaves the bundle null and the flags 0. The stored bundle
     * is copied before clearReservedKeys runs, so removing the packing keys changes only the copy
     * and not the bundle that po holds.
     */
    public FlagParam(PackedObject po) {
        if (po != null) {
            Bundle stored = po.getNestedBundle("val");
            if (stored != null) {
                bundle = new Bundle(stored);
                PackedObject.clearReservedKeys(bundle);
            }
            flags = po.getInt("flags", 0);
        }
    }

    public void setBundle(Bundle b) { bundle = b; }
    public Bundle getBundle() { return bundle; }
    /**
     * Also false when the bundle was set to an empty one, not only when it is null.
     */
    public boolean hasConfigData() { return bundle != null && !bundle.isEmpty(); }

    public void setFlags(int f) { flags = f; }
    public int getFlags() { return flags; }
    public boolean hasFlags() { return flags != 0; }
    /** The flags decide how the argument's label is styled. */
    public int getIconInfo() { return flags; }

    /** The plugin's own blurb when there is one; its bundle keys aren't shown to the user. */
    public String getDescription(boolean isExtra) {
        // With no bundle, or a bundle without the blurb key, the description is empty rather than
        // null.
        if (bundle == null) return "";
        String blurb = bundle.getString(EXTRA_BLURB);
        return blurb != null ? blurb : "";
    }

    /**
     * A copy of the bundle for handing to the plugin. With a context, string values have their
     * variables replaced from vars and the store; source names the caller in logs.
     */
    public Bundle toBundle(Context context, Bundle vars, String source) {
        // Always a fresh bundle and never the stored one, so replacing values here leaves the
        // argument as it was configured. A null bundle still gives an empty, non-null bundle.
        Bundle out = bundle == null ? new Bundle() : new Bundle(bundle);
        if (context != null) {
            // Only top-level String values are expanded; nested bundles and values of other types
            // pass through unchanged. A null context skips expansion and returns a plain copy.
            for (String key : out.keySet()) {
                Object value = out.get(key);
                if (value instanceof String)
                    out.putString(key, TaskerVariables.getValueWithBundle(context, (String) value, vars));
            }
        }
        return out;
    }

    @Override
    public PackedObject toPackedObject(int f) {
        PackedObject po = new PackedObject(getTypeName(), getVersion());
        // The bundle is copied before it is packed, so later changes to this argument's bundle
        // don't reach the packed object.
        if (bundle != null) po.putBundle("val", new Bundle(bundle));
        // A flags value of 0 isn't written. The constructor reads a missing "flags" back as 0, so
        // the round trip gives the same value.
        if (flags != 0) po.putInt("flags", flags);
        return po;
    }

    public static String getTypeName() { return "Bundle"; }
    public static int getVersion() { return 1; }
}
