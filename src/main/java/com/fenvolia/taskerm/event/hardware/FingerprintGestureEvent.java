/*
 * Defines the fingerprint gesture event. The generic Event overrides cast their arguments and
 * forward to typed methods that build the default FingerprintGestureConfig, the
 * FingerprintGestureEventEdit editor and the FingerprintGestureEventState trigger. A gesture is
 * accepted by matchesOccurred, which reads the first direction set in the occurred config and
 * returns the configured flag for that direction. One FingerprintGestureMonitor is created lazily
 * on the first getMonitor call and reused afterwards for this event object. The event declares API
 * 26 as its minimum, asks for accessibility permissions whatever the config, and reports that it
 * needs the accessibility service.
 */
package com.fenvolia.taskerm.event.hardware;

import android.content.Context;

import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.EventInstance;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.monitor.MonitorBase;
import com.fenvolia.taskerm.util.PermissionRequester;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.EventSpec;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.R;

public final class FingerprintGestureEvent extends Event {
    /**
     * Holds the Lazy built in the constructor, which creates the FingerprintGestureMonitor on
     * first access.
     */
    private final Lazy monitorLazy$delegate;

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // The cast throws ClassCastException if the edit passed in is not an EventEdit.
        return (ActionArgsHelper) createEventEdit((EventEdit) edit);
    }

    @Override
    public boolean matches(MonitorService service, Object configured, Object occurred) {
        // Both values must be FingerprintGestureConfig instances, or the casts throw
        // ClassCastException.
        return matchesOccurred(service, (FingerprintGestureConfig) configured, (FingerprintGestureConfig) occurred);
    }

    @Override
    public MonitorBase getMonitor() {
        return (MonitorBase) getMonitor2();
    }

    @Override
    public String[] getPermissions(Context context, Object input) {
        return getPermissions(context, (FingerprintGestureConfig) input);
    }

    @Override
    public Object createInput() {
        return createDefaultConfig();
    }

    @Override
    public EventInstance getTrigger() {
        return (EventInstance) createEventState();
    }

    public FingerprintGestureEventState createEventState() {
        return new FingerprintGestureEventState(this);
    }

    public FingerprintGestureConfig createDefaultConfig() {
        // Mask 31 applies every default: null directions and OutputFingerprintGesture.class as the
        // output class, the same result as new FingerprintGestureConfig().
        return new FingerprintGestureConfig(null, null, null, null, null, 31, null);
    }

    public FingerprintGestureEventEdit createEventEdit(EventEdit hasArgsEdit) {
        Intrinsics.checkParameterIsNotNull(hasArgsEdit, "hasArgsEdit");
        return new FingerprintGestureEventEdit(hasArgsEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return 5218;
    }

    public String[] getPermissions(Context context, FingerprintGestureConfig config) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The config is not read, so every config gets the same accessibility permission set.
        return PermissionRequester.Companion.getAccessibilityPermissions();
    }

    @Override
    public Integer getMinApi() {
        return 26;
    }

    protected boolean matchesOccurred(MonitorService context, FingerprintGestureConfig configured, FingerprintGestureConfig occurred) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(configured, "configured");
        Intrinsics.checkParameterIsNotNull(occurred, "occurred");
        Boolean configuredLeft = configured.getLeft();
        // Unset configured directions are read as false, so a filter with no direction ticked
        // matches no gesture at all.
        boolean left = configuredLeft != null ? configuredLeft.booleanValue() : false;
        Boolean configuredRight = configured.getRight();
        boolean right = configuredRight != null ? configuredRight.booleanValue() : false;
        Boolean configuredUp = configured.getUp();
        boolean up = configuredUp != null ? configuredUp.booleanValue() : false;
        Boolean configuredDown = configured.getDown();
        boolean down = configuredDown != null ? configuredDown.booleanValue() : false;
        // the first direction set in the occurred gesture decides the match
        if (Intrinsics.areEqual(occurred.getLeft(), Boolean.valueOf(true))) {
            return left;
        }
        // Example: configured left=true with right=null, and an occurred gesture with right=true,
        // skips the left branch and returns false here.
        if (Intrinsics.areEqual(occurred.getRight(), Boolean.valueOf(true))) {
            return right;
        }
        if (Intrinsics.areEqual(occurred.getUp(), Boolean.valueOf(true))) {
            return up;
        }
        if (Intrinsics.areEqual(occurred.getDown(), Boolean.valueOf(true))) {
            return down;
        }
        // Reached when no occurred direction equals TRUE, including when all four are null or
        // false.
        return false;
    }

    /**
     * The gesture's directions are matched by matchesOccurred, not by EventContext's own argument
     * checks, which pass boolean arguments over.
     */
    @Override
    public boolean isOneShot() {
        return true;
    }

    public boolean needsAccessibilityService() {
        // Returns true, in line with the accessibility permissions that getPermissions asks for.
        return true;
    }

    public final FingerprintGestureMonitor getMonitor2() {
        Lazy lazy = this.monitorLazy$delegate;
        KProperty property = $$delegatedProperties[0];
        // Lazy.getValue creates the monitor on the first call and returns that same instance on
        // later calls.
        return (FingerprintGestureMonitor) lazy.getValue();
    }

    public FingerprintGestureEvent() {
        // The spec's argument labels run output variables, left, right, up, down, the same order
        // as the getIndex values 0 to 4 in FingerprintGestureConfig.
        super(new EventSpec(2087, R.string.en_fingerprint_gesture, 40, "fingerprint_gesture", null, null, false, false, 5, R.string.pl_output_variables, "", 1, 3, R.string.pl_left, "", 0, 3, R.string.pl_right, "", 0, 3, R.string.word_up, "", 0, 3, R.string.word_down, "", 0));
        final class MonitorProvider extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return createMonitor();
            }

            public final FingerprintGestureMonitor createMonitor() {
                return new FingerprintGestureMonitor(FingerprintGestureEvent.this);
            }

            MonitorProvider() {
                super(0);
            }
        }
        // LazyKt.lazy without a mode is synchronized, so concurrent first calls still build a
        // single monitor.
        this.monitorLazy$delegate = LazyKt.lazy((Function0) new MonitorProvider());
    }

    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FingerprintGestureEvent.class), "monitor", "getMonitor()Lcom/fenvolia/taskerm/event/hardware/EventMonitorFingerprintGesture;"))};
}
