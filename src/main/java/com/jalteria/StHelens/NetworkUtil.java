/*
 * Maps the active network from ConnectivityManager to a code: connected Wi-Fi gives 1, connected
 * mobile data gives 2, and anything else falls through to 0.
 */
package com.jalteria.StHelens;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells how the device reaches the internet: 1 on Wi-Fi, 2 on mobile data, TYPE_NOT_CONNECTED
 * otherwise.
 */
public class NetworkUtil {
    public static final int TYPE_NOT_CONNECTED = 0;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 2;
            }
        }
        // A connected network of any other type, such as Ethernet, also lands here, so callers
        // treat it as offline.
        return TYPE_NOT_CONNECTED;
    }
}
