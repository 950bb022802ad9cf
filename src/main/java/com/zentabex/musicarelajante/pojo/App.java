/*
 * Holds one recommended app read from the API; DataApps compares its id with the installed
 * packages to hide apps already on the device.
 */
package com.zentabex.musicarelajante.pojo;

import java.io.Serializable;

/**
 * Aplicación recomendada en "Más aplicaciones".
 */
public class App implements Serializable {

    /**
     * Nombre del paquete de la aplicación.
     */
    private String id;
    private String title;
    private String image;
    /**
     * Categoría de la aplicación.
     */
    private String type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }
}
