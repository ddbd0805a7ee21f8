/*
 * Defines the app-changed event: its EventSpec, a default config, and the editor and trigger
 * instance built for it, plus the permissions it needs. Each untyped base override (getHelper,
 * createInput, getTrigger, getPermissions) forwards to a typed method, so both entry points return
 * the same kind of object. Every factory call builds a new object.
 */
package com.fenvolia.taskerm.event.app;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventInstance;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.EventSpec;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class AppChangedEvent extends EventBase {
    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        // An edit screen that is not an EventEdit throws ClassCastException at this cast.
        return createEditorFor((EventEdit) hasArgsEdit);
    }

    @Override
    public String[] getPermissions(Context context, Object obj) {
        // obj is cast without a type check, so any object other than an AppChangedConfig or null
        // throws ClassCastException.
        return getRequiredPermissionsFor(context, (AppChangedConfig) obj);
    }

    @Override
    public Object createInput() {
        return createConfig();
    }

    @Override
    public EventInstance getTrigger() {
        return (EventInstance) createInstance();
    }

    /**
     * The config is not read: every config gets the same package-usage-stats permissions, and only
     * context is checked for null.
     */
    public String[] getRequiredPermissionsFor(Context context, AppChangedConfig appChangedConfig) {
        Intrinsics.checkNotNullParameter(context, "context");
        return PermissionRequester.Companion.getPackageUsageStatsPermissions();
    }

    public AppChangedInstance createInstance() {
        return new AppChangedInstance(this);
    }

    public AppChangedConfig createConfig() {
        // Mask 3 applies both defaults: no package name, and AppBasic as the output class.
        return new AppChangedConfig(null, null, 3, null);
    }

    public AppChangedEdit createEditorFor(EventEdit eventEdit) {
        Intrinsics.checkNotNullParameter(eventEdit, "hasArgsEdit");
        return new AppChangedEdit(eventEdit, this);
    }

    public AppChangedEvent() {
        super(new EventSpec(2078, R.string.en_app_changed, 120, "app_changed", null, null, false, false, 5, R.string.pl_output_variables, "", 1, 1, R.string.pl_package, "apppakc", 0));
    }

    @Override
    public Integer getVersionCode() {
        return 5187;
    }
}
