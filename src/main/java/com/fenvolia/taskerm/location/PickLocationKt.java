/*
 * Serializes the pick arguments to JSON and runs the activity-for-result action with that string.
 * It then maps the action's Result into a GenericResult carrying the picked GeoPoint.
 */
package com.fenvolia.taskerm.location;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import android.content.Context;

import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.ThrowableErrorInfo;

public final class PickLocationKt {
	public static final Single<GenericResult<GeoPoint, ThrowableErrorInfo>> pickLocation(Context context, PickLocationArgs pickLocationArgs) {
		// The JSON string becomes the action's args, which reach ActivityPickLocation as the
		// "args" intent extra.
		Single single = new GenericActionActivityPickLocation(TaskerExtensions.toJson(pickLocationArgs)).run(context).map((Function) PickLocationResultMapper.INSTANCE);
		return single;
	}
}
