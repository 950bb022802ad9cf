/*
 * Holds one recommended playlist as Gson reads it: an id, a name and an image, read-only through
 * getters.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;

/**
 * Playlist recomendada por la API (las del usuario son model.Playlist).
 */
public class Playlist implements Serializable {

    private String id;
    private String name;
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
