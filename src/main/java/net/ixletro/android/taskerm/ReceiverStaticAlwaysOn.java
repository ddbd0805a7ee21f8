/*
 * Dispatches broadcasts by action. Speech results go into variable 92, and package changes either
 * restart MonitorService or run GenericActionPackageReinit. Plugin and WILLYUM intents are
 * retargeted into ExecuteService, boot and self-update start MonitorService, and AWAKEY releases
 * expired wake locks. Anything else is offered to UsbEventReporter and logged if it declines.
 */
package net.ixletro.android.taskerm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;

import com.fenvolia.taskerm.genericaction.GenericActionPackageReinit;
import com.fenvolia.taskerm.usb.UsbEventReporter;
import com.fenvolia.taskerm.util.TaskerPrefsKt;

import java.util.ArrayList;

public class ReceiverStaticAlwaysOn extends BroadcastReceiver
{
	public void onReceive(Context c, Intent intent)
	{
		String action = intent.getAction();
		if (action == null) {
			Logger.warn("ReceiverStaticAlwaysOn", "null action");
		}
		else if (action.equals("net.ixletro.android.tasker.RECCY")) {
			// join all recognition results with commas and store them in variable 92
			StringBuilder builder = new StringBuilder();
			// A missing extra and an empty list both clear variable 92, so it never keeps an
			// earlier result after a failed recognition.
			if (intent.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
				ArrayList<String> recInfo =
						intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				if (AppUtil.isEmpty(recInfo)) {
					Logger.debug("ReceiverStaticAlwaysOn", action + ": no results");
					TaskerVariables.clearByIndex(c, 92);
				}
				else {
					// Example: results ["call home", "call Rome"] give "call home,call Rome"; a
					// comma goes only before the second and later items.
					for (String result: recInfo)
					{
						if (builder.length() > 0)
							builder.append(",");
						builder.append(result);
					}
					TaskerVariables.storeByIndex(c, 92, builder.toString());
				}
			}
			else {
				Logger.debug("ReceiverStaticAlwaysOn", "voice recognition failed");
				TaskerVariables.clearByIndex(c, 92);
			}
		}
		else if (action.equals("android.intent.action.PACKAGE_ADDED") ||
				 action.equals("android.intent.action.PACKAGE_REPLACED") ||
				 action.equals("android.intent.action.PACKAGE_REMOVED")) {

			boolean handledLocally = false;
			String packageName = null;
			// The data URI has the form package:com.example, whose scheme-specific part is the
			// package name; a null URI counts as another package.
			Uri u = intent.getData();
			if (u != null)
				packageName = u.getSchemeSpecificPart();

			if ((packageName != null) && (packageName.equals(c.getPackageName())))
				handledLocally = true;

			if (handledLocally) {
				// For its own package only REPLACED acts, restarting MonitorService with event
				// type 9995 when shouldRun allows; its own ADDED or REMOVED does nothing.
				if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
					if (MonitorService.shouldRun(c)) {
						intent = new Intent(c, MonitorService.class);
						intent.putExtra("eventType", 9995);
						MonitorService.startWithIntent(c, intent);
					}
				}
			}
			else
				new GenericActionPackageReinit().runDontTrackProgress(c);
		}
		else if (action.equals("net.ixletro.android.tasker.ACTION_PLUGIN_FINISHED")) {
			// insert intent into execution pipeline for action

			intent.setComponent(
					new ComponentName(
							c.getPackageName(),
							ExecuteService.class.getName()));
							
			ExecuteService.enqueueIntent(c, intent);
		}
		else if (action.equals("net.ixletro.android.tasker.WILLYUM")) {
			// Retargets the same intent object, so its extras reach ExecuteService unchanged.
			intent.setComponent(new ComponentName(
					c.getPackageName(), 
					ExecuteService.class.getName()));
			ExecuteService.enqueueIntent(c, intent);
		}
		else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			Logger.debug("ReceiverStaticAlwaysOn", "------------------ BOOT COMPLETED IN RECEIVER -----------------");
			// Set before the shouldRun check, so it is stored even when the service stays off.
			TaskerPrefsKt.setBdEnabled(c, true);
			if (MonitorService.shouldRun(c))
				MonitorService.handleIntent(c, intent, -1);
		}
		else if (action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
			Logger.debug("ReceiverStaticAlwaysOn", "got " + action);
			if (MonitorService.shouldRun(c))
				MonitorService.handleIntent(c, intent, -1);
		}
		else if (action.equals("net.ixletro.android.tasker.AWAKEY")) {
			Logger.debug("ReceiverStaticAlwaysOn", "releaseAll()");
			WakeLocks.releaseExpired();
			Logger.debug("ReceiverStaticAlwaysOn", "releaseAll() done");
		}
		else if (new UsbEventReporter(c).report(intent)) {
			Logger.debug("ReceiverStaticAlwaysOn", "Reporting USB event: " + action);
		}
		else {
			Logger.warn("ReceiverStaticAlwaysOn", "unhandled action: " + action);
		}

	}
}
