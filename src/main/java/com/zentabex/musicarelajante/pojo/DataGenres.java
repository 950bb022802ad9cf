/*
 * Holds the genres answer; callers read the public list, which starts empty.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Respuesta de "genres.json": {"genres": [...]}.
 */
public class DataGenres implements Serializable {

    public ArrayList<Genre> genres = new ArrayList<>();
}
