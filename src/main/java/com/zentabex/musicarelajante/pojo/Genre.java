/*
 * Holds one genre as Gson reads it from the API: an id, a name and an image, each read through a
 * getter.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;

public class Genre implements Serializable {

    private String id;
    private String genre;
    private String image;

    public String getId() {
        return id;
    }

    public String getGenre() {
        return genre;
    }

    public String getImage() {
        return image;
    }
}
