/*
 * Holds the three result lists of one search; each starts empty, so a category missing from the
 * answer reads as an empty list, and the getters return the lists themselves.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Resultado de una búsqueda: {"songs": [...], "artists": [...], "albums": [...]}.
 */
public class DataSearch implements Serializable {

    private ArrayList<Song> songs = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();

    public ArrayList<Song> getSongsResults() {
        return songs;
    }

    public ArrayList<Artist> getArtistResults() {
        return artists;
    }

    public ArrayList<Album> getAlbumsResults() {
        return albums;
    }
}
