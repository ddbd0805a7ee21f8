/*
 * Handles internal and time broadcasts. Most actions only choose an event type and optional extras
 * for a fresh MonitorService intent, which is started once at the end. QSORUM, SMSEY, WIDICKYUM
 * and notification buttons are handled directly and leave the event type at -1, so nothing more is
 * started. Nothing runs until isEnabled allows it.
 */
package net.ixletro.android.taskerm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.taskerm.util.BridgeStore;

public class ReceiverStaticInternal extends BroadcastReceiver {
	private static boolean isEnabled() { return !AppUtil.isBeforeJellyBean() || enabled; }

	private static boolean enabled = false;
	public static void setEnabled(boolean enable) { enabled = enable; }
	
	public void onReceive (Context c, Intent intent)
	{
		if (isEnabled()) {
			int eventType = -1; // default indicates not to queue

			String action = intent.getAction();
			if (action == null) {
				Logger.error("ReceiverStaticInternal", "received null action");
				return;
			}

			Logger.debug("ReceiverStaticInternal", "r: " + action);

			// Built up front, but started only when a branch sets an event type.
			Intent mi = new Intent(c, MonitorService.class);

			if (action.equals("net.ixletro.android.tasker.ALARUM")) {
				eventType = 9998;
			} else if (action.equals("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					mi.putExtras(extras);
				}
				eventType = 9982;
			}
			else if (action.equals("net.ixletro.android.tasker.CALARUM")) {
				// The csrc value is copied even when it is missing, as -1.
				int csrc = intent.getIntExtra("csrc", -1);

				mi.putExtra("csrc", csrc);
				eventType = 9988;
			}
			else if (action.equals("net.ixletro.android.tasker.COOLORUM")) {
				eventType = 9984;
			}
			else if (action.equals("net.ixletro.android.tasker.QSORUM")) {
				MonitorService.handleIntent(c, intent, -1);
			}
			else if (action.equals("net.ixletro.android.tasker.WIDICKYUM")) {
				// insert intent into execution pipeline for action

				BridgeStore.restoreExtras(intent);
				// BridgeStore has just restored extras into this intent; it is then retargeted to
				// ExecuteService and queued.
				intent.setComponent(
						new ComponentName(
								c.getPackageName(),
								ExecuteService.class.getName()));
				
				ExecuteService.enqueueIntent(c, intent);
			}
			else if (action.equals("net.ixletro.android.tasker.MNUM")) { // notification button
				int type = intent.getIntExtra("type", -1);

				switch (type) {
					case 1:
						MonitorService.onNotificationButton(c, true);
						break;
					case 2: // task launch
						String taskName = intent.getData().getAuthority();

						TaskerDataStore runner = TaskerDataStore.getActiveData(c);
						if (runner.hasTask(taskName)) // sanity check
							ExecuteService.executeTask(c, runner.getTask(taskName), null, "nbutton", false);
						else
							Logger.error("ReceiverStaticInternal", "launchTaskFromNotButton: unknown task: " + taskName);

						break;
					default:
						Logger.warn("ReceiverStaticInternal", "unknown notification button type specified: " + type);
				}
			}
			else if (action.equals("net.ixletro.android.tasker.ANOFFCHECKORUM")) {
				eventType = 9999;

				// Copies all extras of the received intent.
				mi.putExtras(intent);
			}
			else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
				eventType = 9992;
			}
			else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				eventType = 9990;
			}
			else if (action.equals(Intent.ACTION_DATE_CHANGED)) {
				eventType = 9991;
			}
            else if (action.equals("net.ixletro.android.tasker.CCARMYUM")) {
                eventType = 9985;
            }
            else if (action.equals("net.ixletro.android.tasker.SMSEY")) {
				// The ordered broadcast's result code is passed on as extra rcvres.
				int rcode = getResultCode();

				intent.putExtra("rcvres", rcode);

				MonitorService.handleIntent(c, intent, -1);
			}
			else
				Logger.warn("ReceiverStaticInternal", "action code unhandled:" + action);

			if (eventType != -1) {
				mi.putExtra("eventType", eventType);
				// A start failure is logged instead of escaping onReceive.
				try {
					MonitorService.startWithIntent(c, mi);
				}
				catch (Exception e) {
					Logger.logException("ReceiverStaticInternal", "handling " + action, e);
				}
			}
		}
	}

}
