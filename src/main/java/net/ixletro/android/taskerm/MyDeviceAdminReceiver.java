/*
 * Provides static helpers for this app's device-admin component: build its ComponentName, report
 * whether it is active (as a Result or a boolean), lock the screen, and build the intent that asks
 * the user to activate it. Every helper uses the same ComponentName, so lockScreen can only
 * succeed once the user has accepted the activation intent from getAddAdminIntent.
 */
package net.ixletro.android.taskerm;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver
	{
	public static ComponentName getComponentName(Context context)
		{
		return new ComponentName(context.getPackageName(), MyDeviceAdminReceiver.class.getName());
		}

	public static Result checkAdminPermission(Context context)
		{
		// The check is reported as a Result, so callers get a message instead of a bare false.
		return isAdminActive(context) ? new SuccessResult() : new MessageError("No permission to be device admin");
		}

	public static boolean isAdminActive(Context context)
		{
		DevicePolicyManager dpm = (DevicePolicyManager) BluetoothCompat.getSystemServiceSafely(context, Context.DEVICE_POLICY_SERVICE, "MyDeviceAdminReceiver", "en");

		return dpm.isAdminActive(getComponentName(context));
		}

	public static boolean lockScreen(Context context)
		{
		DevicePolicyManager dpm = (DevicePolicyManager) BluetoothCompat.getSystemServiceSafely(context, Context.DEVICE_POLICY_SERVICE, "MyDeviceAdminReceiver", "lock");

		// This becomes true only when lockNow returns without throwing. Without active admin
		// rights lockNow throws SecurityException, and a null manager ends in the
		// NullPointerException branch; both give false.
		boolean locked = false;

		try
			{
			dpm.lockNow();
			locked = true;
			}
		catch(SecurityException e)
			{
			Logger.warn("MyDeviceAdminReceiver", "lockNow: security exception");
			}
		catch(NullPointerException e)
			{
            Logger.logThrowable("MyDeviceAdminReceiver", "lockNow", e);
			}

		return locked;
		}

	public static Intent getAddAdminIntent(Context context)
		{
		// The extra names this receiver, so the system's activation screen asks for exactly the
		// component that isAdminActive checks.
		return new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
				.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getComponentName(context));
		}
	}
