/*
 * Checks the path USB attach events take to MonitorService under Robolectric.
 * ReceiverStaticAlwaysOn should start MonitorService with the received intent carried as an extra,
 * and start nothing for an unrelated action. USBHandler and MIDIHandler, built from an attach
 * intent, should start the service and finish at once so no screen remains. One test checks that
 * USBHandler maps a device class to a valid index into its class-name array.
 */
package com.fenvolia.taskerm.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import net.ixletro.android.taskerm.MIDIHandler;
import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.ReceiverStaticAlwaysOn;
import net.ixletro.android.taskerm.USBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** USB attach and detach broadcasts reach the always-on receiver, which hands them to the monitor. */
@RunWith(RobolectricTestRunner.class)
public class UsbEventReporterTest {

    @Test
    public void usbBroadcastsGoToTheMonitorAndOthersDoNot() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears services recorded earlier in the shared application, so getNextStartedService
        // returns only what onReceive starts.
        shadowOf(app).clearStartedServices();

        new ReceiverStaticAlwaysOn().onReceive(app, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("monitor started", started);
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
        // No extra key is assumed: whichever extra holds an Intent is taken as the carried one.
        Intent carried = null;
        for (String key : started.getExtras().keySet())
            if (started.getExtras().get(key) instanceof Intent) carried = (Intent) started.getExtras().get(key);
        assertNotNull("the USB intent travels with it", carried);
        assertEquals(UsbManager.ACTION_USB_DEVICE_ATTACHED, carried.getAction());

        // The attach start was already taken from the queue above, so null here means this action
        // started nothing new.
        new ReceiverStaticAlwaysOn().onReceive(app, new Intent("com.example.NOT_USB"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aClassOutsideTheTableStillNamesAnEntry() {
        // 9: a hub
        int index = USBHandler.indexOfDeviceClass(9);
        // Any index from 0 up to the array length, exclusive, passes; which entry the class maps
        // to is not pinned.
        assertTrue(index >= 0 && index < USBHandler.getClassNames(RuntimeEnvironment.getApplication().getResources()).length);
    }

    @Test
    public void theAttachActivityHandsTheIntentOnAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared again, so the service checked next is the one started during the activity's
        // setup.
        shadowOf(app).clearStartedServices();
        USBHandler handler = Robolectric.buildActivity(USBHandler.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup().get();
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue("no screen stays behind", handler.isFinishing());
        // MIDIHandler gets the same attach intent, and only its finishing is checked.
        assertTrue("nor for a MIDI device", Robolectric.buildActivity(MIDIHandler.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)).setup().get().isFinishing());
    }
}
