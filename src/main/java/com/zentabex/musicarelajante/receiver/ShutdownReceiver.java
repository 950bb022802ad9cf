/*
 * Logs the received action under the tag "Shutdown" and then calls PlayerService.externalRelease,
 * whatever the action is.
 */
package com.zentabex.musicarelajante.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zentabex.musicarelajante.services.PlayerService;

public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v("Shutdown", intent.getAction());

        PlayerService.externalRelease();
    }
}
