/*
 * Shows and updates the player's ongoing notification for the current song held in Config. create
 * stores a created flag, rebuilds the notification and both remote views and posts it; setPlay and
 * setPause flip button visibility on the cached views, rebuild the Notification around them and
 * post it again; disableButtons does the same but leaves the foreground state; delete clears the
 * flag and removes the notification. setPause and disableButtons do nothing while the flag is
 * false. Posting mostly goes through the static PlayerService.mPlayerService via startForeground
 * from Honeycomb on, and through NotificationManager otherwise.
 */
package com.zentabex.musicarelajante.extras;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.MainApplication;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.pojo.Song;
import com.zentabex.musicarelajante.receiver.NotificationButtonsReceiver;
import com.zentabex.musicarelajante.services.PlayerService;
import com.squareup.picasso.Picasso;

/**
 * Keeps a single player notification for the whole process in static fields. The small and big
 * RemoteViews are built anew for each song and reused for its updates, while the Notification
 * object is rebuilt whenever a caller forces it.
 */
public class NotificationHandler {

        /**
         * Shared by startForeground, notify, cancel and Picasso's image update, so every call
         * targets the same single notification.
         */
        public final static Integer NOTIFICATION_ID = 1;
        public  static NotificationCompat.Builder mNotificationBuilder = null;
        public  static Notification mNotification = null;
        private static RemoteViews mSmallRemoteViews = null;
        private static RemoteViews mBigRemoteViews = null;
        public static NotificationManager mNotificationManager = null;
        private static int PRIORITY_HIGH = 1;
        private static final String NOTIFICATION_CREATE = "NOTIFICATION.WDG.CREATE";

        private static boolean create = false;

        //Creación de objetos para utilizarlos a traves de la app
        private static void setCreate(boolean value) {
            // Stored in Config's TinyDB under NOTIFICATION_CREATE rather than in a field;
            // getCreate reads false when nothing was written, so setPause and disableButtons stay
            // inactive until create or setPlay run.
            Config.getPreference().putBoolean(NOTIFICATION_CREATE, value);
        }

        private static boolean getCreate() {
            return Config.getPreference().getBoolean(NOTIFICATION_CREATE, false);
        }

        private static Notification getNotification() {
            return getNotification(false);
        }

        /**
         * Reuses the cached notification unless forced; forcing also forces a new builder, so
         * title, text and ticker are taken again from the current song.
         */
        private static Notification getNotification(boolean force) {
            if (mNotification == null || force) {
                mNotification = getNotificationBuilder(force).build();
            }
            return mNotification;
        }

        private static NotificationCompat.Builder getNotificationBuilder() {
            return getNotificationBuilder(false);
        }

        private static NotificationCompat.Builder getNotificationBuilder(boolean force) {
            if (mNotificationBuilder == null || force) {
                mNotificationBuilder = createNotificationBuilder();
            }
            return mNotificationBuilder;
        }

        /**
         * Fetched once from the application context and kept for later notify and cancel calls.
         */
        private static NotificationManager getNotificationManager() {
            if (mNotificationManager == null) {
                mNotificationManager =  (NotificationManager) MainApplication.getAppContext()
                        .getSystemService(MainApplication.getAppContext().NOTIFICATION_SERVICE);

            }
            return mNotificationManager;
        }

        private static RemoteViews getSmallRemoteViews() {
            return getSmallRemoteViews(false);
        }

