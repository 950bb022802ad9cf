/*
 * Runs background music playback as an Android service whose state lives in static fields, so
 * screens, widgets and notifications drive it through static methods such as togglePlayPause, next
 * and previous. A start intent carries the song list, the index and a resume flag. onStartCommand
 * resets the shared MediaPlayer, attaches listeners and calls play, which sets the data source,
 * prepares asynchronously and arms a 20 second watchdog. onPrepared starts playback, cancels the
 * watchdog and begins a once-per-second broadcast of position, duration and buffering. Completion,
 * errors and watchdog timeouts all move on through next, and the list, index and paused position
 * are saved to preferences so that, once release has nulled the player, playSong, next and
 * previous can rebuild that state and start the service again.
 */
package com.zentabex.musicarelajante.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.zentabex.musicarelajante.MainApplication;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.counters.Counters;
import com.zentabex.musicarelajante.extras.AudioFocusHelper;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.MusicFocusable;
import com.zentabex.musicarelajante.extras.NotificationHandler;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.Song;
import com.zentabex.musicarelajante.widget.WDGMusicWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements MusicFocusable so AudioFocusHelper can call onGainedAudioFocus and onLostAudioFocus,
 * which forward to static versions that share the player with the rest of the class.
 */
public class PlayerService extends Service implements MusicFocusable {

	/**
	 * Set in onCreate and kept after release; externalRelease uses it to reach the instance-only
	 * release and stopForeground.
	 */
	public static PlayerService mPlayerService;
	private static Context mContext;
	/**
	 * Shared player; it is null before onCreate and after clearMediaPlayer, and that null is what
	 * sends next, previous and playSong down their restart paths.
	 */
	private static MediaPlayer mPlayer = null;
	/**
	 * Playback flag as this class last set it; togglePlayPause and sendUpdatesToUI read this flag
	 * rather than asking the player.
	 */
	public static boolean isPlaying = false;
	/**
	 * Set true only in onPrepared and cleared by onStartCommand and clearMediaPlayer, so playSong
	 * calls start only on a prepared source.
	 */
	public static boolean isCompleted = false;

	public static ArrayList<Song> songList = null;
	public static int mCurrentIndex = 0;
	/**
	 * Carries the once-per-second sendUpdatesToUI loop, while mHandlerPlayer carries only the load
	 * watchdog, so each can be cancelled without touching the other.
	 */
	private static final Handler mHandler = new Handler();
	private static int mBufferPosition;
	private static AudioFocusHelper mAudioFocusHelper = null;
	private AudioManager mAudioManager;
	private CustomPhoneStateListener mPhoneStateListener;
	enum AudioFocus {
		NoFocusNoDuck, // we don't have audio focus, and can't duck
		NoFocusCanDuck, // we don't have focus, but can play at a low volume
						// ("ducking")
		Focused // we have full audio focus
	}
	private static final Handler mHandlerPlayer = new Handler();
	/**
	 * When true, focus changes do not resume playback; LostAudioFocus clears it after a
	 * focus-driven pause so that a later gain resumes.
	 */
	public static boolean pausedByUser = false;
	/**
	 * Copied from the start intent; only the playSong restart path passes true, which makes
	 * onPrepared seek to the saved millisecond position.
	 */
	private static boolean mStartAtSeconds = false;
	private static AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
    /**
     * Lets sendUpdatesToUI record a play at most once per song; play() sets it true again for each
     * new song.
     */
    private static boolean sendCounter = true;
    /**
     * Seconds of playback after which a song counts as played, compared against Utils.toSeconds of
     * the player position.
     */
    private static int TIME_TO_SEND_COUNTER = 30;

	public static final String BROADCAST_ACTION_FINISH = "com.zentabex.musicarelajante.END_PLAYER";
	public static final String BROADCAST_ACTION_UPDATE = "com.zentabex.musicarelajante.UPDATE_PLAYER";
	/**
	 * Volume for both channels while another app holds focus but allows ducking.
	 */
	public static final float DUCK_VOLUME = 0.1f;
	private static Intent mBroadcastUpdateIntent;
	private static Intent mBroadcastFinishIntent;

