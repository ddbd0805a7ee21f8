/*
 * Forwards only NOTORUM broadcasts to MonitorService.handleIntent with profile id -1. Other
 * actions are logged, null actions are ignored, and nothing runs unless isEnabled allows it.
 */
package net.ixletro.android.taskerm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverStaticNotification extends BroadcastReceiver {
	/**
	 * Returns true whenever AppUtil.isBeforeJellyBean() is false; otherwise it returns true only
	 * after setEnabled(true).
	 */
	private static boolean isEnabled() { return !AppUtil.isBeforeJellyBean() || enabled; }

	private static boolean enabled = false;
	public static void setEnabled(boolean enable) { enabled = enable; }
	
	@Override
	public void onReceive (Context c, Intent intent)
	{
		if (isEnabled()) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("net.ixletro.android.tasker.NOTORUM")) {
					MonitorService.handleIntent(c, intent, -1);
				}
				else {
					Logger.warn("ReceiverStaticNotification", "action code unhandled");
				}
			}
			
		}
	}
}
