/*
 * Installs packages through Robolectric's package manager, or leaves them out, and checks three
 * behaviours. First, ActionInfoUtil offers an action only while its package is installed in a high
 * enough version. Second, TaskerDataStore.setup drops an action's app entries whose packages are
 * not installed. Third, AppSelectState's privacy icon toggles between two levels, and the chosen
 * level survives a profile's round trip through packed XML.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What is installed decides what a task's app arguments keep; a context's privacy icon switches its level. */
@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Only packageName and versionCode are filled, which is all that the availability checks here
     * vary.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void actionsForAnotherAppAreOfferedOnlyWhileItIsInstalledInAVersionThatServes() {
        install("com.teslacoilsw.flashlight", 1);
        install("com.mobitobi.android.gentlealarm", 74);
        // Availability is read after init, so the test calls init again after each change to the
        // installed versions.
        ActionInfoUtil.init(app, true);
        assertTrue(ActionInfoUtil.isAvailable(444));
        assertFalse(ActionInfoUtil.isAvailable(911));
        assertFalse(ActionInfoUtil.isAvailable(371));

        // Reinstalling at version 75 makes 911 available where 74 did not, so its lowest serving
        // version is 75.
        install("com.mobitobi.android.gentlealarm", 75);
        ActionInfoUtil.init(app, true);
        assertTrue(ActionInfoUtil.isAvailable(911));
    }

    @Test
    public void settingUpTheDataDropsAppsThatAreNoLongerInstalled() {
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        shadowOf(app.getPackageManager()).installPackage(mail);
        Task task = TaskerDataStore.createTask();
        Action launch = new Action(20);
        // Of the two entries only com.example.mail is installed, so setup should keep exactly one
        // entry, now at index 0.
        launch.getAppArg(0).add("com.example.gone", "com.example.gone.Main", "Gone");
        launch.getAppArg(0).add("com.example.mail", "com.example.mail.Inbox", "Mail");
        task.addAction(launch);
        TaskerDataStore data = TaskerDataStore.create(app);
        data.addTask(task);

        // The kept list is read from the same Task object that was added, after setup has run.
        data.setup(app, "test", 0, true);
        AppArg kept = task.getAction(0).getAppArg(0);
        assertEquals(1, kept.size());
        assertEquals("com.example.mail", kept.getPackageName(0));
    }

    @Test
    public void tappingThePrivacyIconSwitchesTheLevelWhichTheProfileKeeps() {
        AppSelectState apps = new AppSelectState();
        apps.addApp("com.example.mail", "com.example.mail.Inbox", "Mail");
        ImageView icon = new ImageView(app);
        apps.showIconUI(app, icon);
        // A fresh selection starts Public and shows the not-secure drawable.
        assertEquals(PackageChecks.PrivacyLevel.Public, apps.getPrivacy());
        assertEquals(R.drawable.hd_ab_device_access_not_secure, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        assertEquals(PackageChecks.PrivacyLevel.Private, apps.getPrivacy());
        assertEquals(R.drawable.hd_ab_device_access_secure, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TaskerProfile profile = new TaskerProfile(4);
        profile.addContext(apps);
        // Packs the profile to XML and builds a new profile from it, so the level has to survive
        // serialisation.
        ContextItem reloaded = new TaskerProfile(new PackedObject(profile.toPackedObject(0).toXmlString(0))).getContext(0);
        assertEquals(PackageChecks.PrivacyLevel.Private, reloaded.getPrivacy());

        // A second tap switches back, so the icon toggles between the two levels.
        icon.performClick();
        assertEquals(PackageChecks.PrivacyLevel.Public, apps.getPrivacy());
    }
}
