/*
 * Runs the turn-off-display action through the accessibility service, and shouldSkip skips it when
 * MyAccessibilityService is not connected. execute succeeds at once if the screen is already off.
 * Otherwise, depending on the lock argument, it either turns the screen off with
 * ScreenOffController or locks it with an accessibility global action, and it turns each failure
 * into an error message. The constructor sets up an AccessibilityTogglerTasker that is created on
 * first read and bound to the same service.
 */
package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.util.SdkLevel;
import android.os.Bundle;

import com.fenvolia.taskerm.accessibility.AccessibilityGlobalAction;
import com.fenvolia.taskerm.accessibility.AccessibilityTogglerTasker;
import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.display.ScreenOffController;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.ScreenState;

import java.util.concurrent.TimeoutException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.MyAccessibilityService;

public final class TurnOffDisplayExecute extends ActionRunner<DimLockArgs> {
    private final Lazy<AccessibilityTogglerTasker> serviceToggler$delegate;
    /**
     * Kotlin property metadata for the lazily delegated serviceToggler.
     */
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TurnOffDisplayExecute.class), "serviceToggler", "getServiceToggler()Lcom/fenvolia/taskerm/accessibility/AccessibilityTogglerTasker;"))};

    public boolean shouldSkip() {
        return !MyAccessibilityService.isConnected(getService());
    }

    @Override
    public Result execute(DimLockArgs dimLockArgs) {
        // A screen that is already off counts as success, and neither the lock nor the dim choice
        // is looked at.
        if (!new ScreenState(getService()).isScreenOn()) {
            return (Result) Results.success(null);
        }
        Boolean lock = dimLockArgs.getLock();
        // Only an explicit "don't lock" turns the screen off; otherwise the screen is locked
        if (lock != null && !Intrinsics.areEqual(lock, (Object) true)) {
            GenericResult result;
            try {
                ScreenOffController screenOffController = new ScreenOffController(getService());
                Boolean dim = dimLockArgs.getDim();
                // An unset dim choice counts as false. blockingGet waits until the screen-off
                // attempt completes or fails.
                screenOffController.keepScreenOn(dim != null ? dim.booleanValue() : false).blockingGet();
                result = Results.success(null);
            } catch (Exception e) {
                // Only a timeout becomes a user-facing error. Any other exception leaves execute
                // unchanged.
                if (!(e instanceof TimeoutException)) {
                    throw e;
                }
                result = Results.errorMessage("Couldn't turn off screen because you kept touching the display");
            }
            return (Result) result;
        }
        // On legacy SDK levels locking is refused before the accessibility service is asked.
        if (SdkLevel.isLegacyVersion()) {
            return (Result) Results.errorMessage("Can't lock screen on Android versions lower than 9");
        }
        // Global action 8 is requested through the accessibility service. A false answer becomes
        // the error below rather than an exception.
        Boolean performed = (Boolean) AccessibilityGlobalAction.performGlobalAction(getService(), 8).blockingGet();
        if (performed.booleanValue()) {
            return (Result) Results.success(null);
        }
        return (Result) Results.errorMessage("Couldn't lock screen with accessibility service");
    }

    public TurnOffDisplayExecute(ExecuteService executeService, Action action, Bundle bundle, ActionBase<DimLockArgs, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
        this.serviceToggler$delegate = LazyKt.lazy(() -> new AccessibilityTogglerTasker(executeService));
    }
}
