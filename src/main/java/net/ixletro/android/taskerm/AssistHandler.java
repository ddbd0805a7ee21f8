/*
 * Receives an assist request and, when the ContextUtils.isFeatureAvailable check passes, forwards
 * it as an event to MonitorService along with the original extras. A null intent, a null action or
 * any other action is passed to startNextMatchingActivity instead. After either path the activity
 * finishes without showing anything.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.taskerm.util.ContextUtils;

/**
 * 
 * Handle android.intent.action.ASSIST application intent 
 *
 */
public class AssistHandler extends Activity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);	

		Intent assistIntent = getIntent();

		final String lc = "AH";

		if(ContextUtils.isFeatureAvailable(this, 201, R.string.en_assist, R.string.dc_assist_explained, "https://youtu.be/OTLfQfeZRNQ")) {

			boolean done = false;
			if (assistIntent != null) {

				String act = assistIntent.getAction();
				if (act == null)
					Logger.info(lc, "null action");
				else if (act.equals("android.intent.action.ASSIST")) {
					Logger.debug(lc, "received " + act);

					// send new intent to monitor

					Intent outIntent = new Intent();
					// The action name, a numeric event type and the incoming extras bundle are
					// packed as extras for MonitorService.sendEvent.
					outIntent.putExtra("eventAct", "android.intent.action.ASSIST");
					outIntent.putExtra("eventType", 9996);
					outIntent.putExtra("eventExt", assistIntent.getExtras());
					outIntent.setComponent(new ComponentName(getPackageName(), MonitorService.class.getName()));

					MonitorService.sendEvent(this, outIntent);
					done = true;
				}
			}

			// Hands anything other than an assist request to the next activity that matches the
			// intent.
			if (!done)
				startNextMatchingActivity(assistIntent);

			finish();
		}
	}
}
