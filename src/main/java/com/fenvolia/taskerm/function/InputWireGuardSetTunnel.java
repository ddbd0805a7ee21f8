package com.fenvolia.taskerm.function;

import kotlin.jvm.internal.Intrinsics;

/**
 * The tunnel name must not be null; true brings it up, false takes it down.
 */
public final class InputWireGuardSetTunnel {
    private final boolean setTunnelUp;
    private final String tunnelName;

    public InputWireGuardSetTunnel(boolean setTunnelUp, String tunnelName) {
        Intrinsics.checkParameterIsNotNull(tunnelName, "tunnelName");
        this.setTunnelUp = setTunnelUp;
        this.tunnelName = tunnelName;
    }

    public final boolean getSetTunnelUp() {
        return setTunnelUp;
    }

    public final String getTunnelName() {
        return tunnelName;
    }
}
