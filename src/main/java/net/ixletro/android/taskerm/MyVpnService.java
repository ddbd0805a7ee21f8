/*
 * Keeps a static set of packages to cut off. After every start command it rebuilds a VPN tunnel
 * that routes all IPv4 and IPv6 traffic of just those packages into an interface it never reads.
 * When the set is empty, per-app routing is unavailable or the VPN has not been agreed to, the
 * service stops itself. Revoking the VPN empties the set, while destroying the service only closes
 * the tunnel.
 */
package net.ixletro.android.taskerm;

import android.content.Intent;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Network Access (173): takes apps off the network with a VPN that routes their traffic into an
 * interface that nothing reads. Started with the mode (an index into getChoiceLabels) under
 * "mode" and the app's package under "pkg". Routing single apps needs Android 6
 * (Mirror.VpnApplicationApi), and the user must have agreed to the VPN once (VpnService.prepare).
 */
public class MyVpnService extends VpnService {

    private static final String TAG = "MyVpnService";

    private static final int MODE_BLOCK = 0;
    private static final int MODE_ALLOW = 1;

    // packages kept off the network, across starts of the service
    private static final Set<String> blocked = new HashSet<>();

    private ParcelFileDescriptor tunnel = null;

    public static String[] getChoiceLabels(Resources r) {
        return ResourceStrings.getStrings(r, new int[] {
                R.string.ml_block, R.string.ml_allow, R.string.ml_allow_all
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String pkg = intent.getStringExtra("pkg");
            int mode = intent.getIntExtra("mode", MODE_ALLOW);
            // Block with a package adds it, and allow removes its package. Any other case, block
            // without a package included, empties the set. A missing mode counts as allow.
            if (mode == MODE_BLOCK && pkg != null)
                blocked.add(pkg);
            else if (mode == MODE_ALLOW)
                blocked.remove(pkg);
            else
                blocked.clear();
        }
        rebuild();
        // The service is not restarted by the system on its own after being killed.
        return START_NOT_STICKY;
    }

    private void rebuild() {
        // The old tunnel is closed first, so each rebuild starts from none, and an empty set or a
        // failed establish leaves none.
        closeTunnel();

        if (blocked.isEmpty() || !Mirror.VpnApplicationApi.hasAddAllowedApplication()) {
            if (!blocked.isEmpty())
                Logger.warn(TAG, "blocking single apps needs Android 6");
            stopSelf();
            return;
        }

        Builder builder = new Builder()
                .setSession(TAG)
                .addAddress("10.215.0.1", 32)
                .addAddress("fd00:215::1", 128)
                .addRoute("0.0.0.0", 0)
                .addRoute("::", 0);
        for (String pkg : blocked)
            Mirror.VpnApplicationApi.addAllowedApplication(builder, pkg);

        tunnel = builder.establish();
        // establish gives null when the user has not prepared the VPN for this app.
        if (tunnel == null) {
            Logger.warn(TAG, "VPN not prepared");
            stopSelf();
        }
    }

    private void closeTunnel() {
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException e) {
                Logger.logWarningException(TAG, "close", e);
            }
            // Cleared even when closing failed, so one descriptor is never closed twice.
            tunnel = null;
        }
    }

    @Override
    public void onRevoke() {
        blocked.clear();
        closeTunnel();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        closeTunnel();
        super.onDestroy();
    }
}
