/*
 * Runs SecureSettings' read and write against Robolectric's settings store on the global
 * stay_on_while_plugged_in setting. It covers plain writes, the toggle value, and a setting whose
 * version bounds exclude the test device. Each call returns a single that the tests block on.
 */
package com.fenvolia.taskerm.securesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading, writing and toggling a system table's setting, as the actions that change settings do it. */
@RunWith(RobolectricTestRunner.class)
public class SecureSettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SecureSetting stayOn = new SecureSetting(SettingsTable.Global, "stay_on_while_plugged_in");

    @Test
    public void aWrittenValueIsReadBackAndTheToggleFlipsIt() {
        assertTrue(SecureSettings.writeSetting(app, new SettingValue(stayOn, "1")).blockingGet());
        assertEquals("1", SecureSettings.readSetting(app, stayOn).blockingGet());
        // Writing toggleKey instead of a value flips the stored 1 to 0.
        assertTrue(SecureSettings.writeSetting(app, new SettingValue(stayOn, SecureSettings.toggleKey)).blockingGet());
        assertEquals("0", SecureSettings.readSetting(app, stayOn).blockingGet());
    }

    @Test
    public void onlyZeroOrOneCanBeToggled() {
        SecureSettings.writeSetting(app, new SettingValue(stayOn, "3")).blockingGet();
        // 3 is neither 0 nor 1, so the toggle throws and the value stays 3.
        assertThrows(SecureSettingException.class, () -> SecureSettings.writeSetting(app, new SettingValue(stayOn, SecureSettings.toggleKey)).blockingGet());
        assertEquals("3", SecureSettings.readSetting(app, stayOn).blockingGet());
    }

    @Test
    public void aSettingOutsideItsAndroidVersionsIsRefused() {
        SecureSetting future = new SecureSetting(SettingsTable.Secure, "ui_night_mode", false, 99, Integer.MAX_VALUE);
        // There is no blockingGet here: the exception comes from readSetting itself, before any
        // single is returned.
        assertThrows(SecureSettingInvalidException.class, () -> SecureSettings.readSetting(app, future));
    }
}
