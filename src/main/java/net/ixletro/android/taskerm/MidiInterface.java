package net.ixletro.android.taskerm;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/**
 * An open USB MIDI device, as MIDIHandler finds it: the connection, with the MIDI streaming
 * interface claimed, and its OUT endpoint.
 */
public class MidiInterface {
    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private final UsbInterface usbInterface;
    private final UsbEndpoint endpoint;

    public MidiInterface(UsbDevice device, UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint endpoint) {
        this.device = device;
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.endpoint = endpoint;
        if (!connection.claimInterface(usbInterface, true))
            Logger.logWarning("MidiInterface", "could not claim interface of " + device.getDeviceName());
    }
}
