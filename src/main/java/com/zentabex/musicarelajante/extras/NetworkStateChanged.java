/*
 * Event object holding one flag, set in the constructor and only read afterwards through
 * isInternetConnected.
 */
package com.zentabex.musicarelajante.extras;

/*
 * Evento de EventBus: cambió el estado de la conexión a Internet
 */
public class NetworkStateChanged {

    private boolean mIsInternetConnected;

    public NetworkStateChanged(boolean isInternetConnected) {
        this.mIsInternetConnected = isInternetConnected;
    }

    public boolean isInternetConnected() {
        return this.mIsInternetConnected;
    }
}
