/*
 * Holds one artist as Gson reads it from the API, with a check for the optional large image.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;

public class Artist implements Serializable {

    private String id;
    private String artist;
    private String image;
    /**
     * Imagen grande de fondo; no todos los artistas la tienen.
     */
    private String image7;

    public String getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    public String getImage() {
        return image;
    }

    public String getImage7() {
        return image7;
    }

    /**
     * True only when image7 is present and has at least one character.
     */
    public boolean hasImage7() {
        return image7 != null && image7.length() > 0;
    }
}
