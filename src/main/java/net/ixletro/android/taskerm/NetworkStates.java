/*
 * Lists every network known to the ConnectivityManager as a NetworkEntry holding that network's
 * NetworkInfo. Only the entry equal to the active network is marked connected. When
 * NetworkEntry.hasNetworkSupport is false, no active network is fetched, so equals(null) fails for
 * every network and none is marked.
 */
package net.ixletro.android.taskerm;

import android.net.ConnectivityManager;
import android.net.Network;

public class NetworkStates {
    public static NetworkEntry[] getNetworkStates(ConnectivityManager cm) {
        Network[] networks = cm.getAllNetworks();

        Object active = NetworkEntry.hasNetworkSupport()
                ? ActiveNetworkHelper.getActiveNetwork(cm)
                : null;

        NetworkEntry[] networkInfos = new NetworkEntry[networks.length];
        for (int k = 0; k < networks.length; k++) {
            networkInfos[k] = new NetworkEntry();
            networkInfos[k].info = cm.getNetworkInfo(networks[k]);

            if (networks[k].equals(active)) {
                networkInfos[k].connected = true;
            }
        }
        return networkInfos;
    }
}
