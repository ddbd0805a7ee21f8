/*
 * Brings a named WireGuard tunnel up or down by sending an explicit broadcast to the WireGuard
 * app's tunnel receiver. getPermissions asks for the WireGuard tunnel-control permission. doIt
 * picks the up or down action from the input's flag, puts the tunnel name in the tunnel extra, and
 * returns right after sending.
 */
package com.fenvolia.taskerm.function;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.R;

public final class WireGuardSetTunnel extends FunctionBase<InputWireGuardSetTunnel, OutputWireGuardSetTunnel> {
    @Override
    protected int getNameResId() {
        return R.string.wireguard_set_tunnel;
    }

    @Override
    protected Class<InputWireGuardSetTunnel> getInputClass() {
        return InputWireGuardSetTunnel.class;
    }

    @Override
    public Class<OutputWireGuardSetTunnel> getOutputClass() {
        return OutputWireGuardSetTunnel.class;
    }

    @Override
    protected String[] getPermissions(Context context, InputWireGuardSetTunnel input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");

        // The permission list is the same for every input.
        String[] strings = new String[]{"com.wireguard.android.permission.CONTROL_TUNNELS"};
        return strings;
    }

    @Override
    public OutputWireGuardSetTunnel doIt(Context context, InputWireGuardSetTunnel input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");

        Intent intent = new Intent();
        // The component is set explicitly, so only that receiver in the WireGuard package can get
        // this intent.
        intent.setComponent(new ComponentName("com.wireguard.android", "com.wireguard.android.model.TunnelManager$IntentReceiver"));
        intent.setAction(input.getSetTunnelUp() ? "com.wireguard.android.action.SET_TUNNEL_UP" : "com.wireguard.android.action.SET_TUNNEL_DOWN");
        intent.putExtra("tunnel", input.getTunnelName());
        // sendBroadcast does not wait for a reply, so the empty output shows only that the intent
        // was sent, not that the tunnel changed state.
        context.sendBroadcast(intent);
        return new OutputWireGuardSetTunnel();
    }
}
