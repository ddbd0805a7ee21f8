/*
 * Wraps an opened USB MIDI device. The constructor claims its interface on the given connection,
 * send writes one event packet to the OUT endpoint, and close releases the interface before
 * closing the connection.
 */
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
        // Claims with force, so a kernel driver holding the interface is detached; a failed claim
        // is only logged and the object is still built.
        if (!connection.claimInterface(usbInterface, true))
            Logger.logWarning("MidiInterface", "could not claim interface of " + device.getDeviceName());
    }

    /** One MIDI message (status and two data bytes) as a USB MIDI event packet on cable 0; false if the device refused it. */
    public boolean send(int status, int data1, int data2) {
        // Byte 0 is the code index on cable 0, which is the status's high nibble: note on 0x90
        // gives 0x09, 0x90, data1, data2.
        byte[] packet = { (byte) (status >> 4), (byte) status, (byte) data1, (byte) data2 };
        return connection.bulkTransfer(endpoint, packet, packet.length, 1000) == packet.length;
    }

    public void close() {
        connection.releaseInterface(usbInterface);
        connection.close();
    }
}
