/*
 * Wraps the one artist of the answer, which is null when its key is missing.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;

/**
 * Respuesta de "artist.json": {"artist": {...}}.
 */
public class DataArtist implements Serializable {

    private Artist artist;

    public Artist getResults() {
        return artist;
    }
}
