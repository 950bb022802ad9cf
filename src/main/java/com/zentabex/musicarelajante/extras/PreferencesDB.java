/*
 * Thin string store over its own private SharedPreferences file, apart from the app's main
 * preferences; each call to own opens a new wrapper on that same file.
 */
package com.zentabex.musicarelajante.extras;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Preferencias propias de los anuncios propios (fechas de expiración)
 */
public class PreferencesDB {

    private static final String OWN_PREFERENCE = Config.BASE_PACKAGE_NAME + "own.data";

    private SharedPreferences preferences;

    private PreferencesDB(Context context) {
        preferences = context.getSharedPreferences(OWN_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static PreferencesDB own(Context context) {
        return new PreferencesDB(context);
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background; later reads see the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
