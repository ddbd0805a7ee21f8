package net.ixletro.android.taskerm;

import android.app.Activity;
import android.os.Bundle;

/**
 * What Android starts when the device goes into a car dock (category CAR_DOCK): the app takes the
 * dock's place, hands the docking intent to the monitor (for the Dock state) and closes. The app
 * picker leaves it out.
 */
public class DockActivityCar extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("Dock", getClass().getSimpleName() + ": " + getIntent());
        MonitorService.handleIntent(this, getIntent(), -1);
        finish();
    }
}
