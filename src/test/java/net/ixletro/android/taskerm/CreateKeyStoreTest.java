/*
 * Robolectric tests of the CreateKeyStore form. submit() builds the activity, walks its view tree
 * for the text fields and the OK button, fills the fields in order and clicks OK. Each test then
 * checks what the form started or wrote. setUp grants storage permissions and mounts external
 * storage before any form is built, since the first test reads a backup copy of the keystore from
 * external storage. The last test calls KeystoreUtil.makeKeystoresReadable on its own, with no
 * form.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fenvolia.taskerm.util.PermissionRequester;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

/** The form that has App Factory make the user keystore, which app export then signs with. */
@RunWith(RobolectricTestRunner.class)
public class CreateKeyStoreTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before each test, together with the mounted state below, so that the external
        // copy checked in the first test can be written.
        shadowOf(app).grantPermissions(PermissionRequester.getStoragePermissions());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Depth-first and pre-order: each view is added before its children, so the fields come out in
     * layout order, and submit() matches values to fields by that order.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Fills the fields in their order (password, name, unit, organisation, city, state, country) and presses OK. */
    private CreateKeyStore submit(String... values) {
        // setup() takes the activity through create, start and resume, so its layout is attached
        // to the window before the decor view is searched.
        CreateKeyStore form = Robolectric.buildActivity(CreateKeyStore.class).setup().get();
        List<View> views = new ArrayList<>();
        collect(form.getWindow().getDecorView(), views);
        List<EditText> fields = new ArrayList<>();
        Button ok = null;
        // The button is matched by its text, ignoring case; if none matches, ok stays null and the
        // click below fails the test with a NullPointerException.
        for (View v : views) {
            if (v instanceof EditText) fields.add((EditText) v);
            else if (v instanceof Button && "OK".equalsIgnoreCase(((Button) v).getText().toString())) ok = (Button) v;
        }
        // Only as many fields as there are values get text, so two values fill just the first two
        // fields and leave the others as the layout gives them.
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        ok.performClick();
        return form;
    }

    @Test
    public void appFactoryMakesTheKeystoreWhichIsKeptAndBackedUp() throws Exception {
        // A package under the factory's name is installed, so the package manager can find it; the
        // second test leaves it out.
        PackageInfo factory = new PackageInfo();
        factory.packageName = "net.ixletro.android.appfactory";
        shadowOf(app.getPackageManager()).installPackage(factory);

        CreateKeyStore form = submit("secret99", "Ann Lee", "Dev", "Acme", "Leeds", "Yorks", "gb");
        ShadowActivity.IntentForResult sent = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull("App Factory asked", sent);
        assertEquals("net.ixletro.android.appfactory.Factory", sent.intent.getComponent().getClassName());
        // String.valueOf turns a missing extra into "null", so the check below fails with the list
        // in its message instead of throwing. The country entered as "gb" is expected as "GB".
        String commands = String.valueOf(sent.intent.getStringArrayListExtra("commands"));
        assertTrue(commands, commands.contains("secret99") && commands.contains("Ann Lee") && commands.contains("GB"));

        byte[] made = { 1, 2, 3, 4 };
        // receiveResult hands the reply to the form as if the factory had answered. The bytes
        // under "result" must then appear unchanged in the user keystore file and in keystore.user
        // under the factory folder on external storage.
        shadowOf(form).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("result", made));
        assertArrayEquals(made, Files.readAllBytes(KeystoreUtil.getUserKeystoreFile(app).toPath()));
        assertArrayEquals(made, Files.readAllBytes(new File(AppUtil.getExternalFile("factory", false), "keystore.user").toPath()));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void aShortPasswordOrMissingFactoryAsksNothingOfIt() {
        // This submit differs from the next one only in its password, three characters against
        // eight, and that alone means no request is started for a result.
        CreateKeyStore shortPassword = submit("abc", "Ann Lee");
        assertNull(shadowOf(shortPassword).getNextStartedActivityForResult());

        // no App Factory: its store listing opens instead
        CreateKeyStore noFactory = submit("secret99", "Ann Lee");
        // A plain start, not one for a result: without the factory installed, the form opens a
        // view whose data names the factory's package, and no keystore file is made.
        Intent next = shadowOf(noFactory).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(String.valueOf(next.getData()), String.valueOf(next.getData()).contains("net.ixletro.android.appfactory"));
        assertTrue(!KeystoreUtil.getUserKeystoreFile(app).exists());
    }

    @Test
    public void makingTheKeystoresReadableKeepsThemFromOtherApps() throws Exception {
        File ks = KeystoreUtil.getUserKeystoreFile(app);
        Files.write(ks.toPath(), new byte[] { 1, 2 });
        // The file starts as owner-only, so the checks below show that makeKeystoresReadable keeps
        // owner read and does not add read for others.
        Files.setPosixFilePermissions(ks.toPath(), PosixFilePermissions.fromString("rw-------"));
        KeystoreUtil.makeKeystoresReadable(app);
        assertTrue(Files.getPosixFilePermissions(ks.toPath()).contains(PosixFilePermission.OWNER_READ));
        assertTrue(!Files.getPosixFilePermissions(ks.toPath()).contains(PosixFilePermission.OTHERS_READ));
    }
}
