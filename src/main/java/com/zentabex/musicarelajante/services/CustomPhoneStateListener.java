/*
 * Pauses PlayerService's static player when a call rings or is answered and resumes it when the
 * line goes idle; each change sends the Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE broadcast through
 * the service.
 */
package com.zentabex.musicarelajante.services;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zentabex.musicarelajante.extras.Config;

/*
 * Pausa la música cuando entra o se contesta una llamada y la reanuda
 * al terminar la llamada, solo si fue pausada por la llamada.
 */
public class CustomPhoneStateListener extends PhoneStateListener {

    private PlayerService mService;
    /**
     * Set only when this listener paused playback, so music the user had paused is not started
     * when the call ends.
     */
    private boolean mPausedByCall = false;

    public CustomPhoneStateListener(PlayerService service) {
        super();
        this.mService = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Ringing and then answering give two events; the second finds playback already
                // paused and keeps the flag set by the first.
                if (PlayerService.isPlaying) {
                    PlayerService.pause();
                    mPausedByCall = true;
                    mService.sendBroadcast(new Intent(Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE));
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (mPausedByCall) {
                    // Cleared first, so a later idle state without a new pause does nothing; if
                    // playback has already resumed, nothing is restarted.
                    mPausedByCall = false;
                    if (!PlayerService.isPlaying) {
                        PlayerService.playSong();
                        mService.sendBroadcast(new Intent(Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE));
                    }
                }
                break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
