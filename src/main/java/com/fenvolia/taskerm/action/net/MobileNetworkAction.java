/*
 * Runs the mobile network type action. It resolves a subscription id for the chosen SIM card, asks
 * MobileNetworkHelper to set the network type for that subscription and waits for the result. A
 * success is replaced by a result that carries the helper's transaction code as a
 * TransactionOutput, while a failure is returned as it came.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.util.SdkLevel;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.net.MobileNetworkHelper;
import com.fenvolia.taskerm.net.MobileNetworkType;
import com.fenvolia.taskerm.telephony.SimCards;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class MobileNetworkAction extends ActionRunner<MobileNetworkInput> {
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    @TargetApi(22)
    public Result execute(MobileNetworkInput input) {
        MobileNetworkType type = input.getType();
        if (type != null) {
            MobileNetworkHelper helper = new MobileNetworkHelper(getService());
            SubscriptionInfo info;
            Integer subscriptionId;
            // Looking up a SIM subscription needs API 22, which matches the TargetApi annotation.
            // On older releases, or when no subscription matches the input's simCard, the id stays
            // null.
            if (SdkLevel.isLollipopMr1OrLater()
                    && (info = SimCards.SimCardsAccess.findSubscription(getService(), input.getSimCard())) != null) {
                subscriptionId = info.getSubscriptionId();
            } else {
                subscriptionId = null;
            }
            // Without a matching SIM subscription, the default subscription is used (1 before API 24)
            if (subscriptionId == null) {
                subscriptionId = Build.VERSION.SDK_INT >= 24 ? SubscriptionManager.getDefaultSubscriptionId() : 1;
            }
            // blockingGet makes execute wait on the calling thread until the helper finishes.
            Result result = helper.setNetworkType(type, subscriptionId.intValue()).blockingGet();
            if (result.isSuccess()) {
                result = new GenericResult<>(true, new TransactionOutput(helper.getTransactionCode()), null);
            }
            return result;
        }
        return Results.errorMessage("No mobile network type received from input");
    }

    public MobileNetworkAction(ExecuteService service, Action action, Bundle taskVars, ActionBase<MobileNetworkInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }
}
