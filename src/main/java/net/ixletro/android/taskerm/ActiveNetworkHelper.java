/*
 * Returns the connectivity manager's active network, typed as Object rather than Network.
 */
package net.ixletro.android.taskerm;

import android.net.ConnectivityManager;

public class ActiveNetworkHelper {

    public static Object getActiveNetwork(ConnectivityManager connectivityManager) {
        return connectivityManager.getActiveNetwork();
    }
}
