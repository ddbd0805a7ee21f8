/*
 * Holds what is known about one Bluetooth device for listing and selection: its address, a display
 * name that falls back to the address, its class codes, a BluetoothProfile connection state, a
 * selected flag and a timestamp for measuring age. Static helpers pack an address and a name into
 * one key string joined by "?!!?" and split it again.
 */
package net.ixletro.android.taskerm;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class BluetoothDeviceData
{
    private static final String TAG = "BTData";

    private String address;
    private String deviceName;
    private long timestamp;
    private boolean selected;

    /**
     * Stays -1 until a BluetoothClass is read; hasDeviceClass tests deviceClass for this.
     */
    private int majorClass = -1;
    private int deviceClass = -1;
    /**
     * state holds a BluetoothProfile connection-state value. isConnectedState and isBusyState read it.
     */
    private int state = BluetoothProfile.STATE_DISCONNECTED;

    public BluetoothDeviceData(BluetoothDevice device, boolean isConnected)
    {
        setState(isConnected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);

        // A connected device starts out selected.
        selected = isConnected;
        address = device.getAddress();
        setName(device.getName(), address);

        BluetoothClass dclass = device.getBluetoothClass();
        if (dclass == null)
            Logger.logInfo(TAG, getDisplayId() + ": couldn't get class");
        else
        {
            majorClass = dclass.getMajorDeviceClass();
            deviceClass = dclass.getDeviceClass();
        }

        // Age is measured from construction until resetTimestamp or setTimestamp moves it.
        resetTimestamp();
    }

    public static String getClassLabel(Resources res, int cl)
    {
        return BluetoothProfiles.getClassLabel(res, cl);
    }

    /**
     * Example: join("AA", "Car") gives "AA?!!?Car"; getKey builds keys in this form.
     */
    public static String join(String addr, String name)
    {
        return addr + "?!!?" + name;
    }

    public static String extractAddress(String s)
    {
        return splitParts(s)[0];
    }

    /**
     * Returns "" when the string has no separator.
     */
    public static String extractName(String s)
    {
        String[] sa = splitParts(s);
        return (sa.length > 1 ? sa[1] : "");
    }

    /**
     * Name first, then address, the reverse of the key order.
     */
    public static String formatName(String itm)
    {
        return extractName(itm) + "/" + extractAddress(itm);
    }

    /**
     * Pattern.quote is needed because split takes a regular expression, in which '?' is a
     * metacharacter.
     */
    private static String[] splitParts(String s)
    {
        return s.split(Pattern.quote("?!!?"));
    }

    public boolean isConnected()
    {
        return isConnectedState(state);
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public boolean isBusy()
    {
        return isBusyState(state);
    }

    /**
     * A null or empty name falls back to the address, so deviceName is null only if the address
     * was null too.
     */
    public void setName(String newName, String macAddress)
    {
        if (TextUtils.isEmpty(newName))
            deviceName = macAddress;
        else
            deviceName = newName;
    }

    public String getAddress()
    {
        return address;
    }

    public String getName()
    {
        return deviceName;
    }

    /**
     * Whole seconds since the timestamp, truncated; a future timestamp gives a negative age.
     */
    public int getAgeSeconds()
    {
        return (int) ((System.currentTimeMillis() - timestamp) / 1000);
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long newTimeStamp)
    {
        timestamp = newTimeStamp;
    }

    public void resetTimestamp()
    {
        timestamp = System.currentTimeMillis();
    }

    public void toggleSelected()
    {
        selected = !selected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public boolean hasDeviceClass()
    {
        return deviceClass != -1;
    }

    public int getMajorClass()
    {
        return majorClass;
    }

    public String getMajorClassLabel(Resources res)
    {
        return getClassLabel(res, majorClass);
    }

    public boolean isValid()
    { // insist on name and address at the very least
        return !TextUtils.isEmpty(address) && deviceName != null;
    }

    /**
     * Produces "name/address (major/device) " with a trailing space, or "?/?" in the brackets when
     * the class is unknown.
     */
    public String describeWithClass()
    {
        return getDisplayId() + " (" + (hasDeviceClass() ? majorClass + "/" + deviceClass : "?/?") + ") ";
    }

    public String getDisplayId()
    {
        return deviceName + "/" + address;
    }

    /**
     * With no device name the key repeats the address as its name part.
     */
    public String getKey()
    {
        return join(getAddress(), getName());
    }

    /**
     * STATE_CONNECTED or STATE_DISCONNECTING count as connected; STATE_CONNECTING or
     * STATE_DISCONNECTING count as busy.
     */
    public static boolean isConnectedState(int state)
    {
        return (state == BluetoothProfile.STATE_CONNECTED || state == BluetoothProfile.STATE_DISCONNECTING);
    }

    /**
     * Busy means a transition is in progress.
     */
    public static boolean isBusyState(int state)
    {
        return (state == BluetoothProfile.STATE_CONNECTING || state == BluetoothProfile.STATE_DISCONNECTING);
    }
}