        /**
         * Without force the existing views are returned as they are, including any visibility
         * changes made by setPlay, setPause or disableButtons.
         */
        private static RemoteViews getSmallRemoteViews(boolean force) {
            if (mSmallRemoteViews == null || force) {
                // The field is assigned before initSmallRemoteViews runs because that method calls
                // getSmallRemoteViews() without force; with the field still null it would create
                // and initialise views again in endless recursion.
                mSmallRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(),
                        R.layout.notification_small_player);
                initSmallRemoteViews();
            }
            return mSmallRemoteViews;
        }

        private static RemoteViews getBigRemoteViews() {
            return getBigRemoteViews(false);
        }

        private static RemoteViews getBigRemoteViews(boolean force) {
            // Same order as for the small views: assign first, then initialise through the getter.
            if (mBigRemoteViews == null || force) {
                mBigRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(),
                        R.layout.notification_big_player);
                initBigRemoteViews();
            }
            return mBigRemoteViews;
        }

        /**
         * Binds the five buttons to broadcasts for NotificationButtonsReceiver, puts the view in
         * its loading state and fills in the current song. All five PendingIntents use request
         * code 0 yet stay separate because their actions differ; the big view's identical intents
         * resolve to the same PendingIntents.
         */
        private static void initSmallRemoteViews() {
            // Close Button:
            getSmallRemoteViews()
                    .setOnClickPendingIntent(
                            R.id.not_close,
                            PendingIntent
                                    .getBroadcast(
                                            MainApplication.getAppContext(),
                                            0,
                                            new Intent(
                                                    MainApplication.getAppContext(),
                                                    NotificationButtonsReceiver.class)
                                                    .setAction(Config.NOTIFICATION_CLOSE),
                                            0)
                    );

            // Play Button:
            getSmallRemoteViews()
                    .setOnClickPendingIntent(
                            R.id.not_play,
                            PendingIntent
                                    .getBroadcast(
                                            MainApplication.getAppContext(),
                                            0,
                                            new Intent(
                                                    MainApplication.getAppContext(),
                                                    NotificationButtonsReceiver.class)
                                                    .setAction(Config.NOTIFICATION_PLAY),
                                            0)
                    );

            // Pause Button:
            getSmallRemoteViews()
                    .setOnClickPendingIntent(
                            R.id.not_pause,
                            PendingIntent
                                    .getBroadcast(
                                            MainApplication.getAppContext(),
                                            0,
                                            new Intent(
                                                    MainApplication.getAppContext(),
                                                    NotificationButtonsReceiver.class)
                                                    .setAction(Config.NOTIFICATION_PAUSE),
                                            0)
                    );


            // Next Button:
            getSmallRemoteViews()
                    .setOnClickPendingIntent(
                            R.id.not_next,
                            PendingIntent
                                    .getBroadcast(
                                            MainApplication.getAppContext(),
                                            0,
                                            new Intent(
                                                    MainApplication.getAppContext(),
                                                    NotificationButtonsReceiver.class)
                                                    .setAction(Config.NOTIFICATION_NEXT),
                                            0)
                    );

            // Previous Button:
            getSmallRemoteViews()
                    .setOnClickPendingIntent(
                            R.id.not_prev,
                            PendingIntent
                                    .getBroadcast(
                                            MainApplication.getAppContext(),
                                            0,
                                            new Intent(
                                                    MainApplication.getAppContext(),
                                                    NotificationButtonsReceiver.class)
                                                    .setAction(Config.NOTIFICATION_PREVIOUS),
                                            0)
                    );


            // Loading state: the spinner shows and both play and pause stay hidden until setPlay
            // or setPause chooses one.
            getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
            getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
            getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);

            // Restores previous and hides its disabled variant, since disableButtons hides both in
            // the small view.
            getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
            getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

           // Song text and image are filled only here, at creation; later state changes touch
           // visibility only.
           setupUIPlayer(getSmallRemoteViews());
        }

        /**
         * Only from Jelly Bean on does this wire buttons and fill data; below it the views stay
         * empty, which matches create attaching them as bigContentView only on those versions.
         */
        private static void initBigRemoteViews() {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Close Button:
                getBigRemoteViews()
                        .setOnClickPendingIntent(
                                R.id.not_close,
                                PendingIntent
                                        .getBroadcast(
                                                MainApplication.getAppContext(),
                                                0,
                                                new Intent(
                                                        MainApplication.getAppContext(),
                                                        NotificationButtonsReceiver.class)
                                                        .setAction(Config.NOTIFICATION_CLOSE),
                                                0)
                        );

                // Play Button:
                getBigRemoteViews()
                        .setOnClickPendingIntent(
                                R.id.not_play,
                                PendingIntent
                                        .getBroadcast(
                                                MainApplication.getAppContext(),
                                                0,
                                                new Intent(
                                                        MainApplication.getAppContext(),
                                                        NotificationButtonsReceiver.class)
                                                        .setAction(Config.NOTIFICATION_PLAY),
                                                0)
                        );

                // Pause Button:
                getBigRemoteViews()
                        .setOnClickPendingIntent(
                                R.id.not_pause,
                                PendingIntent
                                        .getBroadcast(
                                                MainApplication.getAppContext(),
                                                0,
                                                new Intent(
                                                        MainApplication.getAppContext(),
                                                        NotificationButtonsReceiver.class)
                                                        .setAction(Config.NOTIFICATION_PAUSE),
                                                0)
                        );


                // Next Button:
                getBigRemoteViews()
                        .setOnClickPendingIntent(
                                R.id.not_next,
                                PendingIntent
                                        .getBroadcast(
                                                MainApplication.getAppContext(),
                                                0,
                                                new Intent(
                                                        MainApplication.getAppContext(),
                                                        NotificationButtonsReceiver.class)
                                                        .setAction(Config.NOTIFICATION_NEXT),
                                                0)
                        );


                // Previous Button:
                getBigRemoteViews()
                        .setOnClickPendingIntent(
                                R.id.not_prev,
                                PendingIntent
                                        .getBroadcast(
                                                MainApplication.getAppContext(),
                                                0,
                                                new Intent(
                                                        MainApplication.getAppContext(),
                                                        NotificationButtonsReceiver.class)
                                                        .setAction(Config.NOTIFICATION_PREVIOUS),
                                                0)
                        );

                // Same loading state as the small view, plus next and previous enabled with their
                // disabled variants hidden, undoing what disableButtons set.
                getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getBigRemoteViews().setViewVisibility(R.id.not_next, View.VISIBLE);
                getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.GONE);
                getBigRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
                getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

                setupUIPlayer(getBigRemoteViews());
            }
        }

        /**
         * Writes title, album, artist and cover for the current song into the given views.
         */
        private static void setupUIPlayer(RemoteViews remoteViews){

            // Needs a non-empty current list: getCurrentPosition returns 0 when the list is empty,
            // and get(0) on an empty ArrayList throws IndexOutOfBoundsException.
            Song mSong = Config.getCurrentData().get(Config.getCurrentPosition());

            //Set Name Song
            remoteViews.setTextViewText(R.id.not_song, mSong.getSong());
            String  mAlbum = mSong.getAlbum();
            
            // A null or empty album hides the row and blanks its text instead of leaving an empty
            // line.
            if(mAlbum==null || mAlbum.length()==0){
                remoteViews.setViewVisibility(R.id.not_album,View.GONE);
                remoteViews.setTextViewText(R.id.not_album, "");
            }else{
                remoteViews.setViewVisibility(R.id.not_album,View.VISIBLE);
                remoteViews.setTextViewText(R.id.not_album, mSong.getAlbum());
            }

            //Set Artist
            remoteViews.setTextViewText(R.id.not_artist, mSong.getArtist());

            putImageRemoteView(MainApplication.getAppContext(), remoteViews, mSong.getImage(),
                    R.id.not_image, R.drawable.ic_default_img_1);

        }

        /**
         * Picasso loads the URL in the background, then sets the bitmap, or imageDefaultId on
         * failure, into imageViewId and posts the notification handed here again under
         * NOTIFICATION_ID so the image appears.
         */
        private static void putImageRemoteView(final Context mContext,
                                               final RemoteViews remoteViews, String url, final int imageViewId,
                                               final int imageDefaultId) {
            Picasso.with(MainApplication.getAppContext()).load(url)
                    .error(imageDefaultId)
                    .into(remoteViews, imageViewId, NOTIFICATION_ID, getNotification());
        }

        /**
         * Builds a fresh builder from the current song, with the cached small views as content and
         * a tap action that opens ActivityMain.
         */
        private static NotificationCompat.Builder createNotificationBuilder(){

            // Reads the same current song as setupUIPlayer, so it needs a non-empty list too.
            Song mSong = Config.getCurrentData().get(Config.getCurrentPosition());

            Intent intent = new Intent(MainApplication.getAppContext(), ActivityMain.class);
            intent.putExtra( Config.SHOWBIGPLAYER, true );
            // CLEAR_TOP with SINGLE_TOP brings an existing ActivityMain to the front and hands it
            // this intent instead of stacking a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request
            // code 0 instead of keeping the first ones.
            PendingIntent pIntent = PendingIntent.getActivity(MainApplication.getAppContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Base
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainApplication.getAppContext());
            // The timestamp gets the fixed value of NOTIFICATION_ID, not the current time, so it
            // doesn't change between rebuilds.
            mBuilder.setWhen(NOTIFICATION_ID);

            // Small
            mBuilder.setContent(getSmallRemoteViews());

            // Settings
            mBuilder.setContentText(mSong.getSong()+" - "+ mSong.getArtist());
            // Title, text and ticker all read the same "song - artist" string, for example "Rain -
            // Calm Trio".
            mBuilder.setContentTitle(mSong.getSong()+" - "+ mSong.getArtist());

            mBuilder.setSmallIcon(R.drawable.icn_notification);

            // Not cancelled on tap and marked ongoing, so the user can neither tap nor swipe it
            // away; removal goes through delete.
            mBuilder.setAutoCancel(false);
            mBuilder.setOngoing(true);

            //Description Notification
            mBuilder.setTicker(mSong.getSong()+" - "+ mSong.getArtist());

            //Intent Main Notification
            mBuilder.setContentIntent(pIntent);

            return mBuilder;
        }


        // Notification
        public static Notification create() {
            Config.imageToLoad = 2;
            // The flag is set first so that the state methods called later for this song act on
            // the notification.
            setCreate(true);
            // Forcing makes a new builder and notification for the current song; FLAG_NO_CLEAR
            // keeps the clear-all action from removing it.
            getNotification(true).flags |= android.app.Notification.FLAG_NO_CLEAR;

            // Update DRs
            // Both views are made anew for each song, in the loading state with the current song,
            // so the cached ones don't keep gaining actions and bitmaps.
            getNotification().contentView = getSmallRemoteViews(true);
            // Big views are rebuilt on every version but, as below, attached only from Jelly Bean
            // on.
            getBigRemoteViews(true);

            // Set DRs
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getNotification().bigContentView = getBigRemoteViews();
            }

            // Notify
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From 3.0.x
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            } else {
                // Notify
                getNotificationManager().notify(NOTIFICATION_ID, getNotification());
            }

            // From Honeycomb on, startForeground both posts the notification and keeps the player
            // service in the foreground, so PlayerService.mPlayerService must be set by then. The
            // returned object is the cached one just posted.
            return getNotification();
        }
        
      
        /**
         * Shows the paused state: play visible, pause and spinner hidden. It does nothing unless
         * the stored flag is true, and any exception, such as from a null service reference, is
         * printed and swallowed.
         */
        public static void setPause() {
        	try{
        		if (getCreate()) {
	                // Rebuilding takes fresh song text from a new builder, while the cached views,
	                // changed below, keep their earlier setup.
	                getNotification(true).flags |= android.app.Notification.FLAG_NO_CLEAR;
	
	                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
	                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
	                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
	
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
	                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
	                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
	                    // A rebuilt notification carries only the builder's small content view, so
	                    // the big view has to be attached again each time.
	                    getNotification().bigContentView = getBigRemoteViews();
	                }
	
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	                   // Calling startForeground again with the same ID replaces the notification
	                   // shown.
	                   PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
	                } else {
	                    // Notify
	                    getNotificationManager().notify(NOTIFICATION_ID, getNotification());
	                }
        		}   
        		}catch (Exception e) { 
   	     		   e.printStackTrace();
   	         }
            }

    /**
     * Shows the playing state, with pause visible. The flag is written before it is read, so
     * unlike setPause this also runs after delete; exceptions from the posting call are not caught
     * here.
     */
    public static void setPlay() {
    	setCreate(true);
        if (getCreate()) {
            getNotification(true).flags |= android.app.Notification.FLAG_NO_CLEAR;

            // Pause is the visible button while playing.
            getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
            getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
            getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getBigRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                getNotification().bigContentView = getBigRemoteViews();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From 3.0.x
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            } else {
                // Notify
                getNotificationManager().notify(NOTIFICATION_ID, getNotification());
            }
        }
    }

    /**
     * Puts both views back in the loading state with navigation blocked: the small view hides
     * previous entirely, the big view swaps next and previous for their disabled variants, and
     * play and pause are hidden behind the spinner.
     */
    public static void disableButtons() {
        if (getCreate()) {
            getNotification(true).flags |= android.app.Notification.FLAG_NO_CLEAR;

            // Small
            getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
            getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
            getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
            getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
            getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);

            // Big
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getBigRemoteViews().setViewVisibility(R.id.not_next, View.GONE);
                getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.VISIBLE);
                getBigRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.VISIBLE);

                getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                getNotification().bigContentView = getBigRemoteViews();
            }

            // The service leaves the foreground but keeps its notification (false), and the
            // updated notification is posted through NotificationManager; the next create, setPlay
            // or setPause returns the service to the foreground from Honeycomb on.
            PlayerService.mPlayerService.stopForeground(false);
            getNotificationManager().notify(NOTIFICATION_ID, getNotification());
           
        }
    }

    /**
     * Clears the flag first, so setPause and disableButtons stop acting even if the removal below
     * fails.
     */
    public static void delete() {
        setCreate(false);

        try {
            // stopForeground(true) removes a notification posted through startForeground, and
            // cancel also removes one posted with notify on older versions or by disableButtons.
            PlayerService.mPlayerService.stopForeground(true);

            if (MainApplication.getAppContext() != null ) {
                getNotificationManager().cancel(NOTIFICATION_ID);
            }
        } catch (Exception ex) { 
            ex.printStackTrace();
        }
    }
}
