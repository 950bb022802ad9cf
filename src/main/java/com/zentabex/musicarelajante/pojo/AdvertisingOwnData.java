/*
 * Holds the own-ads list that Gson fills; getResults returns the list itself, not a copy, so
 * changes made to it change this object.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Anuncios propios, respuesta de "wdg-ads-list.json": {"ads": [{"id", "title", "image", "url"}]}.
 */
public class AdvertisingOwnData implements Serializable {

    /**
     * Starts empty, so an answer without the "ads" key leaves getResults an empty list rather than
     * null.
     */
    private ArrayList<Ad> ads = new ArrayList<>();

    public ArrayList<Ad> getResults() {
        return ads;
    }

    public static class Ad implements Serializable {

        private String id;
        private String title;
        private String image;
        /**
         * Página que abre el anuncio (la ficha de la aplicación en la tienda).
         */
        private String url;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
