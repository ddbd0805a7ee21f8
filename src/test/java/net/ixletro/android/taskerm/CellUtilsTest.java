/*
 * Opens the state editor for a StateContext with code 7, presses the grab toggle, and feeds the
 * shadow TelephonyManager two rounds of cell info. It then reads the text of the editor's first
 * argument field. Location and phone permissions and the newCellApi preference are set before the
 * activity is built.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The Cell Near editor's scan lists each cell the phone sees by its id, once, with its signal strength. */
@RunWith(RobolectricTestRunner.class)
public class CellUtilsTest {

    @Test
    public void scanningListsEachSeenCellOnceAndSkipsCellsWithoutAnId() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE);
        AppUtil.getPrefs(app).edit().putBoolean("newCellApi", true).commit();
        // The editor reads its context from the "scntxt" extra, here a fresh StateContext packed
        // with flag 0.
        Intent start = new Intent(app, StateEdit.class).putExtra("scntxt", new StateContext(7).toPackedObject(0).getBundle());
        StateEdit editor = Robolectric.buildActivity(StateEdit.class, start).setup().get();
        ToggleButton grab = editor.findViewById(R.id.button_grab);
        grab.performClick();
        ShadowLooper.idleMainLooper();

        CellInfo gsm = CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(4021).setLac(77).build()).build();
        CellInfo lte = CellInfoLteBuilder.newBuilder()
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(99001).setTac(512).build()).build();
        // Integer.MAX_VALUE is the platform's value for an unavailable cell id, so this cell must
        // be left out of the list.
        CellInfo unknown = CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(Integer.MAX_VALUE).setLac(77).build()).build();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setAllCellInfo(Arrays.asList(gsm, lte, unknown));
        ShadowLooper.idleMainLooper();
        // The second round holds only the GSM cell, yet the expected text keeps the LTE cell and
        // lists GSM once: seen cells accumulate across rounds without repeats.
        shadowOf(tm).setAllCellInfo(Arrays.asList(gsm));
        ShadowLooper.idleMainLooper();

        TextView cells = (TextView) editor.argEdit[0];
        // Each line is type, id, area code and strength: 4021.77 is the GSM cid and lac, 99001.512
        // the LTE ci and tac, and 0 the strength, which the builders never set.
        assertEquals("GSM:4021.77 / 0\nLTE:99001.512 / 0", cells.getText().toString());
    }
}
