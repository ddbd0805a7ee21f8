/*
 * Runs the Net actions for a task. run dispatches on the action code. Most toggles read the
 * current state, pass it through wanted to get the state the Set argument asks for, and switch
 * through the matching system service or helper. Helper answers, whether a Result or a Boolean,
 * become OK or a failure through result, setting and fail. The static wanted, fail and setting are
 * also called from other categories with their own action and err. The HTTP actions block the task
 * thread on the request, then store %HTTPR, %HTTPL and %HTTPD.
 */
package net.ixletro.android.taskerm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.text.SpannableStringBuilder;

import com.fenvolia.taskerm.helper.settingactions.UsbTetherAction;
import com.fenvolia.taskerm.helper.settingactions.WifiTetherAction;
import com.fenvolia.taskerm.net.BodyRequest;
import com.fenvolia.taskerm.net.ContentRequest;
import com.fenvolia.taskerm.net.HttpRequest;
import com.fenvolia.taskerm.net.MobileNetworkHelper;
import com.fenvolia.taskerm.net.MobileNetworkType;
import com.fenvolia.taskerm.net.NetUtil;
import com.fenvolia.taskerm.net.PathUpload;
import com.fenvolia.taskerm.net.ResponseInfo;
import com.fenvolia.taskerm.net.WifiToggleAction;
import com.fenvolia.taskerm.securesettings.SecureSettings;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.EmailIntentsKt;
import com.fenvolia.taskerm.util.FileUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.StringErrorInfo;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The Net category's actions as a task runs them (ExecuteService.runAction): Browse URL, Compose
 * Email, Bluetooth on/off and name, Auto Sync, Wi-Fi on/off, its net control and sleep policy,
 * Wi-Fi and USB tethering, the mobile network mode, Network Access (MyVpnService),
 * the old HTTP Post, Head and Get (through the net code of HTTP Request), and APNDroid's
 * Mobile Data Status.
 * A Set argument is Off, On or Toggle (choices_bool_value).
 */
final class ExecuteNet extends ExecuteCategory {

    ExecuteNet(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        super(service, e, action, err);
    }

