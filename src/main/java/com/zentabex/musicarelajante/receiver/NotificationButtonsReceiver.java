/*
 * Turns taps on the playback notification's buttons into calls on the static PlayerService and
 * NotificationHandler. Only while the activity is visible, it then sends a refresh broadcast so
 * the in-app controls match. Close and pause both pause playback and set pausedByUser, and close
 * also deletes the notification. Next and previous disable the notification buttons before
 * changing track, and ask for a playback refresh rather than a play/pause one.
 */
package com.zentabex.musicarelajante.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentabex.musicarelajante.MainApplication;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.NotificationHandler;
import com.zentabex.musicarelajante.services.PlayerService;

public class NotificationButtonsReceiver extends BroadcastReceiver {

    /**
     * Broadcast that asks the visible screen to redraw only its play/pause button.
     */
    public static final String BROADCAST_ACTION_REFRESH_PLAY_PAUSE = "com.zentabex.musicarelajante.action.UPDATE_PLAY_PAUSE";
    /**
     * Broadcast sent after next or previous, when the whole playback view has to refresh.
     */
    public static final String BROADCAST_ACTION_REFRESH_REPRO      = "com.zentabex.musicarelajante.action.UPDATE_REPRO";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any action other than the five Config constants reaches default and does nothing.
        switch (intent.getAction()) {
            case Config.NOTIFICATION_CLOSE:
                /*
                 * Música pausada por notificación
                 *
                 */
                PlayerService.pause();
                PlayerService.pausedByUser = true;
                // Unlike the pause button, close also removes the notification itself.
                NotificationHandler.delete();

                /* Si estamos dentro de la app entonces
                 * actualizamos el botón de reproducción
                 *
                 */
                if (MainApplication.isActivityVisible()) {
                    // If the activity is not visible, no refresh is sent, so the screen has to
                    // read the current state when it next appears.
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                }
                break;

            case Config.NOTIFICATION_PLAY:
                PlayerService.playSong();

                if(MainApplication.isActivityVisible()) {
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                }
                break;

            case Config.NOTIFICATION_PAUSE:
                PlayerService.pause();
                PlayerService.pausedByUser = true;

                if (MainApplication.isActivityVisible()) {
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                }
                break;

            case Config.NOTIFICATION_NEXT:
                // The buttons are disabled before the track change starts.
                NotificationHandler.disableButtons();
                PlayerService.next();

                if (MainApplication.isActivityVisible()) {
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_REPRO));
                }
                break;

            case Config.NOTIFICATION_PREVIOUS:
                NotificationHandler.disableButtons();
                PlayerService.previous();

                if (MainApplication.isActivityVisible()) {
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_REPRO));
                }
                break;

            default: break;
        }
    }
}
