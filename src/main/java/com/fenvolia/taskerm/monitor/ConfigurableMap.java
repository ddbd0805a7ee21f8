/*
 * Registry of configurables keyed by their type code, filled from the constructor's arguments.
 * Lookups, spec lists and icon resolution all go through the map, and getAllConfigurables returns
 * a list of its values taken on first use.
 */
package com.fenvolia.taskerm.monitor;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.HelpArgTable;

abstract public class ConfigurableMap<TConfigurable extends Configurable<?, ?, ?, THasArguments, TSpec>, THasArguments extends ElementHost, TSpec extends HelpArgTable> extends HashMap<Integer, TConfigurable> {
    public ConfigurableMap(TConfigurable... actions) {
        for (TConfigurable action:actions) {
            addConfigurable(action);
        }
    }

    public final TConfigurable addConfigurable(TConfigurable configurable) {
        // Returns the configurable previously stored under the same type code, or null; the new
        // one replaces it.
        return put(configurable.getTypeCode(), configurable);
    }

    public final boolean hasConfigurable(int taskerTypeCode) {
        return getConfigurableById(taskerTypeCode) != null;
    }

    public final TConfigurable getConfigurableById(int typeCode) {
         return get(typeCode);
    }

    public final List<TSpec> getSpecs() {
        return CollectionsKt.map(getAllConfigurables(), configurable -> configurable.getSpec());
    }

    public final int resolveResId(int typeCode, Resources res, int defaultResId, THasArguments hasArguments) {
        TConfigurable configurable = getConfigurableById(typeCode);
        if (configurable!=null) {
            // defaultResId is only handed to the configurable; when it returns null, or no
            // configurable has this code, the result is -1.
            Integer icon = configurable.getIconResId(res, defaultResId, hasArguments);
            if (icon!=null) return icon;
        }
        return -1;
    }

    /**
     * Snapshot taken on the first getAllConfigurables call; configurables added afterwards do not
     * show up in it or in getSpecs.
     */
    private final Lazy allConfigurables = LazyKt.lazy(() -> {
        return CollectionsKt.toList(values());
    });

    public final List<TConfigurable> getAllConfigurables() {
        return (List<TConfigurable>) allConfigurables.getValue();
    }
}
