/*
 * Drives a home-screen widget that mirrors the player: it shows the current song, artist, album
 * and cover, and turns taps on its buttons into broadcasts back to this same receiver. Those
 * broadcasts call the static PlayerService controls and, while the main activity is visible, send
 * refresh broadcasts to it. A stored boolean preference records whether a widget is placed, and
 * every static drawing method checks it first and does nothing when it is false. updateWidget
 * sends a full layout with text, image and click targets, then calls loadSong. loadSong, setPlay,
 * setPause and startButtons send partial updates that only swap which button variant is visible,
 * while clear sends a full update with blank text and disabled buttons.
 */
package com.zentabex.musicarelajante.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.MainApplication;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.NotificationHandler;
import com.zentabex.musicarelajante.pojo.Song;
import com.zentabex.musicarelajante.services.PlayerService;
import com.squareup.picasso.Picasso;

/**
 * Implementation of App Widget functionality.
 */
public class WDGMusicWidget extends AppWidgetProvider {

    /**
     * The first three strings equal the framework's widget lifecycle actions. onReceive below does
     * not call super, so these actions are handled in its own switch, and the base class never
     * dispatches them to onUpdate, onEnabled or onDisabled.
     */
    public static final String WIDGET_ACTION_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    public static final String WIDGET_ACTION_ENABLED = "android.appwidget.action.APPWIDGET_ENABLED";
    public static final String WIDGET_ACTION_DISABLED = "android.appwidget.action.APPWIDGET_DISABLED";
    /**
     * Actions put on the explicit broadcast PendingIntents that updateWidget attaches to the four
     * buttons, so each tap comes back to onReceive.
     */
    public static final String WIDGET_ACTION_PLAY = "com.zentabex.musicarelajante.widget.PLAY";
    public static final String WIDGET_ACTION_PAUSE = "com.zentabex.musicarelajante.widget.PAUSE";
    public static final String WIDGET_ACTION_NEXT = "com.zentabex.musicarelajante.widget.NEXT";
    public static final String WIDGET_ACTION_PREVIOUS = "com.zentabex.musicarelajante.widget.PREVIOUS";
    /**
     * Sent only while the activity is visible: REPRO after next or previous, PLAY_PAUSE after play
     * or pause.
     */
    public static final String BROADCAST_ACTION_REFRESH_REPRO = "com.zentabex.musicarelajante.action.UPDATE_REPRO";
    public static final String BROADCAST_ACTION_REFRESH_PLAY_PAUSE = "com.zentabex.musicarelajante.action.UPDATE_PLAY_PAUSE";

    /**
     * Preference key holding whether a widget instance is placed.
     */
    private static final String WIDGET_INSERTED = "widget.INSERTED";

    /**
     * Written through Config's preference wrapper; set to true on the enable action and false on
     * the disable action.
     */
    private static void setInserted(boolean value)
    {
        Config.getPreference().putBoolean(WIDGET_INSERTED,value);
    }

    /**
     * Defaults to false, so until an enable broadcast has been handled every drawing method
     * returns without touching the widget.
     */
    private static boolean getInserted()
    {
        return Config.getPreference().getBoolean(WIDGET_INSERTED,false);
    }

