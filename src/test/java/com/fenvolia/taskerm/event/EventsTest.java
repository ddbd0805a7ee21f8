package com.fenvolia.taskerm.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.fenvolia.taskerm.monitor.MonitorHarness;

import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.MonitorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The registry's events: their monitors and the app's receivers report them to MonitorService, which runs the profiles whose event matches. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private final MonitorHarness h = new MonitorHarness();

    @After
    public void tearDown() {
        h.stop();
    }

    private static EventContext event(int code, String... strings) {
        EventContext ec = new EventContext(code);
        for (int i = 0; i < strings.length; i++) ec.setStr(i + 1, strings[i]);
        return ec;
    }

    @Test
    public void appChangedRunsTheProfilesWhosePackageMatches() {
        h.profile("appAny", event(2078));
        h.profile("appExample", event(2078, "com.example.*"));
        h.profile("appOther", event(2078, "org.other"));
        h.start();
        // what the accessibility service sends when a window of another app comes up
        Intent window = new Intent(MonitorService.ACTION_NEW_WINDOW).putExtra("pkg", "com.example.app").putExtra("cls", "com.example.app.Main");
        MonitorService.sendIntent(h.app, window, -1);
        assertTrue(MonitorHarness.awaitQueued("appExample"));
        assertTrue(MonitorHarness.queued("appAny"));
        assertFalse(MonitorHarness.queued("appOther"));
    }

    @Test
    public void bluetoothDisconnectRunsTheProfileOfThatDevice() {
        shadowOf(h.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(headset).setName("Headset");
        h.profile("btHeadset", event(2080, "Headset"));
        h.profile("btCar", event(2080, "Car"));
        h.start();
        h.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        assertTrue(MonitorHarness.awaitQueued("btHeadset"));
        assertFalse(MonitorHarness.queued("btCar"));
    }
}