	// watchdog for success at starting audible playback
	private static Runnable waitNextSong = new Runnable() {
		@Override
		public void run() {
			// Runs only if neither onPrepared nor release removed it within 20 s of play(); the
			// timeout is sent as an analytics event with the song's mp3 value, and only when
			// online does it skip ahead, so offline the player stays on the failed song.
			showToast(mContext, "SONG: ERROR TIME OUT");
			Utils.gaSendEvent(mContext, PlayerService.songList.get(mCurrentIndex).getMp3(), Config.GAPLAYER_Category);
			if(Utils.isConnectedToInternet(mContext)) {
				next();
				mContext.sendBroadcast(mBroadcastFinishIntent);
			}			
		}
	};
	//TOAST
	public static Toast toast = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// The static callbacks, such as waitNextSong and onError, use this instance and the
		// application context, so they depend on onCreate having run.
		mPlayerService = this;
		mContext = getApplicationContext();

		Config.playerServiceStarted = true;
		mPlayer = new MediaPlayer();
		// A partial wake lock keeps the CPU running for playback while the screen is off; it needs
		// the WAKE_LOCK permission.
		mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Below API 8 there is no focus API, so focus is treated as held and tryToGetAudioFocus
		// never asks.
		if (Build.VERSION.SDK_INT >= 8)
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		else
			mAudioFocus = AudioFocus.Focused;
		
