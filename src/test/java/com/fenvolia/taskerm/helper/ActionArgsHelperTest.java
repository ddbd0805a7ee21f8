/*
 * Tests drive the real ActionEdit screen under Robolectric. Each one builds an Action with its
 * arguments set, packs it into the "aci" extra, starts the screen and idles the main looper so
 * that work posted during start-up has run. It then changes a spinner, checkbox or picker, idles
 * again, and checks which rows are visible, the output variables the helper lists through
 * getArgumentStrings, or the result the screen finishes with.
 */
package com.fenvolia.taskerm.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.fenvolia.taskerm.dialog.DialogFactoryTest.find;
import static com.fenvolia.taskerm.dialog.DialogFactoryTest.nextDialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Collections;
import java.util.List;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ActionInfoUtil;
import net.ixletro.android.taskerm.AppArg;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The action edit screen through its definition's edit helper (ActionArgsHelper): the helper reads
 * the screen's arguments into the definition's input, hides the rows that input makes irrelevant,
 * and fills an argument from its picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionArgsHelperTest {

    // Bluetooth Info: 0 output variables, 1 type (Device, Bonded, Scan), 2 device, 3 timeout
    private static final int BLUETOOTH_INFO = 358;

    /**
     * Every argument is given a value so the screen has something to show. Argument 0 is created
     * as an empty bundle through getBundleArg, the device is empty text and the timeout is 5. Only
     * the type changes between tests.
     */
    private static ActionEdit openBluetoothInfo(int type) {
        Action action = new Action(BLUETOOTH_INFO);
        action.getBundleArg(0);
        action.setArg(1, type);
        action.setArg(2, "");
        action.setArg(3, 5);
        // The action reaches the screen only as this packed bundle under the "aci" extra.
        Intent intent = new Intent().putExtra("aci", action.toPackedObject(0).toBundle());
        ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, intent).setup().get();
        // setup() runs the activity through resume, and this idle lets work it posted run before
        // visibility is read.
        ShadowLooper.idleMainLooper();
        return edit;
    }

    @Test
    public void rowsHiddenByTheChosenTypeComeBackWhenItChanges() {
        // Type 1 is Bonded, which covers every bonded device, so the device and timeout rows start
        // hidden.
        ActionEdit edit = openBluetoothInfo(1); // Bonded: no device, no timeout
        assertEquals(View.VISIBLE, edit.getArgLayouts()[1].getVisibility());
        assertEquals(View.GONE, edit.getArgLayouts()[2].getVisibility());
        assertEquals(View.GONE, edit.getArgLayouts()[3].getVisibility());

        // find is the DialogFactoryTest helper that returns the first view of the given class
        // under a view.
        Spinner type = find(edit.getArgLayouts()[1], Spinner.class);
        type.setSelection(0); // Device
        // The spinner's selection listener runs from the main looper, so the rows change only
        // after this idle.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, edit.getArgLayouts()[2].getVisibility());
        assertEquals(View.VISIBLE, edit.getArgLayouts()[3].getVisibility());
    }

    @Test
    public void outputsFollowTheChosenType() {
        ActionEdit edit = openBluetoothInfo(0); // one device: plain variables
        // The whole list is the failure message, so a failure shows which outputs were there. Type
        // 0 gives plain variables such as "%bt_address", and Bonded turns them into arrays such as
        // "%bt_address()".
        assertTrue(edit.helper.getArgumentStrings().toString(), edit.helper.getArgumentStrings().contains("%bt_address"));

        find(edit.getArgLayouts()[1], Spinner.class).setSelection(1); // Bonded: every device, as arrays
        ShadowLooper.idleMainLooper();
        assertTrue(edit.helper.getArgumentStrings().toString(), edit.helper.getArgumentStrings().contains("%bt_address()"));
    }

    @Test
    public void devicePickerFillsTheDeviceArgument() {
        // The shadow adapter's bonded set holds only this device, so position 0 in the picker is
        // the headset.
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).setName("Headset");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(headset));

        ActionEdit edit = openBluetoothInfo(0);
        // Choose buttons are indexed by argument, like the layouts, so index 2 is the device
        // argument's picker.
        View picker = edit.getArgChooseButtons()[2];
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.performClick();

        ListView devices = find(nextDialog().getWindow().getDecorView(), ListView.class);
        // Clicking position 0 picks the only bonded device, and a second dialog opens that asks
        // how to fill the argument.
        devices.performItemClick(null, 0, devices.getAdapter().getItemId(0));
        // by name (positive) or by address (negative)
        AlertDialog how = (AlertDialog) nextDialog(ShadowDialog.getLatestDialog());
        // This checks that the negative button is the by-address choice before it is clicked.
        assertEquals(edit.getString(R.string.pl_address), how.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        how.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The address can arrive through posted work. The loop idles until the field is filled or
        // 10 seconds pass, and the assertion after it reports a timeout as a wrong value.
        long end = System.currentTimeMillis() + 10000;
        while (edit.getArgEditTextViews()[2].getText().length() == 0 && System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper();
        assertEquals("00:11:22:33:44:55", edit.getArgEditTextViews()[2].getText().toString());
    }

    @Test
    public void passthroughShowsItsOptionsAndAReturnWithoutItSaves() {
        // Passthrough starts unchecked, so the replace and limit rows must start hidden.
        Action action = new Action(126); // Return: 0 value, 1 stop, 2 passthrough, 3 replace, 4 limit
        action.setArg(0, "done");
        action.setArg(1, true);
        action.setArg(2, false);
        action.setArg(3, false);
        action.setArg(4, "");
        Intent intent = new Intent().putExtra("aci", action.toPackedObject(0).toBundle());
        ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, edit.getArgLayouts()[3].getVisibility());
        assertEquals(View.GONE, edit.getArgLayouts()[4].getVisibility());
        edit.getArgCheckBoxes()[2].setChecked(true);
        assertEquals(View.VISIBLE, edit.getArgLayouts()[3].getVisibility());
        assertEquals(View.VISIBLE, edit.getArgLayouts()[4].getVisibility());
        // After passthrough is unchecked, only the limit row is checked to be hidden again.
        edit.getArgCheckBoxes()[2].setChecked(false);
        assertEquals(View.GONE, edit.getArgLayouts()[4].getVisibility());

        // Back is sent with a null event. Finishing with RESULT_OK shows that a Return whose
        // passthrough is off can be saved.
        edit.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(edit.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /** A new action's edit screen, its arguments given their spec's kinds and defaults. */
    private static List<String> outputsOfNew(int code) {
        // Each argument up to getSpecMaxArgs gets a value of its spec kind: ints get the spec
        // default, text gets "", apps get an empty AppArg, and booleans and every other kind are
        // created through their getters. The action then opens with every argument present.
        Action action = new Action(code);
        for (int i = 0; i < ActionInfoUtil.getSpecMaxArgs(code); i++) {
            switch (ActionInfoUtil.getSpecArgValue(code, i)) {
                case ElementHost.ARG_INT: action.setArg(i, ActionInfoUtil.getDefaultArg(code, i)); break;
                case ElementHost.ARG_TEXT: action.setArg(i, ""); break;
                case ElementHost.ARG_APP: action.putArg(i, new AppArg()); break;
                case ElementHost.ARG_BOOL: action.getBoolArg(i); break;
                default: action.getBundleArg(i); break;
            }
        }
        Intent intent = new Intent().putExtra("aci", action.toPackedObject(0).toBundle());
        ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return edit.helper.getArgumentStrings();
    }

    @Test
    public void actionsOfEachPackageListTheirOutputVariables() {
        // The four codes cover output declared as a sink and as a class, and on the first argument
        // and on the last one.
        assertTrue(outputsOfNew(339).contains("%http_data")); // HTTP Request: output sink, arg 0
        assertTrue(outputsOfNew(335).contains("%app_package")); // App Info: output sink, arg 0
        assertTrue(outputsOfNew(364).contains("%na_time")); // Query Next Alarm: output class, arg 0
        assertTrue(outputsOfNew(903).contains("%gv_heard")); // Get Voice: output sink, last arg (6)
    }

    @Test
    public void functionActionListsTheOutputsOfItsFunctions() {
        Action action = new Action(365); // Function: 0 output variables, 1 function
        action.getBundleArg(0);
        // The function text in argument 1 decides the outputs. Here locationsDistance is expected
        // to add "%distance".
        action.setArg(1, "locationsDistance(0,0,0,1)");
        Intent intent = new Intent().putExtra("aci", action.toPackedObject(0).toBundle());
        ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(edit.helper.getArgumentStrings().contains("%distance"));
    }
}
