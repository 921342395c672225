/*
 * Answers connectivity by delegating to NetworkUtil.haveNetworkConnection.
 */
package com.talsato.Util;

import android.content.Context;

public class NetworkConnection {

    public static boolean isConnected(Context context) {
        return NetworkUtil.haveNetworkConnection(context);
    }
}
