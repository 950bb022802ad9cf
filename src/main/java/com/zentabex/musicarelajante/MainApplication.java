/*
 * Sets up process-wide state when the app starts, in this order: it stores the application context
 * in a static field, initializes the ActiveAndroid database, then begins server authentication.
 * Static getters expose the context and a visibility flag that activities set from their resume
 * and pause callbacks. getTracker lazily creates one Analytics tracker per TrackerName.
 */
package com.zentabex.musicarelajante;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zentabex.musicarelajante.auth.Auth;

import java.util.HashMap;

public class MainApplication extends Application {

    /*
     * Id de seguimiento de Google Analytics
     */
    private static final String TRACKING_ID = "UA-00000000-1";

    /**
     * Set in onCreate, so getAppContext returns null until the Application has been created.
     */
    private static Context mContext;
    private static boolean activityVisible;

    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        // Base de datos local (listas de reproducción)
        ActiveAndroid.initialize(this);

        // Autenticación con el servidor
        Auth.start();
    }

    public static Context getAppContext() {
        return mContext;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Synchronized so two threads asking at once cannot both create a tracker for the same name.
     * Every name gets a tracker for the same TRACKING_ID.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(TRACKING_ID);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
