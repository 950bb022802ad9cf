/*
 * Holds a songs answer, returned whole or cut to a count, optionally shuffled.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Respuesta con una lista de canciones: {"songs": [...]}.
 */
public class DataSongs implements Serializable {

    public ArrayList<Song> songs = new ArrayList<>();

    public ArrayList<Song> getResults() {
        return songs;
    }

    /**
     * Hasta total canciones: las primeras de la lista o, con random, una selección al azar.
     * Devuelve una lista nueva; la respuesta queda completa.
     */
    public ArrayList<Song> getResults(int total, boolean random) {
        // Copying first keeps the shuffle and the cut away from songs: with 10 songs, a total of 4
        // returns four, a total of 15 returns all ten, and songs still holds 10.
        ArrayList<Song> list = new ArrayList<>(songs);
        if (random) {
            Collections.shuffle(list);
        }
        if (list.size() > total) {
            return new ArrayList<>(list.subList(0, total));
        }
        return list;
    }
}
