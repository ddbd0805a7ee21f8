/*
 * Forwards media-button broadcasts to MonitorService.handleIntent with profile id -1, after
 * logging any attached key event. Other actions are logged and ignored, and nothing happens until
 * isEnabled allows it.
 */
package net.ixletro.android.taskerm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ReceiverStaticMediaButton extends BroadcastReceiver {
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
		Logger.debug("ReceiverStaticMediaButton", "onreceive");
		if (isEnabled()) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						Object ke = extras.get(Intent.EXTRA_KEY_EVENT);
						if (ke != null)
							Logger.debug("ReceiverStaticMediaButton", ke.toString());
					}

					MonitorService.handleIntent(c, intent, -1);
				}
				else
					Logger.warn("ReceiverStaticMediaButton", "action code unhandled");
			}
		}
	}
}
