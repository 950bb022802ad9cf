/*
 * Holds one album as Gson reads it from the API; each field is read-only through its getter.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;

public class Album implements Serializable {

    private String id;
    private String album;
    private String artist;
    private String image;
    /**
     * Nombre con que las canciones citan su disco (Song.album).
     */
    private String slug;
    /**
     * Cantidad de canciones del disco.
     */
    private int songs;
    /**
     * Año de publicación; puede faltar.
     */
    private String releaseDate;

    public String getId() {
        return id;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getImage() {
        return image;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * Zero when the answer leaves the count out, because Gson leaves an absent int at its default.
     */
    public int getSongs() {
        return songs;
    }

    public String getReleaseDate() {
        return releaseDate;
    }
}
