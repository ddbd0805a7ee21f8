/*
 * Switches mobile data on or off and reports whether the device is connected. setState tries three
 * routes in turn: an svc command as root, the same command over local Wifi ADB, and finally
 * writing mobile_data to the global and secure settings tables, followed by a short wait for the
 * new state. The first route that succeeds ends the call. The blockingGet calls hold the calling
 * thread while they wait.
 */
package com.fenvolia.taskerm.net;

import android.content.Context;

import com.fenvolia.taskerm.action.Toggler;
import com.fenvolia.taskerm.adb.AdbWifiManager;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.TaskerExtensions;

import com.fenvolia.taskerm.securesettings.SecureSettings;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;

import kotlin.jvm.functions.Function0;

import net.ixletro.android.taskerm.Shell;
import net.ixletro.android.taskerm.StartupInit;

public final class MobileDataController implements Toggler {
   private final Context context;

   @Override
   public io.reactivex.Completable waitForState(boolean enable, long interval, long timeout, long delay) {
      // Uses the shared default polling with this controller's state.
      return Toggler.TogglerDefaults.waitForState(this, enable, interval, timeout, delay);
   }

   public final Context getContext() {
      return this.context;
   }

   public MobileDataController(Context context) {
      this.context = context;
   }

   // Tries root first, then local Wifi ADB, then writing the settings directly
   @Override
   public Result setState(final boolean enable) {
      // This polls every 100 ms for up to 2000 ms and is used only on the settings path.
      final Function0<Boolean> stateReached = () -> Toggler.TogglerDefaults
            .waitForStateWithDefaults(this, enable, 100L, 2000L, 0L, 8, null).blockingGet() == null;
      // The root path counts as success when svc exits with 0 within 5 seconds, with no wait for
      // the state.
      if (StartupInit.isRootedCached(this.context, true) && this.runDataCommand(enable)) {
         // Any other exit code, or no root at all, falls through to the ADB route.
         return new SuccessResult();
      }

      // Any failure here becomes null, and any non-null output counts as success.
      String adbOutput = TaskerExtensions.tryOrNull(null,
            () -> new AdbWifiManager(this.getContext()).executeCommand(
                  this.buildSvcDataCommand(enable)).blockingGet());
      if (adbOutput != null) {
         // As on the root path, success here does not wait for the state.
         return new SuccessResult();
      }

      // Writing the settings needs the permission to write secure settings.
      if (!ContextUtils.hasWriteSecureSettings(this.context)) {
         // Reached only after both command routes have failed.
         return Results.errorMessage("Can't toggle mobile data without root, local Wifi ADB or permission to write secure settings");
      }

      String value;
      if (enable) {
         value = "1";
      } else {
         value = "0";
      }

      // The value is "1" to enable and "0" to disable. The global table is written before the
      // secure one, and each failure stops with its own message.
      if (!SecureSettings.writeSetting(this.context, new SettingValue(SettingsTable.Global, "mobile_data", value, false, 0, 0, 48, null)).blockingGet()) {
         return Results.errorMessage("Can't toggle global setting");
      }

      if (!SecureSettings.writeSetting(this.context, new SettingValue(SettingsTable.Secure, "mobile_data", value, false, 0, 0, 48, null)).blockingGet()) {
         return Results.errorMessage("Can't toggle secure setting");
      }

      // The settings writes alone do not prove the change, so the state is waited for.
      if (stateReached.invoke()) {
         // stateReached is true when the wait completes, because blockingGet returns the error
         // instead when the state is not reached in time.
         return new SuccessResult();
      }

      // Both settings were written, but the state did not follow within 2 seconds.
      return Results.errorMessage("Couldn't toggle mobile data on this device");
   }

   private final String buildSvcDataCommand(boolean enable) {
      // For example, enable gives "svc data enable".
      return "svc data " + (enable ? "enable" : "disable");
   }

   private final boolean runDataCommand(boolean enable) {
      // This runs as root with a 5000 ms timeout, and only exit code 0 counts.
      return Shell.runCommand(true, 5000L, buildSvcDataCommand(enable)) == 0;
   }

   @Override
   public boolean getState() {
      // Reads network connectivity from ContextUtils rather than the settings that setState
      // writes.
      Boolean connected = ContextUtils.isNetworkConnected(this.context);
      // A null connectivity answer counts as off.
      return connected != null ? connected.booleanValue() : false;
   }
}
