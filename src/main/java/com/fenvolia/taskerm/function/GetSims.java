/*
 * Lists the device's SIM cards by name through SimCards and wraps the array in OutputGetSims.
 * Through getPermissions it also declares that phone-state access is needed before the function
 * runs.
 */
package com.fenvolia.taskerm.function;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.telephony.SimCards;

import net.ixletro.android.taskerm.R;

public final class GetSims extends FunctionBase<InputGetSims, OutputGetSims> {
    @Override
    protected Class<InputGetSims> getInputClass() {
        return InputGetSims.class;
    }

    @Override
    public Class<OutputGetSims> getOutputClass() {
        return OutputGetSims.class;
    }

    @Override
    public OutputGetSims doIt(Context context, InputGetSims input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        String[] simNames = SimCards.SimCardsAccess.listSimCards(context);

        return new OutputGetSims(simNames);
    }

    @Override
    protected int getNameResId() {
        return R.string.get_sims;
    }

    @Override
    protected String[] getPermissions(Context context, InputGetSims input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // The same single permission is returned for every call; context and input are only
        // null-checked.
        return new String[]{"android.permission.READ_PHONE_STATE"};
    }
}
