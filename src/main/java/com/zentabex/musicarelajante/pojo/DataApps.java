/*
 * Holds the recommended-apps answer and filters it against the apps installed on the device.
 */
package com.zentabex.musicarelajante.pojo;

import android.content.Context;

import com.zentabex.musicarelajante.extras.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Respuesta de "ad-list.json": {"apps": [...]}.
 */
public class DataApps implements Serializable {

    private ArrayList<App> apps = new ArrayList<>();

    /**
     * Solo las aplicaciones que no están instaladas en el equipo.
     */
    public ArrayList<App> getResults(Context context) {
        // Rebuilt on every call with one Utils.isPackageInstalled check per app, so an app
        // installed meanwhile drops out on the next call; the order is kept.
        ArrayList<App> notInstalled = new ArrayList<>();
        for (App app : apps) {
            if (!Utils.isPackageInstalled(app.getId(), context)) {
                notInstalled.add(app);
            }
        }
        return notInstalled;
    }
}
