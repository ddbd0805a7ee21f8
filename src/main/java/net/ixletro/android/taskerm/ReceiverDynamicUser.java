/*
 * Receives broadcasts for one profile and may abort them by the same profile rule as
 * ReceiverDynamic. It always forwards them to MonitorService.handleUserIntent with the profile id,
 * or -1. Unlike ReceiverDynamic it has no null-action check and no skip flag.
 */
package net.ixletro.android.taskerm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverDynamicUser extends BroadcastReceiver {
	public TaskerProfile profile;
	/**
	 * Public and read on every receive, so a later change affects the next broadcast.
	 */
	public boolean abort = false;
	
	public ReceiverDynamicUser(boolean abort, TaskerProfile profile)
	{
		this.abort = abort;
		this.profile = profile;
	}
	
	@Override
	public void onReceive (Context c, Intent intent)
	{
		Logger.debug("RDU", "onReceive: pID: " + ((profile == null) ? "-" : profile.getProfileId())+ " abort: " + abort);
		
		if (abort) {
			Logger.debug("RDU", "abort: haveProfile: " + (profile != null));
			
			// abort when there is no profile, or when it is available with at most one inactive
			boolean doit = true;
			if (profile == null) {
				Logger.debug("RDU", "abort: profile null");
			}
			else if (profile.isAvailable() && (profile.getInactiveCount() <= 1)) {
				Logger.debug("RDU", 
						 "abort: enabled: " + profile.isAvailable() + 
						 " inactive: " + profile.getInactiveCount());
			}
			else
				doit = false;
			
			// A failed abort is only logged, so the forwarding below still happens.
			if (doit) {
				try {
					Logger.debug("RDU", "abort: doit");
					abortBroadcast();
				}
				catch (Exception e) {
					Logger.warn("RDU", "abortBroadcast error: " + e.toString());
				}
			}
		}
		
		MonitorService.handleUserIntent(c, intent, (profile == null) ? -1 : profile.getProfileId());
	}
}
