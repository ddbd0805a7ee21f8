/*
 * Specializes the generic permission activity helper for ActivityPickLocation, passing the
 * activity up to its base and adding no behavior of its own.
 */
package com.fenvolia.taskerm.location;

import android.app.Activity;

import com.fenvolia.taskerm.helper.PermissionActivityHelper;

public final class ActivityPickLocationHelper extends PermissionActivityHelper<ActivityPickLocation> {
	public ActivityPickLocationHelper(ActivityPickLocation activityPickLocation) {
		super(activityPickLocation);
	}
}
