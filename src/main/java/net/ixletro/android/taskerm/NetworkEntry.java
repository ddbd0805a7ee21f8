/*
 * Lists network entries. From SDK 21 it delegates to NetworkStates. Otherwise it wraps each
 * NetworkInfo from getAllNetworkInfo in an entry whose connected flag stays false.
 */
package net.ixletro.android.taskerm;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkEntry {
    NetworkInfo info;
    boolean connected = false;

    public static NetworkEntry[] getNetworks(ConnectivityManager cm) {
        if (supportsNetworkApi()) {
            return NetworkStates.getNetworkStates(cm);
        } else {
            NetworkInfo[] networks = cm.getAllNetworkInfo();

            NetworkEntry[] entries = new NetworkEntry[networks.length];

            for (int i = 0; i < networks.length; i++) {
                entries[i] = new NetworkEntry();
                entries[i].info = networks[i];
            }

            return entries;
        }
    }

    /**
     * SDK 21 or later selects the NetworkStates path in getNetworks.
     */
    public static boolean supportsNetworkApi() {
        return AppUtil.getSdkVersion() >= 21;
    }

    public static boolean hasNetworkSupport() {
        return AppUtil.isMarshmallowOrLater();
    }
}
