/*
 * Answers whether the device has a connected active network, asking the platform
 * ConnectivityManager each time it is called.
 */
package com.zentabex.musicarelajante.extras;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {

    private Context mContext;

    public CheckInternetConnection(Context context) {
        this.mContext = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, gives false, as does a null
            // ConnectivityManager below.
            return info != null && info.isConnected();
        }
        return false;
    }
}
