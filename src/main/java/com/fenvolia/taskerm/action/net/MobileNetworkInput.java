/*
 * Holds the two inputs of the mobile network action: the network type at annotation index 0 and a
 * SIM card string at index 1. Both start null. MobileNetworkAction rejects a null type with an
 * error, and a simCard that matches no subscription makes it use the default subscription.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.net.MobileNetworkType;

public final class MobileNetworkInput {
    @InputOutputArg(getIndex = 0)
    private MobileNetworkType type;
    @InputOutputArg(getIndex = 1)
    private String simCard;

    public MobileNetworkInput(MobileNetworkType type, String simCard) {
        this.type = type;
        this.simCard = simCard;
    }

    public final MobileNetworkType getType() {
        return this.type;
    }

    public final void setType(MobileNetworkType mobileNetworkType) {
        this.type = mobileNetworkType;
    }

    public final String getSimCard() {
        return this.simCard;
    }

    public final void setSimCard(String str) {
        this.simCard = str;
    }

    public MobileNetworkInput() {
        this(null, null);
    }
}
