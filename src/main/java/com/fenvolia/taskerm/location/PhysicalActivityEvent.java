/*
 * Wraps an ActivityTransitionEvent together with the intent it came from and a flag saying whether
 * it was a real transition. The constructor resolves the event's activity type to an ActivityType
 * constant once.
 */
package com.fenvolia.taskerm.location;

import android.content.Intent;

import com.google.android.gms.location.ActivityTransitionEvent;

import net.ixletro.android.taskerm.Logger;

public final class PhysicalActivityEvent {
	private final ActivityTransitionEvent transitionEvent;
	private final Intent intent;
	private final boolean fromTransition;
	private final ActivityType activityType;

	public PhysicalActivityEvent(ActivityTransitionEvent activityTransitionEvent, Intent intent, boolean fromTransition) {
		this.transitionEvent = activityTransitionEvent;
		this.intent = intent;
		this.fromTransition = fromTransition;
		// Linear search for the first constant whose code equals the event's activity type. An
		// unmatched code throws instead of storing null, so activityType is never null after
		// construction.
		ActivityType[] values = ActivityType.values();
		int length = values.length;
		int i = 0;
		ActivityType matching;
		while (true) {
			if (i >= length) {
				matching = null;
				break;
			}
			matching = values[i];
			if (matching.getCode() == this.transitionEvent.getActivityType()) {
				break;
			}
			i++;
		}
		if (matching == null) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("Invalid activity type ");
			stringBuilder.append(this.transitionEvent.getActivityType());
			throw new RuntimeException(stringBuilder.toString());
		}
		this.activityType = matching;
	}

	public final boolean isEntered() {
		// Transition type 0 counts as entered, and every other value counts as exited.
		return this.transitionEvent.getTransitionType() == 0;
	}

	/**
	 * Logs one line under the "PhysicalStuff" tag, for example "Received update: entered "
	 * followed by the ActivityType's string form.
	 */
	public final void logUpdate(String typeOfUpdate) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Received ");
		stringBuilder.append(typeOfUpdate);
		stringBuilder.append(": ");
		stringBuilder.append(isEntered() ? "entered" : "exited");
		stringBuilder.append(' ');
		stringBuilder.append(this.activityType);
		Logger.log("PhysicalStuff", stringBuilder.toString());
	}
}
