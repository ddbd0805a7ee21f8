package net.ixletro.android.taskerm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.SpannableStringBuilder;

import com.fenvolia.taskerm.net.WifiToggleAction;
import com.fenvolia.taskerm.securesettings.SecureSettings;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.EmailIntentsKt;

/**
 * The Net category's actions as a task runs them (ExecuteService.runAction): Browse URL, Compose
 * Email, Bluetooth on/off and name, Auto Sync, Wi-Fi on/off, its net control and sleep policy.
 * A Set argument is Off, On or Toggle (choices_bool_value).
 */
final class ExecuteNet {

    private final ExecuteService service;
    private final ExecuteService.Execution e;
    private final Action action;
    private final SpannableStringBuilder err;

    ExecuteNet(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        this.service = service;
        this.e = e;
        this.action = action;
        this.err = err;
    }

    Action.ActionResult run() {
        switch (action.getCode()) {
            case 104:
                service.launchActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text(0))), true);
                return Action.ActionResult.OK;
            case 125:
                service.launchActivity(EmailIntentsKt.buildEmailIntent(service, text(0), text(1), text(2)), true);
                return Action.ActionResult.OK;
            case 294: return bluetooth();
            case 295: {
                BluetoothAdapter adapter = bluetoothAdapter();
                if (adapter == null) return fail("no Bluetooth");
                return adapter.setName(text(0)) ? Action.ActionResult.OK : fail("couldn't set the Bluetooth name");
            }
            case 331:
                ContentResolver.setMasterSyncAutomatically(wanted(ContentResolver.getMasterSyncAutomatically()));
                return Action.ActionResult.OK;
            case 425: {
                WifiToggleAction wifi = new WifiToggleAction(service);
                wifi.setState(wanted(wifi.getState()));
                return Action.ActionResult.OK;
            }
            case 426: return wifiControl();
            case 427: return setting(service, action, SettingsTable.Global, String.valueOf(intArg(0)), err);
            default: return fail("no runner for this action");
        }
    }

    private String text(int index) {
        return ExecuteService.getArgument(service, index, action, e.vars);
    }

    private int intArg(int index) {
        return intArg(service, e, action, index);
    }

    private Action.ActionResult fail(String message) {
        return fail(err, message);
    }

    private boolean wanted(boolean current) {
        return wanted(action, current);
    }

    // --- shared with ExecuteDisplay and ExecuteLocation ---------------------------------------

    /** An int argument, its variable replaced; 0 when it has no value. */
    static int intArg(ExecuteService service, ExecuteService.Execution e, Action action, int index) {
        Integer v = action.getIntArg(index).getValue(service, e.vars);
        return v == null ? 0 : v;
    }

    static Action.ActionResult fail(SpannableStringBuilder err, String message) {
        err.append(message);
        return Action.ActionResult.Err;
    }

    /** The state that the Set argument (0) asks for, from the current one. */
    static boolean wanted(Action action, boolean current) {
        BooleanValue set = action.getBoolArg(0);
        return set.isToggle() ? !current : set.isTrue();
    }

    /** Writes the Android setting that the action stands for (ActionInfoUtil.getCodeName). */
    static Action.ActionResult setting(ExecuteService service, Action action, SettingsTable table, String value, SpannableStringBuilder err) {
        String key = ActionInfoUtil.getCodeName(action.getCode());
        Boolean ok = SecureSettings.writeSetting(service, new SettingValue(table, key, value, false)).blockingGet();
        return Boolean.TRUE.equals(ok) ? Action.ActionResult.OK : fail(err, "couldn't set " + key);
    }

    private BluetoothAdapter bluetoothAdapter() {
        BluetoothManager m = (BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE);
        return m == null ? null : m.getAdapter();
    }

    private Action.ActionResult bluetooth() {
        BluetoothAdapter adapter = bluetoothAdapter();
        if (adapter == null) return fail("no Bluetooth");
        boolean on = wanted(adapter.isEnabled());
        if (on == adapter.isEnabled()) return Action.ActionResult.OK;
        return (on ? adapter.enable() : adapter.disable()) ? Action.ActionResult.OK : fail("couldn't switch Bluetooth " + (on ? "on" : "off"));
    }

    /**
     * Wi-Fi Net Control: Disconnect, Reassociate, Reconnect or Connect (actionedit_array_action_
     * choices_wifi_control); Connect and Disconnect are left alone when the connection already is
     * so, unless Force; a refused call fails the action only with Report Failure.
     */
    private Action.ActionResult wifiControl() {
        WifiManager wm = (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) return fail("no Wi-Fi");
        int what = intArg(0);
        boolean force = action.getBoolArg(1).isTrue();
        boolean connected = wm.getConnectionInfo() != null && wm.getConnectionInfo().getNetworkId() != -1;
        boolean done;
        switch (what) {
            case 0: done = (connected || force) ? wm.disconnect() : true; break;
            case 1: done = wm.reassociate(); break;
            case 2: done = wm.reconnect(); break;
            case 3: done = (!connected || force) ? wm.reconnect() : true; break;
            default: return fail("unknown Wi-Fi control " + what);
        }
        if (!done && action.getBoolArg(2).isTrue()) return fail("Wi-Fi refused " + ActionInfoUtil.getName(426));
        return Action.ActionResult.OK;
    }
}
