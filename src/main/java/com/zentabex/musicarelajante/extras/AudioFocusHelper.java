/*
 * Requests and releases music-stream audio focus through AudioManager and turns the system's focus
 * callbacks into MusicFocusable calls. A gain calls onGainedAudioFocus, a full or transient loss
 * reports canDuck false, and a transient loss that allows ducking reports canDuck true.
 */
package com.zentabex.musicarelajante.extras;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager mAM;
	MusicFocusable mFocusable; // interface para enviar mensagens

	public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
		mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}

	public boolean requestFocus() {
		// True only when focus is granted; this object is the listener, so later changes arrive in
		// onAudioFocusChange.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM
				.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
	}

	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM
				.abandonAudioFocus(this);
	}

	public void onAudioFocusChange(int focusChange) {
		if (mFocusable == null)
			return;
		switch(focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			mFocusable.onGainedAudioFocus();
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			mFocusable.onLostAudioFocus(false);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			mFocusable.onLostAudioFocus(true);
			break;
		// Any other focus code is ignored.
		default:
		}
	}
}
