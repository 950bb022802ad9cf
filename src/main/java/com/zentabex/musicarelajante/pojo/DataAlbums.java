/*
 * Holds the albums answer in its wrapped form and unwraps it on demand.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Respuesta de "albums.json": {"data": [{"album": {...}}, ...]}, cada disco bajo la clave
 * "album" (la que lee AdapterAlbumRow).
 */
public class DataAlbums implements Serializable {

    private ArrayList<HashMap<String, Album>> data = new ArrayList<>();

    public ArrayList<HashMap<String, Album>> getData() {
        return data;
    }

    /**
     * Los discos sin su envoltura, en el mismo orden.
     */
    public ArrayList<Album> getResults() {
        ArrayList<Album> albums = new ArrayList<>();
        // A new list is built on every call; an entry without an "album" key adds null in its
        // place, which keeps the positions aligned with data.
        for (HashMap<String, Album> item : data) {
            albums.add(item.get("album"));
        }
        return albums;
    }
}