		// Listen for incomming Phone calls
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Registered for call-state changes here and unregistered with LISTEN_NONE in onDestroy.
		mPhoneStateListener = new CustomPhoneStateListener(this);
		telMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// Created once and reused; sendUpdatesToUI overwrites the update intent's extras on each
		// tick.
		mBroadcastUpdateIntent = new Intent(BROADCAST_ACTION_UPDATE);
		mBroadcastFinishIntent = new Intent(BROADCAST_ACTION_FINISH);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent does nothing; with START_NOT_STICKY the system does not recreate the
		// service with pending intents after it is killed.
		if (intent != null) {
			// Remove any sound updates to the UI
			mHandler.removeCallbacks(sendUpdatesToUI);

			// Cleared so playSong cannot start the old source while the new one is preparing.
			isCompleted = false;

			// Extras come from startPlaying; getExtras is assumed non-null here.
			mCurrentIndex = intent.getExtras().getInt(Config.PLAYER_CURRENT_INDEX);
			songList = (ArrayList<Song>) intent.getSerializableExtra(Config.PLAYER_LIST);
			mStartAtSeconds = intent.getExtras().getBoolean(Config.PLAYER_START_AT_SECONDS);

			Config.mCurrentPosition = mCurrentIndex;
			Config.mCurrentData = songList;
			
			// Puts the player in the idle state that setDataSource needs; listeners are attached
			// afterwards, which also covers a player that getMediaPlayer has just created.
			getMediaPlayer();
			if (mPlayer != null && checkSongsList()) {
				mPlayer.setOnCompletionListener(mOnCompletionListener);
				mPlayer.setOnErrorListener(mOnErrorListener);
				mPlayer.setOnPreparedListener(mOnPreparedListener);
				mPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			}

			play();
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * The watchdog is armed before setDataSource and prepareAsync, so if either throws, the
	 * exception is only printed and the watchdog still skips the song after 20 s; isPlaying stays
	 * false until onPrepared.
	 */
	private static void play() {
		try {
			if (mPlayer != null && checkSongsList()) {				
				isPlaying = false;
                sendCounter = true;
				mHandlerPlayer.removeCallbacks(waitNextSong);
				mHandlerPlayer.postDelayed(waitNextSong, (1000 * 20)); // 20 s
																				// timeout
				mPlayer.setDataSource( songList.get(mCurrentIndex).getMp3() );
				mPlayer.prepareAsync();

				// Saved so that after release a restart can rebuild the list and the index from
				// preferences.
				Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, mCurrentIndex);				
				Config.getPreference().putListObject(Config.PLAYER_CURRENT_DATA, songList);

				NotificationHandler.create();
				WDGMusicWidget.updateWidget(MainApplication.getAppContext());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels the previous toast first, so rapid messages replace each other instead of queuing.
	 */
	public static void showToast(Context context, String msg) {
		if(toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void playSong() {
		try {
			if (mPlayer != null) {
				// With a player, only a prepared source is resumed and otherwise nothing happens;
				// with no player, the saved list and index are reloaded and the service restarted
				// with startAtSeconds true, so onPrepared seeks to the position saved by pause.
				if (isCompleted) {
					isPlaying = true;
					mPlayer.start();

					tryToGetAudioFocus();

					NotificationHandler.setPlay();
					WDGMusicWidget.setPlay(MainApplication.getAppContext());
				}
			} else {
				Config.mCurrentData = Config.getPreference().getListObject(Config.PLAYER_CURRENT_DATA, Song.class);
				Config.mCurrentPosition = Config.getPreference().getInt(Config.PLAYER_CURRENT_POSITION, 0);

                startPlaying(true);
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	public static void pause() {
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				isPlaying = false;
				mPlayer.pause();
				
				//Save the current time
				Config.getPreference().putInt(Config.PLAYER_CURRENT_MILLISECONDS, mPlayer.getCurrentPosition());
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// Notification and widget switch to paused even when nothing was playing.
		NotificationHandler.setPause();
		WDGMusicWidget.setPause(MainApplication.getAppContext());
	}

	public static void stop() {
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				isPlaying = false;
				mPlayer.stop();
				
				// Zeroed so that a later restart begins the song from its start.
				Config.getPreference().putInt(Config.PLAYER_CURRENT_MILLISECONDS, 0);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public static void seekTo(int msec) {
		try {
			if (mPlayer != null) {
				mPlayer.seekTo(msec);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides from the isPlaying flag, so a source that is still preparing counts as not playing
	 * and playSong is called.
	 */
	public static void togglePlayPause() {
		if (!isPlaying) {
			playSong();
		} else {
			pause();
		}
	}

	public static void next() {
		// Preferences are used when there is no player (never started, or released), and the
		// service is started again. Otherwise the in-memory list is advanced.
		if(mPlayer == null) {
            Config.mCurrentData = Config.getPreference().getListObject(Config.PLAYER_CURRENT_DATA, Song.class);
            // Example: saved position 4 in a 5-song list gives 0, and position 1 gives 2, or a
            // random index when shuffle is on.
            Config.mCurrentPosition = getNextIndex(Config.getPreference().getInt(Config.PLAYER_CURRENT_POSITION, 0), Config.mCurrentData.size());
            //Start service
            startPlaying();
		} else {
            Config.mCurrentPosition = getNextIndex();

            getMediaPlayer();
            // Zeroing the saved time keeps a later resume from seeking into the new song at the
            // old song's position.
            Config.getPreference().putInt(Config.PLAYER_CURRENT_MILLISECONDS, 0);

            play();
		}
	}
	
	/**
	 * Stops and resets an existing player, swallowing any state error, and builds a new one only
	 * when none exists; a player built here has no listeners set.
	 */
	public static void getMediaPlayer() {
		try {
            if (mPlayer != null) {
                if(mPlayer.isPlaying()) mPlayer.stop();
                mPlayer.reset();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * Wraps from the last index to 0 before shuffle is checked, so shuffle never applies at the
	 * end; the random pick spans the whole list and can repeat the current index. With size 5:
	 * index 4 gives 0, index 1 gives 2, or 0 to 4 with shuffle.
	 */
	private static int getNextIndex(int index, int size) {
		int nextIndex = 0;		
		if (index >= (size - 1)) {
			// Repeat from the first
			nextIndex = 0;
		} else if(Config.playerShufleActive) {
			Random random = new Random();
			nextIndex = random.nextInt(size);			
		} else {
			nextIndex = index + 1;
		}
		return nextIndex;
	}

	/**
	 * Same rule applied to mCurrentIndex and songList, except that the result is also stored in
	 * mCurrentIndex.
	 */
	private static int getNextIndex() {
		int nextIndex = 0;
		if (mCurrentIndex >= (songList.size() - 1)) {
			// Repeat from the first
			nextIndex = 0;
		} else if(Config.playerShufleActive) {
			Random random = new Random();
			nextIndex = random.nextInt(songList.size());			
		} else {
			nextIndex = mCurrentIndex + 1;
		}
		mCurrentIndex = nextIndex;
		return mCurrentIndex;
	}

	public static void play(int index) {
		// Checks the old index; play() checks again with the new one, so an index at or past the
		// list size plays nothing.
		if (checkSongsList()) {
			mCurrentIndex = index;
			play();
		}
	}

	public static void previous() {
		if(mPlayer == null) {
            Config.mCurrentData = Config.getPreference().getListObject(Config.PLAYER_CURRENT_DATA, Song.class);
            Config.mCurrentPosition = Config.getPreference().getInt(Config.PLAYER_CURRENT_POSITION, 0);
            //Start service
            startPlaying();
		} else {
            // An index past the end resets to 0, and index 0 stays at 0, so previous does not wrap
            // to the last song the way next wraps to the first.
            if (mCurrentIndex > (songList.size() - 1)) {
                mCurrentIndex = 0;
            } else if (mCurrentIndex > 0) {
                mCurrentIndex = mCurrentIndex - 1;
            }

            Config.mCurrentPosition = mCurrentIndex;

            getMediaPlayer();
            Config.getPreference().putInt(Config.PLAYER_CURRENT_MILLISECONDS, 0);

            play();
		}
	}

	/**
	 * Update seekbar with currently buffered time.
	 */
	private OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Scales the duration by the buffered percentage, e.g. 240 at 50 percent gives 120, in
			// whatever unit getMusicDuration returns; it is 0 while isPlaying is false.
			int progress = (getMusicDuration() * percent) / 100;
			// Update the seekbar with where the music is buffered
			setBufferPosition(progress);
		}
	};
	
	protected void setBufferPosition(int progress) {
		mBufferPosition = progress;
	}
	
	/**
	 * Returns the buffered position stored by onBufferingUpdate, not a percentage.
	 */
	public static int getBufferPercentage() {
		return mBufferPosition;
	}

	/**
	 * MediaPlayer is prepare to be played
	 * */
	private OnPreparedListener mOnPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mPlayer != null && checkSongsList()) {
				// Send time to UI
				mPlayer.start();
				// Preparation finished in time, so the 20 s watchdog is cancelled and the
				// per-second update loop begins.
				mHandlerPlayer.removeCallbacks(waitNextSong);
				setupHandler();
				isPlaying = true;
				// Marks the source as prepared, so playSong may start it again after a pause.
				isCompleted = true;

				Config.mCurrentId = songList.get(mCurrentIndex).getId();

                int start_milliseconds = Config.getPreference().getInt(Config.PLAYER_CURRENT_MILLISECONDS, 0);

				// Only a restart through playSong sets mStartAtSeconds; a saved value of 0 means
				// no seek.
				if(mStartAtSeconds && start_milliseconds > 0) {
					mPlayer.seekTo(start_milliseconds);
				}

				// Obtain audio focus when start playing music
				tryToGetAudioFocus();
				
				// Show notification when the media start playing
				NotificationHandler.setPlay();
				WDGMusicWidget.setPlay(MainApplication.getAppContext());
			}
		}
	};

	/**
	 * Checking if the list is not null, not empty and contains the current index
	 */
	public static boolean checkSongsList() {
		if (songList != null && songList.size() > 0
				&& mCurrentIndex < songList.size()) {
			return true;
		}
		return false;
	}

	/**
	 * Happens every second while the media is playing.
	 **/
	private static Runnable sendUpdatesToUI = new Runnable() {
		@Override
		public void run() {
			// Reposts itself every second even while paused, until setupHandler, onStartCommand or
			// release removes it.
			if (isPlaying) {
                // Count the song as played
                if (PlayerService.sendCounter
                        && (PlayerService.getMusicDuration() < TIME_TO_SEND_COUNTER ||
                        Utils.toSeconds(PlayerService.mPlayer.getCurrentPosition()) >= TIME_TO_SEND_COUNTER)) {
                    // Counts once per song: on the first tick when the duration is under 30, e.g.
                    // a 20 s clip, otherwise once the position reaches 30 s of a longer song.
                    Counters.Save(PlayerService.songList.get(mCurrentIndex));
                    PlayerService.sendCounter = false;
                }

				// Broadcasts the position in milliseconds, the duration from getMusicDuration and
				// the buffered position.
				mBroadcastUpdateIntent.putExtra(Config.CURRENT_DURATION, mPlayer.getCurrentPosition());
				mBroadcastUpdateIntent.putExtra(Config.CURRENT_TOTAL_DURATION, getMusicDuration());
				mBroadcastUpdateIntent.putExtra(Config.CURRENT_BUFFERING, getBufferPercentage());
				MainApplication.getAppContext().sendBroadcast(mBroadcastUpdateIntent);
			}
			
			mHandler.postDelayed(this, 1000);
		}
	};
	
	public void setupHandler() {
		mHandler.removeCallbacks(sendUpdatesToUI);
		mHandler.postDelayed(sendUpdatesToUI, 1000); // 1 second
	}

	/**
	 * Prefers the song's own duration string parsed as an integer and falls back to the player's
	 * duration through Utils.toSeconds when that is 0 or less; not playing gives 0, and a
	 * non-numeric or null string throws into the catch before the fallback, also giving 0.
	 */
	private static int getMusicDuration() {
		int duration = 0;
		try {
			if (isPlaying) {
				String d = songList.get(mCurrentIndex).getDuration();
				if (d.length() > 0 || !d.equals("")) {
					duration = Integer.parseInt(d);
				}

				if (duration <= 0) {
					duration = Utils.toSeconds(mPlayer.getDuration());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}
	
    /**
     * Called when MediaPlayer has an error.
     */
    private OnErrorListener mOnErrorListener = new OnErrorListener() {
        @Override
        public boolean onError (MediaPlayer mp, int what, int extra ) {
            // The MediaPlayer has moved to the Error state, must be reset!
			String messageWhat = "";
			String messageExtra = "";
			// The codes are named only for the debug log; unlisted values appear as an exclamation
			// mark.
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				messageWhat = "MEDIA_ERROR_SERVER_DIED";
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				messageWhat = "MEDIA_ERROR_UNKNOWN";
				break;
			default:
				messageWhat = "!";
				break;
			}
			
			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_IO:
				messageExtra = "MEDIA_ERROR_IO";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				messageExtra = "MEDIA_ERROR_MALFORMED";
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				messageExtra = "MEDIA_ERROR_TIMED_OUT";
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				messageExtra = "MEDIA_ERROR_UNSUPPORTED";
				break;
			default:
				messageExtra = "!";
				break;
			}
			
			Log.d("LOG", "Error:\n" + messageWhat + "\n" + messageExtra);
			
			// The toast shows even offline, but skipping ahead and the finish broadcast happen
			// only with a connection.
			showToast(mContext, mContext.getResources().getString(R.string.music_not_available));
			
			if(Utils.isConnectedToInternet(mContext)) {
				next();
				sendBroadcast(mBroadcastFinishIntent);
			}
            return true; // true if the method handled the error, false if it didn't. Returning false, or not having an OnErrorListener at all, will cause the OnCompletionListener to be called.
        }
    };
    
    /**
     * Called when MediaPlayer has reached the end of the file.
     */
    private OnCompletionListener mOnCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion (MediaPlayer mp) {
        	// Moves on through next, which wraps to the first song after the last, so playback
        	// loops over the list.
        	if(mPlayer != null && checkSongsList()) {
        		next();
        		sendBroadcast(mBroadcastFinishIntent);
        	}
        }
    };
    
    /**
     * Applies the current focus state. Without focus and no ducking, it pauses a playing player,
     * or resumes a stopped one unless the user paused it. With ducking it lowers the volume to
     * DUCK_VOLUME, and with focus it restores full volume and resumes. Each pause or resume sends
     * a refresh broadcast for the play/pause controls.
     */
    private static void configAndStartMediaPlayer() {
		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
			// If we don't have audio focus and can't duck, we have to pause;
			// otherwise resume unless the user paused
			if (mPlayer.isPlaying()) {
				pause();
				Intent mBroadcastRefreshPlayPauseIntent = new Intent(Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE);
				mContext.sendBroadcast(mBroadcastRefreshPlayPauseIntent);
			} else if(!pausedByUser) {
				playSong();
				Intent mBroadcastRefreshPlayPauseIntent = new Intent(Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE);
				mContext.sendBroadcast(mBroadcastRefreshPlayPauseIntent);
			}
			return;
		}

		if (mAudioFocus == AudioFocus.NoFocusCanDuck)
			mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME); // we'll be relatively
															// quiet
		else
			mPlayer.setVolume(1.0f, 1.0f); // we can be loud

		if (!mPlayer.isPlaying() && !pausedByUser) { // we were paused
			// because of focus loss;
			// in this case, we start
			// playback automatically
			playSong();
			Intent mBroadcastRefreshPlayPauseIntent = new Intent(Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE);
			mContext.sendBroadcast(mBroadcastRefreshPlayPauseIntent);
		}
	}

    /**
     * Called on audio focus gain.
     */
    @Override
    public void onGainedAudioFocus() {
		GainedAudioFocus();
    }
    /**
     * Static so it can run without the instance; marks focus as held and applies it.
     */
    public static void GainedAudioFocus() {
		mAudioFocus = AudioFocus.Focused;

		// restart media player with new focus settings
		configAndStartMediaPlayer();
	}

	/**
	 * Called on audio focus loss.
	 */
	@Override
	public void onLostAudioFocus(boolean canDuck) {
		LostAudioFocus(canDuck);
	}
    
    /**
     * Only a playing player is touched, and pausedByUser is cleared afterwards so that a later
     * focus gain resumes what focus loss paused.
     */
    private static void LostAudioFocus(boolean canDuck) {
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck
				: AudioFocus.NoFocusNoDuck;

		// start/restart/pause media player with new focus settings
		if (mPlayer != null && mPlayer.isPlaying()) {
			configAndStartMediaPlayer();
			pausedByUser = false;
		}
	}
    
    /**
     * Asks only when not already focused and a helper exists; a denied request leaves the state as
     * it was.
     */
    private static void tryToGetAudioFocus() {
		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.requestFocus())
			mAudioFocus = AudioFocus.Focused;
	}
    
    private static void giveUpAudioFocus() {
		// Given up in every state: a ducked or paused request still gets the gain callback.
		if (mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus())
			mAudioFocus = AudioFocus.NoFocusNoDuck;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; clients use the static methods.
		return null;
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
	
	/**
	 * Leaves the foreground, stops and releases the player, cancels the update loop and the
	 * watchdog, gives up focus, and removes the notification and the widget state. It then nulls
	 * the player so the next control call restarts the service from preferences; stopSelf is not
	 * called here.
	 */
	public void release() {
		Config.playerServiceStarted = false;
		mPlayerService.stopForeground(true);
		if(mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
			// Callbacks are removed only when a player existed.
			mHandler.removeCallbacks(sendUpdatesToUI);
			mHandlerPlayer.removeCallbacks(waitNextSong);
		}
		
		giveUpAudioFocus();
		
		NotificationHandler.delete();
		WDGMusicWidget.clear(MainApplication.getAppContext());

		clearMediaPlayer();
	}

	/**
	 * Entry point for callers that do not hold the instance; it does nothing before the first
	 * onCreate.
	 */
	public static void externalRelease() {
		if(mPlayerService != null) {
			mPlayerService.release();
		}
	}

	public static void clearMediaPlayer() {
		isPlaying = false;
		isCompleted = false;
		// Nulling the player is what makes next, previous and playSong take their restart paths.
		mPlayer = null;
	}

    /**
     * Called to start the PlayerService to start playing
     */
    public static void startPlaying() {
        startPlaying(false);
    }

    /**
     * Called to start the PlayerService to start playing
     */
    public static void startPlaying(boolean startAtSeconds) {
        // Builds the start intent from Config.mCurrentPosition and Config.mCurrentData, which
        // callers set first; startService creates the service if needed and delivers the intent to
        // onStartCommand, which replaces the list and the index.
        Config.serviceIntent = null;
        Config.serviceIntent = new Intent(MainApplication.getAppContext(), PlayerService.class);
        Config.serviceIntent.putExtra(Config.PLAYER_CURRENT_INDEX, Config.mCurrentPosition);
        Config.serviceIntent.putExtra(Config.PLAYER_LIST, Config.mCurrentData);
        Config.serviceIntent.putExtra(Config.PLAYER_START_AT_SECONDS, startAtSeconds);
        MainApplication.getAppContext().startService(Config.serviceIntent);
    }
}
