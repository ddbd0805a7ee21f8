/*
 * Maps item codes to the minimum Android API level each one needs, and answers support questions
 * from that map. Each subclass supplies its own entries through buildMinApis. On first lookup,
 * those entries are merged with every ActionRegistry action that reports a minimum API, and the
 * result is cached for the instance. Shared ActionMinApis and EventMinApis instances are created
 * once through static lazies and reached through companion or the static accessors. Callers ask
 * for the full unsupported list with getUnsupportedApis, or for one code with getApiStatus,
 * hasMinApi and checkAndShowDialog.
 */
package com.fenvolia.taskerm.util;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.rx.RxUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

public abstract class MinApiLevels {

    /**
     * Gives access to the shared instances; each getter unwraps its static lazy, so every call
     * returns the same object.
     */
    public static final class Companion {

        public final ActionMinApis getActionMinApis() {
            Lazy minApisActions = MinApiLevels.getMinApisActionsLazy();
            return (ActionMinApis) minApisActions.getValue();
        }

        public final EventMinApis getEventMinApis() {
            Lazy minApisEvents = MinApiLevels.getMinApisEventsLazy();
            return (EventMinApis) minApisEvents.getValue();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public static final Companion companion = new Companion(null);

    /**
     * Built on first access only; the factory singletons below supply the instances.
     */
    private static final Lazy minApisActionsLazy = LazyKt.lazy((Function0) ActionMinApisFactory.INSTANCE);

    private static final Lazy minApisEventsLazy = LazyKt.lazy((Function0) EventMinApisFactory.INSTANCE);

    public static final Lazy getMinApisActionsLazy() {
        return minApisActionsLazy;
    }

    public static final Lazy getMinApisEventsLazy() {
        return minApisEventsLazy;
    }

    /**
     * Called once per instance from minApisLazy; the returned map is then extended in place with
     * registry entries, so it must be mutable.
     */
    protected abstract HashMap<Integer, Integer> buildMinApis();

    // codes whose minimum API level is not met on this device
    public final List<Integer> getUnsupportedApis() {
        // Keeps entries whose level SdkLevel.isAtLeast rejects; the result follows the HashMap's
        // iteration order, which the LinkedHashMap only preserves.
        Map<Integer, Integer> minApis = (Map) this.getMinApis();
        Map unsupported = (Map) (new LinkedHashMap());
        for (Map.Entry entry : minApis.entrySet()) {
            if (!SdkLevel.isAtLeast(((Number) entry.getValue()).intValue())) {
                unsupported.put(entry.getKey(), entry.getValue());
            }
        }

        // Only the keys are copied out, into a list sized to the filtered count.
        Collection<Integer> codes = (Collection) (new ArrayList(unsupported.size()));
        for (Map.Entry entry : (Set<Map.Entry>) unsupported.entrySet()) {
            codes.add(((Number) entry.getKey()).intValue());
        }

        return (List) codes;
    }

    public final EnabledCount getApiStatus(int code) {
        // A missing code counts as enabled with level 0; a present code reports its level and
        // whether SdkLevel.isAtLeast accepts it, so an entry 731→26 gives count 26.
        Integer it = (Integer) MinApiLevels.this.getMinApis().get(code);
        if (it != null) {
            return new EnabledCount(SdkLevel.isAtLeast(it.intValue()), it);
        } else {
            return new EnabledCount(true, 0);
        }
    }

    /**
     * True for any code with an entry, whether or not the device meets that level.
     */
    public final boolean hasMinApi(int code) {
        return (Integer) MinApiLevels.this.getMinApis().get(code) != null;
    }

    public final boolean checkAndShowDialog(Activity activity, int code) {
        // Returns true whenever the code has a minimum-API entry, even when the level is met; the
        // warning dialog, given the required level, appears only when it is not. Codes without an
        // entry return false and show nothing.
        if (this.hasMinApi(code)) {
            EnabledCount apiStatus = MinApiLevels.this.getApiStatus(code);
            if (!apiStatus.isEnabled()) {
                // The subscription ignores the dialog's result.
                RxUtils.subscribe(DialogFactory.showWarningTextDialog(activity, apiStatus.getCount()), (Context) activity,
                        (Function1) it -> Unit.INSTANCE);
            }
            return true;
        }

        return false;
    }

    public static final ActionMinApis actionMinApis() {
        return companion.getActionMinApis();
    }

    public static final EventMinApis eventMinApis() {
        return companion.getEventMinApis();
    }

    /**
     * The first call runs minApisLazy, which builds and merges the map; later calls return the
     * same cached map.
     */
    private final HashMap<Integer, Integer> getMinApis() {
        Lazy minApis = this.minApisLazy;
        return (HashMap) minApis.getValue();
    }

    // the subclass's own entries plus every action that declares a minimum API level
    private final Lazy minApisLazy = LazyKt.lazy((Function0) (new Function0() {
        @Override
        public Object invoke() {
            // The subclass map is taken first and mutated in place, so registry entries written
            // later replace any subclass entry with the same key.
            HashMap<Integer, Integer> fromCode = MinApiLevels.this.buildMinApis();
            Map actions = (Map) ActionRegistry.getActions();
            Map withMinApi = (Map) (new LinkedHashMap());
            Iterator iterator = actions.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Actions that report no minimum API are skipped.
                if (((ActionBase) entry.getValue()).getMinApi() != null) {
                    withMinApi.put(entry.getKey(), entry.getValue());
                }
            }

            Collection pairs = (Collection) (new ArrayList(withMinApi.size()));
            for (Map.Entry entry : (Set<Map.Entry>) withMinApi.entrySet()) {
                Integer minApi = ((ActionBase) entry.getValue()).getMinApi();
                // Each remaining action becomes a pair of its registry key and its level.
                pairs.add(new Pair(entry.getKey(), minApi != null ? minApi.intValue() : 0));
            }

            // putAll writes the pairs in order, and each pair overwrites any earlier value for the
            // same key.
            MapsKt.putAll((Map) fromCode, (Iterable) pairs);
            return fromCode;
        }
    }));

    /**
     * Function0 singleton handed to the static lazy; each invoke builds a new ActionMinApis, but
     * the lazy calls it only once.
     */
    private static final class ActionMinApisFactory extends Lambda implements Function0 {
        public static final MinApiLevels.ActionMinApisFactory INSTANCE;

        public final ActionMinApis create() {
            return new ActionMinApis();
        }

        @Override
        public Object invoke() {
            return this.create();
        }

        private ActionMinApisFactory() {
            super(0);
        }

        static {
            MinApiLevels.ActionMinApisFactory factory = new MinApiLevels.ActionMinApisFactory();
            INSTANCE = factory;
        }
    }

    /**
     * Same pattern as above, for EventMinApis.
     */
    private static final class EventMinApisFactory extends Lambda implements Function0 {
        public static final MinApiLevels.EventMinApisFactory INSTANCE;

        public final EventMinApis create() {
            return new EventMinApis();
        }

        @Override
        public Object invoke() {
            return this.create();
        }

        private EventMinApisFactory() {
            super(0);
        }

        static {
            MinApiLevels.EventMinApisFactory factory = new MinApiLevels.EventMinApisFactory();
            INSTANCE = factory;
        }
    }
}
