/*
 * Callback contract through which audio focus changes reach the player.
 */
package com.zentabex.musicarelajante.extras;

public interface MusicFocusable {
	
	public void onGainedAudioFocus();

	public void onLostAudioFocus(boolean canDuck);
}
