/*
 * Opens a USB device and searches its interfaces for a MIDI streaming interface that has an
 * outbound endpoint. The first match is wrapped, together with the open connection, in a
 * MidiInterface. The activity part only logs whether it was launched for a USB-attached intent and
 * then closes at once. The static finder and the activity share no state.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

public class MIDIHandler extends Activity {
    /**
     * Returns null in three cases: the device is null, the device cannot be opened, or no matching
     * OUT endpoint is found.
     */
    public static MidiInterface findMidiInterface(UsbManager usbmgr, UsbDevice device) {
        MidiInterface midiInterface = null;

        if (device == null) {
            Logger.logWarning("MIDIHandler", "gmod: no device");
        } else {
            UsbDeviceConnection connection = usbmgr.openDevice(device);
            if (connection != null) {
                UsbEndpoint usbEndpoint = null;
                UsbInterface usbInterface = null;

                // Device class and subclass are read once. A device that declares audio class with
                // subclass 3 at device level lets every interface qualify, while a per-interface
                // device needs the interface itself to be audio subclass 3.
                int deviceClass = device.getDeviceClass();
                int subclass = device.getDeviceSubclass();
                Logger.logInfo("MIDIHandler", "gmod: device class: " + deviceClass + " subclass " + subclass);
                for (int interIdx = 0; interIdx < device.getInterfaceCount(); ++interIdx) {
                    UsbInterface intf = device.getInterface(interIdx);
                    final int interfaceClass = intf.getInterfaceClass();
                    final int interfaceSubclass = intf.getInterfaceSubclass();
                    Logger.logInfo("MIDIHandler", "gmod: interface " + interIdx + " class " + interfaceClass + " subclass " + interfaceSubclass);

                    // audio subclass 3 is MIDI streaming
                    if ((deviceClass == UsbConstants.USB_CLASS_AUDIO &&
                            subclass == 3) ||
                            (deviceClass == UsbConstants.USB_CLASS_PER_INTERFACE &&
                                    interfaceClass == UsbConstants.USB_CLASS_AUDIO && interfaceSubclass == 3)) {
                        // Takes the first OUT endpoint of a qualifying interface; IN endpoints are
                        // skipped, so an input-only MIDI interface never matches.
                        for (int epIdx = 0; epIdx < intf.getEndpointCount(); ++epIdx) {
                            final UsbEndpoint ep = intf.getEndpoint(epIdx);
                            final int direction = ep.getDirection();
                            if (direction == UsbConstants.USB_DIR_OUT) {
                                usbEndpoint = ep;
                                Logger.logInfo("MIDIHandler", "gmod: using out index " + epIdx);
                                usbInterface = intf;
                                break;
                            }
                        }
                    }
                    // Stops at the first interface that yielded an endpoint, so when several
                    // qualify the lowest index wins.
                    if (usbEndpoint != null) {
                        break;
                    }
                }

                if (usbEndpoint == null) {
                    Logger.logWarning("MIDIHandler", "gmod: no out endpoint found");
                } else {
                    Logger.logInfo("MIDIHandler", "have endpoint, create interface");
                    // The opened connection is handed over to the MidiInterface along with the
                    // chosen interface and endpoint.
                    midiInterface = new MidiInterface(device, connection, usbInterface, usbEndpoint);
                }

            } else {
                Logger.logWarning("MIDIHandler", "gmod: no connection ");
            }
        }

        return midiInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();

        // The null check comes first because a launch without an action gives a null action
        // string.
        if (action != null && action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            Logger.logInfo("MIDIHandler", action);
        } else {
            Logger.logError("MIDIHandler", "unexpected action " + action);
        }

        // Finishes whatever the action was, so the activity never stays on screen.
        finish();
    }
}
