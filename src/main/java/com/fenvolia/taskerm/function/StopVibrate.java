/*
 * Cancels any ongoing vibration and returns an empty output. The vibrator comes from ContextUtils;
 * when it is null, the cancel is skipped and the function still succeeds.
 */
package com.fenvolia.taskerm.function;

import android.content.Context;
import android.os.Vibrator;

import com.fenvolia.taskerm.util.ContextUtils;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.R;

public final class StopVibrate extends FunctionBase<InputStopVibrate, OutputStopVibrate> {

	@Override
	protected int getNameResId() {
		return R.string.stop_vibrate;
	}

	@Override
	protected Class<InputStopVibrate> getInputClass() {
		return InputStopVibrate.class;
	}

	@Override
	public Class<OutputStopVibrate> getOutputClass() {
		return OutputStopVibrate.class;
	}

	@Override
	public OutputStopVibrate doIt(Context context, InputStopVibrate input) {
	    Intrinsics.checkParameterIsNotNull(context, "context");
	    Intrinsics.checkParameterIsNotNull(input, "input");
		Vibrator vibrator = ContextUtils.getVibrator(context);
		if (vibrator!=null) vibrator.cancel();
		return new OutputStopVibrate();
	}
}
