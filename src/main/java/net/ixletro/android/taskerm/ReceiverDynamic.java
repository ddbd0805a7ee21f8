/*
 * Receives broadcasts for one TaskerProfile, or for none, may abort ordered broadcasts, and passes
 * each one to MonitorService.handleIntent with the profile id, or -1 when there is no profile.
 * skipNextReceive sets a one-shot flag that makes the next broadcast vanish, with no abort and no
 * forwarding.
 */
package net.ixletro.android.taskerm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ReceiverDynamic extends BroadcastReceiver {
	public TaskerProfile profile;
	public boolean abortEnabled = false;
	public boolean ignoreNext = false;
	private IntentFilter filter;
	/**
	 * Stored only for getFilter and getId; onReceive never reads filter or id.
	 */
	private int id;

	public ReceiverDynamic (boolean abort, TaskerProfile profile, IntentFilter filter, int id)
	{
		this.abortEnabled = abort;
		this.profile = profile;
		this.filter = filter;
		this.id = id;
	}

	public void skipNextReceive()
	{ ignoreNext = true; }
		
	public void onReceive (Context c, Intent intent)
	{
		String action = intent.getAction();
		if (action == null) {
			Logger.warn("ReceiverDynamic", "null action received");
		}
			
		else {
			Logger.debug("ReceiverDynamic", "onReceive: pID: " + ((profile == null) ? "-" : profile.getProfileId())+ " action: " + action);
		
			// A null-action broadcast never reaches this check, so it leaves the flag set.
			if (ignoreNext) {   // drop the one broadcast flagged by skipNextReceive()
				ignoreNext = false;
			}
			else {
				// Example: with abort on and the profile available with inactive count 2, nothing
				// is aborted, but the broadcast is still forwarded below.
				if (abortEnabled && 
					((profile == null) || 
					   (profile.isAvailable() && (profile.getInactiveCount() <= 1)))) {
				
					try {
						abortBroadcast();
					
						// The suffix match ignores case; if abortBroadcast throws, the done intent
						// is not sent either.
						if (action.toLowerCase().endsWith(".ALARM_ALERT".toLowerCase())) {
							Logger.debug("ReceiverDynamic", "broadcast alarm done intent for blocked alarm intent " + action);
							Logger.logIntent("ReceiverDynamic", intent);
							Intent doneIntent = EventSpecs.getAlarmIntent(c.getPackageManager());
							if (doneIntent == null)
								Logger.error("ReceiverDynamic", "no done intent");
							else
								c.sendBroadcast(doneIntent);
						}
					}
					catch (Exception e) {
						Logger.warn("ReceiverDynamic", "abortBroadcast error: " + e.toString());
					}
				}
				
				MonitorService.handleIntent(c, intent, (profile == null) ? -1 : profile.getProfileId());
			}
		}
	}

	public IntentFilter getFilter() { return filter; }
	public int getId() { return id; }
}
