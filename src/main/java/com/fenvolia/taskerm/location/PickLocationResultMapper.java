/*
 * Converts the untyped Result from the pick action into a typed GenericResult of GeoPoint and
 * ThrowableErrorInfo.
 */
package com.fenvolia.taskerm.location;

import io.reactivex.functions.Function;

import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ThrowableErrorInfo;

final class PickLocationResultMapper implements Function<Result, GenericResult<GeoPoint, ThrowableErrorInfo>> {
	public static final PickLocationResultMapper INSTANCE = new PickLocationResultMapper();

	PickLocationResultMapper() {
	}

	public final GenericResult<GeoPoint, ThrowableErrorInfo> toPickResult(Result it) {
		Object obj = null;
		GenericResult result;
		if (it.isSuccess()) {
			// The payload is kept only when it is a non-null GeoPoint. A success whose payload is
			// anything else still maps to success, with a null payload.
			if (it.isSuccess() && (it instanceof GenericResult) && ((GenericResult) it).getPayload() != null && (((GenericResult) it).getPayload() instanceof GeoPoint)) {
				obj = ((GenericResult) it).getPayload();
			}
			result = new GenericResult(true, obj, null, 4, null);
		} else {
			// A failure maps to a non-success result whose payload and error argument are both
			// null.
			result = new GenericResult(false, obj, null);
		}
		return result;
	}

	@Override
	public GenericResult<GeoPoint, ThrowableErrorInfo> apply(Result obj) {
		return toPickResult(obj);
	}
}
