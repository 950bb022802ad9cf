/*
 * Typed wrapper over the app's main SharedPreferences file: strings, ints and booleans pass
 * straight through, and a list is stored as one JSON string written by putListObject and rebuilt
 * element by element by getListObject.
 */
package com.zentabex.musicarelajante.extras;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/*
 * Almacén de preferencias de la aplicación. Las listas se guardan
 * como texto JSON (Gson).
 */
public class TinyDB {

    private SharedPreferences preferences;
    private Gson gson = new Gson();

    public TinyDB(Context appContext) {
        preferences = appContext.getSharedPreferences(Config.BASE_PREFERENCE, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key gives an empty string, which getListObject takes to mean no list.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /*
     * Lista vacía si la llave no existe
     */
    public <T> ArrayList<T> getListObject(String key, Class<T> mClass) {
        ArrayList<T> objects = new ArrayList<T>();
        String json = getString(key);
        if (json.length() > 0) {
            // Each element is converted with the given class because the list's element type is
            // not known at runtime; stored text that is not a JSON array throws here.
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (int i = 0; i < array.size(); i++)
                objects.add(gson.fromJson(array.get(i), mClass));
        }
        return objects;
    }

    public void putListObject(String key, ArrayList<?> objArray) {
        // An empty list is stored as "[]", which reads back as an empty list rather than removing
        // the key.
        putString(key, gson.toJson(objArray));
    }
}
