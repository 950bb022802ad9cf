/*
 * Holds the recommended playlists answer; getResults returns the list itself, which is empty when
 * the key is missing.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Respuesta de "playlist.json": {"playlists": [...]}.
 */
public class DataPlaylist implements Serializable {

    private ArrayList<Playlist> playlists = new ArrayList<>();

    public ArrayList<Playlist> getResults() {
        return playlists;
    }
}
