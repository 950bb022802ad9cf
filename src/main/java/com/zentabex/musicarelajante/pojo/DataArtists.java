/*
 * Holds the artists answer; the public list is read directly and starts empty.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Respuesta de "artists.json": {"artists": [...]}.
 */
public class DataArtists implements Serializable {

    public ArrayList<Artist> artists = new ArrayList<>();
}