    Action.ActionResult run() {
        switch (action.getCode()) {
            case 104:
                // The URL in argument 0 is parsed as it stands, with no scheme added.
                service.launchActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text(0))), true);
                return Action.ActionResult.OK;
            case 125:
                // Arguments 0 to 2 go to buildEmailIntent in order.
                service.launchActivity(EmailIntentsKt.buildEmailIntent(service, text(0), text(1), text(2)), true);
                return Action.ActionResult.OK;
            case 294: return bluetooth();
            case 295: {
                BluetoothAdapter adapter = bluetoothAdapter();
                if (adapter == null) return fail("no Bluetooth");
                // The result comes from setName's own boolean.
                return adapter.setName(text(0)) ? Action.ActionResult.OK : fail("couldn't set the Bluetooth name");
            }
            case 331:
                // Toggle flips the current master sync state, while On and Off set it whatever it
                // is.
                ContentResolver.setMasterSyncAutomatically(wanted(ContentResolver.getMasterSyncAutomatically()));
                return Action.ActionResult.OK;
            case 425: {
                WifiToggleAction wifi = new WifiToggleAction(service);
                wifi.setState(wanted(wifi.getState()));
                return Action.ActionResult.OK;
            }
            case 426: return wifiControl();
            case 113: return wifiTether();
            case 114: {
                // The current state comes from usbTethered, so Toggle flips what the interfaces
                // show.
                boolean on = wanted(usbTethered());
                return result(new UsbTetherAction(service).toggleUsbTether(on));
            }
            case 735: return mobileNetworkMode();
            case 173: return networkAccess();
            case 116: return http("POST");
            case 117: return http("HEAD");
            case 118: return http("GET");
            // The key is the action's code name, and the value is argument 0 as a decimal string,
            // written to the Global table.
            case 427: return setting(service, action, SettingsTable.Global, String.valueOf(intArg(0)), err);
            case 450: return mobileDataApn();
            default: return fail("no runner for this action");
        }
    }




    /** Mobile Data Status: APNDroid's change request (ActionInfoUtil offers the action only where it answers), with Keep MMS and Notify. */
    private Action.ActionResult mobileDataApn() {
        // An absent mobile_data setting counts as on, so Toggle then asks for off.
        boolean on = wanted(android.provider.Settings.Global.getInt(service.getContentResolver(), "mobile_data", 1) == 1);
        // Keep MMS matters only when turning data off: On always sends MMS state 1, and Off with
        // Keep MMS sends data 0 and MMS 1.
        service.launchActivity(new Intent("com.google.code.apndroid.intent.action.CHANGE_REQUEST")
                .putExtra("com.google.code.apndroid.intent.extra.TARGET_STATE", on ? 1 : 0)
                .putExtra("com.google.code.apndroid.intent.extra.TARGET_MMS_STATE", on || action.getBoolArg(1).isTrue() ? 1 : 0)
                .putExtra("com.google.code.apndroid.intent.extra.SHOW_NOTIFICATION", action.getBoolArg(2).isTrue()), true);
        return Action.ActionResult.OK;
    }

    private boolean wanted(boolean current) {
        return wanted(action, current);
    }

    // --- shared with ExecuteDisplay and ExecuteLocation ---------------------------------------


    static Action.ActionResult fail(SpannableStringBuilder err, String message) {
        // The message is appended whatever err already holds.
        err.append(message);
        return Action.ActionResult.Err;
    }

    /** The state that the Set argument (0) asks for, from the current one. */
    static boolean wanted(Action action, boolean current) {
        BooleanValue set = action.getBoolArg(0);
        // With the current state on, Toggle gives off; On and Off ignore the current state.
        return set.isToggle() ? !current : set.isTrue();
    }

    /** Writes the Android setting that the action stands for (ActionInfoUtil.getCodeName). */
    static Action.ActionResult setting(ExecuteService service, Action action, SettingsTable table, String value, SpannableStringBuilder err) {
        String key = ActionInfoUtil.getCodeName(action.getCode());
        // blockingGet holds the caller until the write ends; a false or null answer fails with the
        // key named.
        Boolean ok = SecureSettings.writeSetting(service, new SettingValue(table, key, value, false)).blockingGet();
        return Boolean.TRUE.equals(ok) ? Action.ActionResult.OK : fail(err, "couldn't set " + key);
    }

    private BluetoothAdapter bluetoothAdapter() {
        BluetoothManager m = (BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the device has no Bluetooth service or no adapter.
        return m == null ? null : m.getAdapter();
    }

    private Action.ActionResult bluetooth() {
        BluetoothAdapter adapter = bluetoothAdapter();
        if (adapter == null) return fail("no Bluetooth");
        boolean on = wanted(adapter.isEnabled());
        // Nothing is called when the adapter is already in the wanted state.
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
        // No connection info, or a network id of -1, counts as not connected.
        boolean connected = wm.getConnectionInfo() != null && wm.getConnectionInfo().getNetworkId() != -1;
        boolean done;
        switch (what) {
            // Disconnect when not connected and not forced counts as done without any call.
            case 0: done = (connected || force) ? wm.disconnect() : true; break;
            case 1: done = wm.reassociate(); break;
            case 2: done = wm.reconnect(); break;
            // Connect goes through reconnect, and only when not connected or forced.
            case 3: done = (!connected || force) ? wm.reconnect() : true; break;
            default: return fail("unknown Wi-Fi control " + what);
        }
        // A refused call is ignored unless Report Failure (argument 2) is set.
        if (!done && action.getBoolArg(2).isTrue()) return fail("Wi-Fi refused " + ActionInfoUtil.getName(426));
        return Action.ActionResult.OK;
    }

    /**
     * The old HTTP Post, Head and Get: server:port (0) and path (1) make the URL, Get's and Head's
     * attributes (2, name=value a line) its query, Post's data or file (2) its body; cookies (3),
     * user agent (4), timeout in seconds (5); Post's content type (6); Get's and Post's output
     * file (7); trust any certificate (last). The response code goes to %HTTPR, its length to
     * %HTTPL and the data that no file takes to %HTTPD.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Action.ActionResult http(String method) {
        service.helper.notifyOldHttpRequest(e.task);
        String server = text(0).trim();
        if (server.isEmpty()) return fail("no server");
        boolean head = action.getCode() == 117, post = action.getCode() == 116;
        String url = server.startsWith("http") ? server : "http://" + server;
        String path = text(1).trim();
        if (!path.isEmpty()) url += (path.startsWith("/") ? "" : "/") + path;
        String data = text(2);
        if (!post) {
            StringBuilder query = new StringBuilder();
            for (String line : data.split("\n")) {
                int eq = line.indexOf('=');
                if (line.trim().isEmpty()) continue;
                // Each non-blank line becomes name=value, both sides encoded and the name trimmed;
                // a line without = is sent as one encoded word. The lines a=1 and b=x y give
                // a=1&b=x%20y.
                query.append(query.length() == 0 ? "" : "&").append(eq < 0 ? Uri.encode(line.trim())
                        : Uri.encode(line.substring(0, eq).trim()) + "=" + Uri.encode(line.substring(eq + 1)));
            }
            // The query is joined with & when the URL already holds one.
            if (query.length() > 0) url += (url.contains("?") ? "&" : "?") + query;
        }
        // Head never writes a file, whatever argument 7 holds.
        String output = head ? "" : text(7).trim();
        File outputFile = output.isEmpty() ? null : FileUtils.getSdCardFile(output);
        // the output is a file at that path (a temp name may have no dot): made first, the response isn't saved into it as a folder
        if (outputFile != null && !outputFile.exists() && FileUtils.ensureDirectoryOrParent(outputFile)) FileUtils.writeText(outputFile, "");
        Class cls = outputFile == null ? String.class : File.class;
        // Post data on a single line that names an existing file is uploaded as that file; any
        // other data, or several lines, is sent as the body text.
        File upload = post && !data.isEmpty() && !data.contains("\n") ? service.getSDPath(data.trim(), action.getName(), false, false, true) : null;
        HttpRequest request;
        if (upload != null && upload.isFile()) request = new ContentRequest(new PathUpload(upload.getPath(), null), url, method, cls, StringErrorInfo.class, null, null, outputFile);
        else if (post) request = new BodyRequest(data, url, method, cls, StringErrorInfo.class, null, null, outputFile);
        else request = new HttpRequest(url, method, cls, StringErrorInfo.class, outputFile, null, null, null, null, null, false, false, 4032);
        HashMap<String, String> headers = new HashMap<>();
        String userAgent = text(4);
        // The user agent falls back to the app's own when argument 4 is empty.
        headers.put(NetUtil.getUserAgentHeader(), userAgent.isEmpty() ? AppUtil.getUserAgent(true) : userAgent);
        if (!text(3).isEmpty()) headers.put("Cookie", text(3));
        if (post && !text(6).isEmpty()) headers.put("Content-Type", text(6));
        request.setHeaders(headers);
        // Trust Any Certificate is argument 6 for Head and argument 8 for Get and Post.
        request.setTrustAnyCertificate(action.getBoolArg(head ? 6 : 8).isTrue());
        request.setContext(service, false);
        // A timeout of 0 or less becomes 10 seconds.
        int timeout = intArg(5) > 0 ? intArg(5) : 10;
        ResponseInfo info = new ResponseInfo(null, null, null, null, 15, null);
        Object result = null;
        String error = null;
        try {
            // blockingGet holds the task thread; a network error or the timeout lands in the
            // catch, and its message becomes the failure.
            result = request.executeWith(info).timeout(timeout, TimeUnit.SECONDS).blockingGet();
        } catch (Throwable t) {
            error = t.getMessage() == null ? t.toString() : t.getMessage();
        }
        // %HTTPR is set only when a response code came back.
        if (info.getCode() != null) store("%HTTPR", String.valueOf(info.getCode()));
        Long length = info.getContentLength();
        // Without a length from the response (null or -1), it comes from the result: the text's
        // character count, the file's size in bytes, or 0 when there is no result.
        if (length == null || length == -1) length = result instanceof String ? ((String) result).length() : result instanceof File ? ((File) result).length() : 0L;
        store("%HTTPL", String.valueOf(length));
        // %HTTPD holds only text that no file took; Head stores none.
        if (result instanceof String && !head) store("%HTTPD", (String) result);
        // Variables are stored before the error check, so a failed request still reports what it
        // got.
        return error == null ? Action.ActionResult.OK : fail(error);
    }

    private void store(String name, String value) {
        TaskerVariables.storeValueInternal(service, name, value, true, e.vars, action.getName());
    }

    private Action.ActionResult result(Result r) {
        // A failed Result passes its error message to fail.
        return r.isSuccess() ? Action.ActionResult.OK : fail(r.getErrorMessage());
    }

    /** Wi-Fi Tether: on, off or toggled; turning it on turns Wi-Fi off unless Keep Wi-Fi (1). */
    private Action.ActionResult wifiTether() {
        WifiManager wm = (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) return fail("no Wi-Fi");
        // The current state comes from Mirror's normalized hotspot state, so Toggle flips what the
        // hotspot reports.
        boolean on = wanted(Mirror.WifiApApi.getWifiApStateNormalized(wm) == 3);
        // Wi-Fi is switched off only when tethering is being turned on, Keep Wi-Fi isn't set and
        // Wi-Fi is on.
        if (on && !action.getBoolArg(1).isTrue() && wm.isWifiEnabled()) new WifiToggleAction(service).setState(false);
        return result(new WifiTetherAction(service, action, message -> {
            Logger.debug("Tether", message);
            // The callback returns Unit because WifiTetherAction takes a Kotlin function; its
            // messages only go to the debug log.
            return kotlin.Unit.INSTANCE;
        }).setWifiTether(wm, on));
    }

    /** Whether an interface that USB tethers is tethered now. */
    private boolean usbTethered() {
        String[] tethered = Mirror.TetheringApi.getTetheredInterfaces(service);
        String[] usb = Mirror.TetheringApi.getTetherableUsbRegexs(service);
        // If either list is missing, the interface counts as not tethered.
        if (tethered == null || usb == null) return false;
        // Any tethered interface that matches any of the USB regexes counts as USB tethering.
        for (String iface : tethered)
            for (String regex : usb)
                if (iface.matches(regex)) return true;
        return false;
    }

    /** Mobile Network Mode: 2G, 3G, 2G/3G, 4G or 2G/3G/4G (choices_mobile_network_mode) for the default SIM. */
    private Action.ActionResult mobileNetworkMode() {
        // the phone service's codes: Auto (9) is LTE, GSM and WCDMA, that is 2G/3G/4G
        MobileNetworkType[] modes = { MobileNetworkType._2G, MobileNetworkType._3G, MobileNetworkType._2G3G, MobileNetworkType._4G, MobileNetworkType.Auto };
        int mode = intArg(0);
        if (mode < 0 || mode >= modes.length) return fail("unknown mode " + mode);
        // From API 24 the default subscription is used, else a fixed 1; blockingGet waits for the
        // helper's answer.
        return result(new MobileNetworkHelper(service).setNetworkType(modes[mode], Build.VERSION.SDK_INT >= 24 ? SubscriptionManager.getDefaultSubscriptionId() : 1).blockingGet());
    }

    /**
     * Network Access: Block, Allow or Allow All (MyVpnService's choices) for the app of argument
     * 1, through MyVpnService; until the user has agreed to the VPN, the agreement screen opens.
     */
    private Action.ActionResult networkAccess() {
        // prepare returns an Intent while the user hasn't agreed to this app's VPN, and null once
        // they have.
        Intent consent = VpnService.prepare(service);
        if (consent != null) {
            service.launchActivity(consent, true);
            // This run fails even if the user agrees; the next run finds prepare returning null
            // and goes on.
            return fail("the VPN needs the user's agreement first; run the action again after it");
        }
        AppArg app = action.getAppArg(service, 1, e.vars);
        // Argument 0 goes as the mode extra; the first package of argument 1 goes as pkg, but only
        // when an app is set.
        Intent start = new Intent(service, MyVpnService.class).putExtra("mode", intArg(0));
        if (app.hasApp()) start.putExtra("pkg", app.getPackage(0));
        service.startService(start);
        return Action.ActionResult.OK;
    }
}
