/*
 * Runs at most one Bluetooth LE scan at a time. startScan registers a callback that posts each
 * device it finds to a Handler inside a message Bundle, and stopScan unregisters that callback.
 * The callback lives in a static field shared by every instance; a non-null value means a scan is
 * running.
 */
package net.ixletro.android.taskerm;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MyLeScanCallback
	{
	private static Object callback = null;

	public static boolean scanning() { return callback != null; }

	public static Class<?> getBaseClass()
		{
		// public interface android.bluetooth.BluetoothAdapter.LeScanCallback
		return Mirror.findInterface(BluetoothAdapter.class, "android.bluetooth.BluetoothAdapter.LeScanCallback");
		}

	public synchronized boolean startScan(BluetoothAdapter adapter, final Handler resultHandler)
		{
		boolean scanning = false;

		if(scanning()) Logger.warn("BTLE", "already scanning");
    	else
           	{
			// Each result is wrapped in a Bundle under the key
			// "android.bluetooth.device.extra.DEVICE", so the handler must read it back with that
			// key. A null handler silently drops results.
			callback = (BluetoothAdapter.LeScanCallback) (device, rssi, scanRecord) ->
			{
				if (resultHandler == null) return;

				Logger.debug("BTLE", "scan: got device: " + device.getName() + " addr " + device.getAddress() + " type " + device.getType());

				Message msg = resultHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putParcelable("android.bluetooth.device.extra.DEVICE", device);
				msg.setData(b);

				resultHandler.sendMessage(msg);
			};

			// If the scan fails to start, the field is cleared so scanning() stays false and a
			// later call can try again.
			if (Mirror.LeScanApi.startLeScan(adapter, callback)) scanning = true;
			else callback = null;
        	}

		return scanning;
    	}

	public synchronized void stopScan(BluetoothAdapter adapter)
		{
		Mirror.LeScanApi.stopLeScan(adapter, callback);
		// Clearing the field lets the next startScan through its already-scanning check.
		callback = null;
		}
	}
