/*
 * Holds a genre's artists, still wrapped under the "artist" key, together with its songs; both
 * getters return the lists themselves, which stay empty when a key is missing.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Respuesta de "genre-artists-songs.json": los artistas del género, cada uno bajo la clave
 * "artist", y sus canciones: {"artists": [{"artist": {...}}, ...], "songs": [...]}.
 */
public class DataArtistsSongs implements Serializable {

    private ArrayList<HashMap<String, Artist>> artists = new ArrayList<>();
    private ArrayList<Song> songs = new ArrayList<>();

    public ArrayList<HashMap<String, Artist>> getDataArtists() {
        return artists;
    }

    public ArrayList<Song> getResultsSongs() {
        return songs;
    }
}
