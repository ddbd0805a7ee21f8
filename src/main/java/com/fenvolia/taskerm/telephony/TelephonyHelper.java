/*
 * Telephony helpers: two call TelephonyManager methods by name through ReflectionHelper and map
 * any exception to null, and one attaches a phone account handle to an Intent when the SIM id
 * resolves to one on API 23 or later.
 */
package com.fenvolia.taskerm.telephony;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.fenvolia.taskerm.util.SdkLevel;
import com.fenvolia.taskerm.util.ReflectionHelper;

import java.util.List;

public final class TelephonyHelper {
    // Hidden API, reached through reflection; any failure yields null
    public static final Integer getSubId(TelephonyManager receiver, PhoneAccount account){
        try {
            return ((Integer) ReflectionHelper.getMethodCaller(receiver, "getSubIdForPhoneAccount", "subidtelephony", false, 4, null).call(account));
        } catch (Exception e) {
            return null;
        }
    }

    public static final List<NeighboringCellInfo> getNeighboringCells(TelephonyManager receiver){
        try {
            // Null here means either a failed call or a null result; callers cannot tell them
            // apart.
            return ((List<NeighboringCellInfo>) ReflectionHelper.getMethodCaller(receiver, "getNeighboringCellInfo", "getNeighboringCellInfo", false, 4, null).call());
        } catch (Exception e) {
            return null;
        }
    }

    @TargetApi(value=23)
    public static final void putPhoneAccountExtra(Intent receiver, Context context, String simCardId){
        // @TargetApi only quiets lint; this runtime check keeps PhoneAccountHandle code off older
        // devices.
        if (SdkLevel.isBelowMarshmallow()) {
            return;
        }
        CharSequence charSequence = (CharSequence) simCardId;
        // Null and empty ids both leave the intent untouched.
        if ((charSequence != null ? charSequence.length() : 0) == 0) {
            return;
        }
        PhoneAccountHandle phoneAccountHandle = SimCards.SimCardsAccess.getPhoneAccountHandle(context, simCardId);
        if (phoneAccountHandle != null) {
            // The key is the standard TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE string.
            receiver.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", (Parcelable) phoneAccountHandle);
        }
    }
}