    /**
     * Left empty; update broadcasts are handled in onReceive.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
    }

    @Override
    public void onEnabled(Context context) {
        // The flag must be set before drawing, because clear and updateWidget do nothing while it
        // is false.
        setInserted(true);
        // With no loaded data there is no song to index, so the empty layout is drawn instead of
        // reading the list.
        if(Config.dataIsEmpty())
        {
            clear(context);
        }
        else
        {
            updateWidget(context);
        }
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        setInserted(false);
        Log.d("Here","Disabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            // Actions not listed below match no case and are ignored.
            switch (intent.getAction()) {
                case WIDGET_ACTION_UPDATE:
                    // When playing, the full redraw ends in the loading state, so setPlay follows
                    // to show the pause button. When not playing, the widget is reset with clear
                    // even if a song list is loaded.
                    if(PlayerService.isPlaying) {
                        updateWidget(context);
                        setPlay(context);
                    }
                    else
                        clear(context);
                    break;
                // Same steps as onEnabled, repeated here because this method replaces the base
                // class dispatch.
                case WIDGET_ACTION_ENABLED:
                    setInserted(true);
                    if (Config.dataIsEmpty())
                        clear(context);
                    else
                        updateWidget(context);
                    break;
                case WIDGET_ACTION_DISABLED:
                    setInserted(false);
                    break;
                // Only the activity is told; the widget's own buttons are not redrawn in this
                // case.
                case WIDGET_ACTION_PLAY:
                    PlayerService.playSong();
                    if (MainApplication.isActivityVisible())
                        context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                    break;
                case WIDGET_ACTION_PAUSE:
                    PlayerService.pause();
                    if (MainApplication.isActivityVisible())
                        context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                    break;
                case WIDGET_ACTION_NEXT:
                    // NotificationHandler.disableButtons runs before the track change. The
                    // activity gets REPRO rather than PLAY_PAUSE because the whole song view
                    // changes.
                    NotificationHandler.disableButtons();
                    PlayerService.next();
                    if (MainApplication.isActivityVisible())
                        context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_REPRO));
                    break;
                case WIDGET_ACTION_PREVIOUS:
                    NotificationHandler.disableButtons();
                    PlayerService.previous();
                    if (MainApplication.isActivityVisible())
                        context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_REPRO));
                    break;
            }
        }
    }

    /**
     * Requires Config.getCurrentData() to hold an element at Config.getCurrentPosition(); the
     * callers in this class check Config.dataIsEmpty() first. Because this is a full update, it
     * replaces everything earlier partial updates set.
     */
    public static void updateWidget(Context context)
    {
        // Inserted ?
        if(getInserted()) {
            ComponentName widget = new ComponentName(context.getPackageName(), WDGMusicWidget.class.getName());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // The song comes from Config's shared list at Config's shared index.
            Song mSong = Config.getCurrentData().get(Config.getCurrentPosition());
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.wdgmusic_widget);
            // Set the song text
            remoteViews.setTextViewText(R.id.widget_song, mSong.getSong());
            // Example: artist "X" with album "Calm" shows "X - Calm"; a null or empty album shows
            // just "X".
            String fullAlbum = mSong.getAlbum();
            if(fullAlbum != null && fullAlbum.length() != 0)
                fullAlbum = " - "+fullAlbum;
            else
                fullAlbum = "";
            // Set the Artist name
            remoteViews.setTextViewText(R.id.widget_artist, mSong.getArtist() + fullAlbum);
            // The ids are gathered first so Picasso can push the image into every placed instance
            // once it has loaded; a failed load shows img_default instead.
            int[] mAppWidgetIds = appWidgetManager.getAppWidgetIds(widget);
            Picasso.with(MainApplication.getAppContext())
                    .load(mSong.getImage())
                    .error(R.drawable.img_default)
                    .into(remoteViews, R.id.widget_image, mAppWidgetIds);

            // Set the Intent
            Intent intent = new Intent(context, ActivityMain.class);
            // A tap on the widget body opens the main activity with the big player. CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance, and FLAG_UPDATE_CURRENT refreshes the extra
            // on a PendingIntent already made with request code 1.
            intent.putExtra(Config.SHOWBIGPLAYER, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_container, pendingIntent);

            // Set the buttons events
            remoteViews.setOnClickPendingIntent(R.id.widget_btn_play_normal, PendingIntent.getBroadcast(context, 0, new Intent(context, WDGMusicWidget.class).setAction(WDGMusicWidget.WIDGET_ACTION_PLAY), 0));
            remoteViews.setOnClickPendingIntent(R.id.widget_btn_pause, PendingIntent.getBroadcast(context, 0, new Intent(context, WDGMusicWidget.class).setAction(WDGMusicWidget.WIDGET_ACTION_PAUSE), 0));
            remoteViews.setOnClickPendingIntent(R.id.widget_btn_next_normal, PendingIntent.getBroadcast(context, 0, new Intent(context, WDGMusicWidget.class).setAction(WDGMusicWidget.WIDGET_ACTION_NEXT), 0));
            remoteViews.setOnClickPendingIntent(R.id.widget_btn_prev_normal, PendingIntent.getBroadcast(context, 0, new Intent(context, WDGMusicWidget.class).setAction(WDGMusicWidget.WIDGET_ACTION_PREVIOUS), 0));
            // Commit the changes
            appWidgetManager.updateAppWidget(widget, remoteViews);
            // Show the Loading Message
            WDGMusicWidget.loadSong(context);
        }
    }

    /**
     * Puts the loading indicator in place of play and pause and enables next and previous; the
     * indicator stays until setPlay or setPause hides it.
     */
    public static void loadSong(Context context)
    {
        // Inserted ?
        if(getInserted()) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.wdgmusic_widget);
            // Each of these methods sets all four play-state views, so only the one made visible
            // is shown whatever the previous state was.
            remoteView.setViewVisibility(R.id.widget_btn_play_disabled, View.GONE);
            remoteView.setViewVisibility(R.id.widget_btn_play_normal, View.GONE);
            remoteView.setViewVisibility(R.id.widget_btn_pause, View.GONE);
            remoteView.setViewVisibility(R.id.widget_loading_song, View.VISIBLE);

            // Next and previous go back to their normal variants, undoing startButtons or clear.
            remoteView.setViewVisibility(R.id.widget_btn_next_normal, View.VISIBLE);
            remoteView.setViewVisibility(R.id.widget_btn_next_disabled, View.GONE);
            remoteView.setViewVisibility(R.id.widget_btn_prev_normal, View.VISIBLE);
            remoteView.setViewVisibility(R.id.widget_btn_prev_disabled, View.GONE);

            ComponentName widget = new ComponentName(context, WDGMusicWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Tell the AppWidgetManager to perform an update on the widget; a partial one, so the
            // song, image and click targets stay
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(widget), remoteView);
        }
    }

    /**
     * Shows the pause button and hides loading. Next and previous are left as the last update set
     * them.
     */
    public static void setPlay(Context context)
    {
        // Inserted ?
        if(getInserted()) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.wdgmusic_widget);
            remoteView.setViewVisibility(R.id.widget_btn_play_disabled, View.GONE);
            remoteView.setViewVisibility(R.id.widget_btn_play_normal, View.GONE);
            // Pause visible is the playing state; tapping it sends the PAUSE action.
            remoteView.setViewVisibility(R.id.widget_btn_pause, View.VISIBLE);
            remoteView.setViewVisibility(R.id.widget_loading_song, View.GONE);

            ComponentName widget = new ComponentName(context, WDGMusicWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Tell the AppWidgetManager to perform an update on the widget; a partial one, so the
            // song, image and click targets stay
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(widget), remoteView);
        }
    }

    /**
     * Shows the play button and hides loading, leaving next and previous unchanged.
     */
    public static void setPause(Context context)
    {
        // Inserted ?
        if(getInserted()) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.wdgmusic_widget);
            remoteView.setViewVisibility(R.id.widget_btn_play_disabled, View.GONE);
            // Play visible is the paused state; tapping it sends the PLAY action.
            remoteView.setViewVisibility(R.id.widget_btn_play_normal, View.VISIBLE);
            remoteView.setViewVisibility(R.id.widget_btn_pause, View.GONE);
            remoteView.setViewVisibility(R.id.widget_loading_song, View.GONE);

            ComponentName widget = new ComponentName(context, WDGMusicWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Tell the AppWidgetManager to perform an update on the widget; a partial one, so the
            // song, image and click targets stay
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(widget), remoteView);
        }
    }

    /**
     * Shows the disabled variants of all three controls and hides loading. Song text and image are
     * kept because the update is partial.
     */
    public static void startButtons(Context context)
    {
        // Inserted ?
        if(getInserted()) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.wdgmusic_widget);
            remoteView.setViewVisibility(R.id.widget_btn_play_disabled, View.VISIBLE);
            remoteView.setViewVisibility(R.id.widget_btn_play_normal, View.GONE);
            remoteView.setViewVisibility(R.id.widget_btn_pause, View.GONE);
            remoteView.setViewVisibility(R.id.widget_loading_song, View.GONE);

            remoteView.setViewVisibility(R.id.widget_btn_prev_normal, View.GONE);
            remoteView.setViewVisibility(R.id.widget_btn_prev_disabled, View.VISIBLE);
            remoteView.setViewVisibility(R.id.widget_btn_next_normal, View.GONE);
            remoteView.setViewVisibility(R.id.widget_btn_next_disabled, View.VISIBLE);

            ComponentName widget = new ComponentName(context, WDGMusicWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Tell the AppWidgetManager to perform an update on the widget; a partial one, so the
            // song, image and click targets stay
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(widget), remoteView);
        }
    }

    /**
     * Because this is a full update, the button click targets from updateWidget are not carried
     * over; only the container gets a new intent.
     */
    public static void clear(Context context)
    {
        // Inserted ?
        if(getInserted()) {
            Log.d("Here","Entry");
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.wdgmusic_widget);
            // Empty strings blank both lines instead of leaving the last song shown.
            remoteView.setTextViewText(R.id.widget_song,"");
            remoteView.setTextViewText(R.id.widget_artist, "");
            remoteView.setViewVisibility(R.id.widget_btn_play_disabled, View.VISIBLE);
            remoteView.setViewVisibility(R.id.widget_btn_play_normal, View.GONE);
            remoteView.setViewVisibility(R.id.widget_btn_pause, View.GONE);
            remoteView.setViewVisibility(R.id.widget_loading_song, View.GONE);

            remoteView.setViewVisibility(R.id.widget_btn_prev_normal, View.GONE);
            remoteView.setViewVisibility(R.id.widget_btn_prev_disabled, View.VISIBLE);
            remoteView.setViewVisibility(R.id.widget_btn_next_normal, View.GONE);
            remoteView.setViewVisibility(R.id.widget_btn_next_disabled, View.VISIBLE);

            // Replaces the cover with the default image, which also clears any image Picasso
            // delivered earlier.
            remoteView.setImageViewResource(R.id.widget_image, R.drawable.ic_default_img_1);
            // Set the Intent
            remoteView.setOnClickPendingIntent(R.id.widget_container, PendingIntent.getActivity(context, 0, new Intent(context, ActivityMain.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0));
            // Built from the Context and class, which names the same component as the package-name
            // form used in updateWidget.
            ComponentName widget = new ComponentName(context, WDGMusicWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Tell the AppWidgetManager to perform an update on the widget
            appWidgetManager.updateAppWidget(widget, remoteView);
        }
    }
}
