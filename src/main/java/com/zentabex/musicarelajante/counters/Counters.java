/*
 * Adds one to a per-song play count kept in the app preferences, under a key built from a fixed
 * prefix and the song id.
 */
package com.zentabex.musicarelajante.counters;

import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.pojo.Song;

/*
 * Contador de reproducciones: PlayerService cuenta una canción como
 * escuchada a los 30 s. Se guarda por código de canción en las preferencias.
 */
public class Counters {

    private static final String PLAY_COUNT = "play_count_";

    public static void Save(Song song) {
        String key = PLAY_COUNT + song.getId();
        // A missing key reads as 0, so the first save for a song stores 1.
        Config.getPreference().putInt(key, Config.getPreference().getInt(key, 0) + 1);
    }
}
