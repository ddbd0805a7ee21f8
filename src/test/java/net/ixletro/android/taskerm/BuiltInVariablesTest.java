package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Built-in variables whose values come from this part's look-ups, as any action's text expands them. */
@RunWith(RobolectricTestRunner.class)
public class BuiltInVariablesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private String expand(String text) {
        return TaskerVariables.expandVars(app, text, false, new Bundle());
    }

    @Test
    public void blueTellsWhetherTheBluetoothAdapterIsOn() {
        BluetoothManager bm = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bm.getAdapter()).setEnabled(true);
        assertEquals("on", expand("%BLUE"));
        shadowOf(bm.getAdapter()).setEnabled(false);
        assertEquals("off", expand("%BLUE"));
    }

    @Test
    public void lappIsTheLabelOfTheAppInFrontBeforeTheCurrentOne() {
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        mail.applicationInfo.name = "Mail";
        mail.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(app.getPackageManager()).installPackage(mail);

        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        shadowOf(usm).addEvent("com.example.mail", now - 60000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usm).addEvent("com.example.maps", now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertEquals("Mail", expand("%LAPP"));
    }
}
