/*
 * Reports whether the device's active network is currently connected, using the system
 * ConnectivityManager.
 */
package com.talsato.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * True when the device's active network is connected.
     */
    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as disconnected. A network that is still
        // connecting also gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
