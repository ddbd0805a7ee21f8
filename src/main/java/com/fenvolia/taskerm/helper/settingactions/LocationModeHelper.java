/*
 * Describes the location mode action. Its FlaggedMessage spec is fixed at construction, and each
 * run gets a LocationModeRunner bound to this helper. The target setting comes from LocationMaps
 * rather than from a fixed table and key.
 */
package com.fenvolia.taskerm.helper.settingactions;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.location.LocationMaps;
import com.fenvolia.taskerm.securesettings.SettingValue;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.R;

public final class LocationModeHelper extends BaseSettingHelper {
    @Override
    public LocationModeRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return new LocationModeRunner(service, action, this);
    }

    public LocationModeHelper() {
        super(new FlaggedMessage(905, R.string.an_location_mode, 60, 4, "location_mode", 0, R.string.pl_mode, "", 0, 1));
    }

    @Override
    public SettingValue getSecureSetting(Context context, String value) {
        // The context argument is not used; only the value string is paired with the setting.
        return new SettingValue(LocationMaps.getLocationModeSetting(), value);
    }
}
