/*
 * Input for switching a named tunnel. Index 0 says whether the tunnel should be up, and index 1
 * gives the tunnel's name, which must not be null.
 */
package com.fenvolia.taskerm.function;

import kotlin.jvm.internal.Intrinsics;
import net.ixletro.android.taskerm.R;

public final class InputWireGuardSetTunnel {
    @FunctionInput(index = 0, explanationResId = R.string.pl_enable)
    private final boolean setTunnelUp;
    @FunctionInput(index = 1, explanationResId = R.string.pl_name)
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
