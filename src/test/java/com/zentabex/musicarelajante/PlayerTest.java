/*
 * Drives ActivityMain and PlayerService together under Robolectric. Before each test, start()
 * resets the player's static state, builds the activity and waits for Home. A test taps a song,
 * takes the start Intent the activity issued after its delay, and hosts PlayerService with it
 * through a ServiceController. ShadowMediaPlayer's create listener keeps the newest player in the
 * player field, so tests can fire its completion and error callbacks; by default every source
 * lasts 200 s and prepares after 100 ms. service and player exist only after choose() or play(),
 * and time moves only through AppHost.idle or frames().
 */
package com.zentabex.musicarelajante;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.fragments.FragmentArtist;
import com.zentabex.musicarelajante.pojo.Song;
import com.zentabex.musicarelajante.services.PlayerService;
import com.zentabex.musicarelajante.widget.WDGMusicWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 16 to 21, songs chosen on Home: the small and big player, the queue panel, PlayerService's
 * playback rules, the interstitial timing, the notification, the widget and the device shutdown.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Application context, used for system services, broadcasts and inflating RemoteViews.
     */
    private final Context c = RuntimeEnvironment.getApplication();
    private ActivityController<ActivityMain> app;
    private ActivityMain a;
    private View screen;
    /**
     * Set by choose(); later restarts reuse it through withIntent with increasing start ids.
     */
    private ServiceController<PlayerService> service;
    /**
     * Always the shadow of the most recently created MediaPlayer, because the create listener
     * replaces it.
     */
    private ShadowMediaPlayer player;

    @BeforeClass
    public static void host() {
        AppHost.startServer();
    }

    /** A new process (player, cached preferences, Picasso, queue, shuffle as at a fresh start), then Home. */
    @Before
    public void start() throws Exception {
        // Resets the service's static player before anything else reads it.
        PlayerService.externalRelease();
        // Nulls the cached preferences and Picasso's static singleton through reflection, so
        // nothing cached by an earlier test carries over.
        for (Field f : new Field[]{Config.class.getDeclaredField("Preference"), Picasso.class.getDeclaredField("singleton")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // Empty queue, no position and shuffle off, as after a fresh start.
        Config.mCurrentData = new ArrayList<>();
        Config.mCurrentPosition = -1;
        Config.playerShufleActive = false;
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        // MediaInfo(duration in ms, preparation delay in ms): 200 s long, prepared after 100 ms,
        // unless a test adds its own info for one source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 100));
        app = Robolectric.buildActivity(ActivityMain.class).setup();
        a = app.get();
        screen = a.getWindow().getDecorView();
        // Home counts as ready once its song list has more than one child.
        assertTrue(AppHost.waitUntil(() -> a.findViewById(R.id.ly_song_list) != null
                && ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildCount() > 1));
    }

    @After
    public void close() {
        // Tears the activity down after each test.
        app.pause().stop().destroy();
    }

    /** Taps a top song on Home, then hosts the service the app starts after its delay. */
    private void choose(int row) throws Exception {
        ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildAt(row).performClick();
        // 2.1 s passes the app's delay before it asks for the service; the first test shows
        // nothing is started at 1 s.
        AppHost.idle(2100);
        // Flags 0 and start id 1; later commands on the same service use ids 2 and 3.
        service = Robolectric.buildService(PlayerService.class, AppHost.playerStarted()).create().startCommand(0, 1);
    }

    /**
     * Same as choose(), then waits until the service reports playback.
     */
    private void play(int row) throws Exception {
        choose(row);
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
    }

    /** The screen draws a frame every 16 ms (the big player slides in computeScroll) until done. */
    private boolean frames(Callable<Boolean> done) throws Exception {
        // Draws into an off-screen bitmap the size of the window, since drawing is what moves the
        // sliding panel.
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Gives up after 20 s of real time, sleeping 2 ms between frames; each frame advances the
        // main looper 16 ms, draws, and then checks the condition.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(2)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(frame);
            if (done.call()) return true;
        }
        return false;
    }

    /**
     * Reads the sliding panel's state; the big player counts as open when it is EXPANDED.
     */
    private SlidingUpPanelLayout.PanelState panel() {
        return ((SlidingUpPanelLayout) a.findViewById(R.id.sliding_layout)).getPanelState();
    }

    private View tap(int id) {
        View v = a.findViewById(id);
        v.performClick();
        return v;
    }

    /** Taps a notification or widget button and lets its broadcast arrive. */
    private void tap(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        AppHost.idle(200);
    }

    /**
     * Text of a TextView inside any root, whether the activity window, a notification or a widget.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The drawable resource the ImageView's current image was created from, so icons can be
     * compared with R.drawable ids.
     */
    private static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Title of the song at the service's current index in its static list.
     */
    private static String song() {
        return PlayerService.songList.get(PlayerService.mCurrentIndex).getSong();
    }

    /**
     * Song 2 of Home: the small player fills at once, the service starts after the delay, and the
     * progress follows the song's listed length.
     */
    @Test
    public void choosingSongFillsSmallPlayerThenPlaysItWithProgress() throws Exception {
        ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildAt(2).performClick();
        assertEquals("Nocturno de la lluvia", text(screen, R.id.tv_player_small_song));
        assertEquals("Lucía Calma", text(screen, R.id.tv_player_small_artist));
        AppHost.idle(1000);
        assertNull(AppHost.playerStarted());
        AppHost.idle(1100);
        Intent i = AppHost.playerStarted();
        // The Intent carries Home's whole list and the tapped index; the song at index 2 has id
        // "5".
        assertEquals(2, i.getIntExtra("player_current_index", -1));
        assertEquals("5", ((ArrayList<Song>) i.getSerializableExtra("player_list")).get(2).getId());
        service = Robolectric.buildService(PlayerService.class, i).create().startCommand(0, 1);
        AppHost.idle(2150);
        assertEquals("Nocturno de la lluvia", song());
        // Shows elapsed time and the song's own listed length, 03:48, not the player's 200 s; the
        // bar's maximum is 3 × 60 + 48 = 228 seconds.
        assertEquals("00:02 - 03:48", text(screen, R.id.tv_player_duration));
        SeekBar bar = (SeekBar) a.findViewById(R.id.sb_big_player_progress);
        assertEquals(228, bar.getMax());
        assertEquals(2, bar.getProgress());
        assertEquals(View.GONE, a.findViewById(R.id.pb_loading_song).getVisibility());
        AppHost.idle(1000);
        // One more second of playback moves the label from 00:02 to 00:03.
        assertEquals("00:03", text(screen, R.id.tv_big_player_current_time));
    }

    @Test
    public void bigPlayerPausePlayNextPreviousSeekShuffle() throws Exception {
        play(2);
        // Pausing from the small player switches the icons on both players.
        tap(R.id.iv_pause_song);
        assertFalse(PlayerService.isPlaying);
        assertEquals(R.drawable.ic_big_player_play, icon(screen, R.id.iv_big_player_pause));
        assertEquals(R.drawable.ic_player_play, icon(screen, R.id.iv_pause_song));
        String paused = text(screen, R.id.tv_big_player_current_time);
        tap(R.id.ly_player_drag);
        // Tapping the drag area opens the big player; frames() drives the slide until it is
        // EXPANDED.
        assertTrue(frames(() -> panel() == SlidingUpPanelLayout.PanelState.EXPANDED));
        assertEquals(View.GONE, a.findViewById(R.id.ly_small_player).getVisibility());
        // While paused, the elapsed time does not move.
        assertEquals(paused, text(screen, R.id.tv_big_player_current_time));
        tap(R.id.iv_big_player_pause);
        assertTrue(PlayerService.isPlaying);
        assertEquals(R.drawable.ic_big_player_pause, icon(screen, R.id.iv_big_player_pause));
        assertEquals(R.drawable.ic_player_pause, icon(screen, R.id.iv_pause_song));

        tap(R.id.iv_big_player_next);
        // Next from index 2 goes to 3, and previous below returns to 2.
        assertEquals(3, PlayerService.mCurrentIndex);
        assertEquals(song(), text(screen, R.id.tv_big_player_song));
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
        tap(R.id.iv_big_player_previus);
        assertEquals("Nocturno de la lluvia", text(screen, R.id.tv_big_player_song));
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
        assertEquals(2, PlayerService.mCurrentIndex);

        SeekBar bar = (SeekBar) a.findViewById(R.id.sb_big_player_progress);
        // Fires the listener as a user drag to second 100; 1.1 s later the label reads 01:40 or
        // 01:41, so only its first four characters are compared.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
        AppHost.idle(1100);
        assertEquals("01:4", text(screen, R.id.tv_big_player_current_time).substring(0, 4));
        tap(R.id.iv_big_player_volume);

        // Shuffle toggles on with a toast and back off with the off icon.
        tap(R.id.iv_big_player_shuffle);
        assertTrue(Config.playerShufleActive);
        assertEquals(a.getString(R.string.shuffle_on), ShadowToast.getTextOfLatestToast());
        tap(R.id.iv_big_player_shuffle);
        assertFalse(Config.playerShufleActive);
        assertEquals(R.drawable.ic_shuffle_white_off, icon(screen, R.id.iv_big_player_shuffle));
    }

    @Test
    public void bigPlayerQueueAddMenuAndArtist() throws Exception {
        play(2);
        tap(R.id.ly_player_drag);
        assertTrue(frames(() -> panel() == SlidingUpPanelLayout.PanelState.EXPANDED));
        // The queue panel lists the service's whole song list.
        tap(R.id.iv_show_playlist);
        assertEquals(a.getString(R.string.home_title_4), text(screen, R.id.tv_player_playlist_title));
        RecyclerView queue = (RecyclerView) a.findViewById(R.id.rv_player_playlist_list);
        assertEquals(PlayerService.songList.size(), queue.getAdapter().getItemCount());
        AppHost.idle(200);
        Song picked = PlayerService.songList.get(4);
        View row = queue.findViewHolderForAdapterPosition(4).itemView;
        assertEquals(picked.getSong(), text(row, R.id.tv_song_name));
        // Tapping queue row 4 updates the small player at once; playback moves to index 4 only
        // after the new start Intent reaches the service with start id 2.
        row.performClick();
        assertEquals(picked.getSong(), text(screen, R.id.tv_player_small_song));
        AppHost.idle(2100);
        service.withIntent(AppHost.playerStarted()).startCommand(0, 2);
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
        assertEquals(4, PlayerService.mCurrentIndex);
        tap(R.id.ib_player_playlist_close);

        tap(R.id.iv_add_to_myplaylist);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sp_myplaylist).getVisibility());
        tap(R.id.ib_myplaylist_close);

        // The song menu holds exactly two items; the first opens the lyrics panel, whose title is
        // the song name in quotes.
        tap(R.id.iv_player_menu_song);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = AppHost.find(menu.getContentView(), ListView.class);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals(a.getString(R.string.menu_show_lyrics), items.getAdapter().getItem(0).toString());
        items.performItemClick(null, 0, 0);
        assertTrue(AppHost.waitUntil(() -> a.findViewById(R.id.sp_lyrics).getVisibility() == View.VISIBLE));
        assertEquals("\"" + picked.getSong() + "\"", text(screen, R.id.tv_lyrics_song));
        tap(R.id.iv_lyrics_close);

        // Tapping the artist name opens that artist's screen and closes the big player.
        tap(R.id.tv_big_player_artist);
        // The artist screen is built before the next frame: its 500 ms small player comes back
        // while the big player is still sliding down.
        AppHost.idle(600);
        // Waits until the artist fragment shows, the panel is collapsed with a height above zero,
        // and the small player is visible.
        assertTrue(frames(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof FragmentArtist
                && panel() == SlidingUpPanelLayout.PanelState.COLLAPSED
                && ((SlidingUpPanelLayout) a.findViewById(R.id.sliding_layout)).getPanelHeight() > 0
                && a.findViewById(R.id.ly_small_player).isShown()));
        // The artist screen was opened for the playing song's artist id.
        assertEquals(picked.getArtistId(), FragmentArtist.mId);
        // Compared without case, since the screen may show the artist name in another case.
        assertTrue(AppHost.waitUntil(() -> AppHost.texts(a.findViewById(R.id.main_layout)).toString().toUpperCase()
                .contains(picked.getArtist().toUpperCase())));
        assertEquals(picked.getSong(), text(screen, R.id.tv_player_small_song));
    }

    @Test
    public void completionAndErrorGoToNextWrapPreviousStopsShuffleStaysInQueue() throws Exception {
        // Starts at index 8 of a 10-song list, so completion reaches the last index, 9.
        play(8);
        int last = PlayerService.songList.size() - 1;
        player.invokeCompletionListener();
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
        assertEquals(9, last);
        assertEquals(last, PlayerService.mCurrentIndex);
        assertEquals(song(), text(screen, R.id.tv_player_small_song));
        // An error on the last song shows a toast and wraps to index 0; previous at index 0 stays
        // there.
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(a.getString(R.string.music_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PlayerService.mCurrentIndex);
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
        assertEquals(song(), text(screen, R.id.tv_player_small_song));
        tap(R.id.iv_big_player_previus);
        assertEquals(0, PlayerService.mCurrentIndex);

        // With shuffle on, each of 60 completions must leave a valid index, and a completion on
        // the last index must still wrap to 0.
        tap(R.id.iv_big_player_shuffle);
        boolean[] seen = new boolean[last + 1];
        for (int n = 0; n < 60; n++) {
            player.invokeCompletionListener();
            assertTrue(PlayerService.checkSongsList());
            seen[PlayerService.mCurrentIndex] = true;
            if (PlayerService.mCurrentIndex == last) {
                player.invokeCompletionListener();
                assertEquals(0, PlayerService.mCurrentIndex);
            }
        }
        // Both ends of the list must have been reached during the loop.
        assertTrue(seen[0] && seen[last]);
    }

    @Test
    public void songWithoutDurationShowsPlayersOwnAndSeeksWithinIt() throws Exception {
        // Gives song 5's file a 30-minute length, which the service uses once the song's own
        // duration is cleared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppHost.startServer().url() + "mp3/5.mp3"),
                new ShadowMediaPlayer.MediaInfo(1800000, 100));
        play(2);
        PlayerService.songList.get(2).setDuration("");
        AppHost.idle(1100);
        // 1800000 ms gives 30:00 and a bar maximum of 1800 seconds; seeking to 900 shows 15:0x
        // while staying on index 2.
        assertEquals("30:00", text(screen, R.id.tv_big_player_total_time));
        SeekBar bar = (SeekBar) a.findViewById(R.id.sb_big_player_progress);
        assertEquals(1800, bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 900, true);
        AppHost.idle(1100);
        assertEquals(2, PlayerService.mCurrentIndex);
        assertEquals("15:0", text(screen, R.id.tv_big_player_current_time).substring(0, 4));
    }

    @Test
    public void songThatNeverPreparesIsSkippedAfter20Seconds() throws Exception {
        // A preparation delay of -1 leaves this source never prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppHost.startServer().url() + "mp3/5.mp3"),
                new ShadowMediaPlayer.MediaInfo(200000, -1));
        choose(2);
        // At 19.8 s the song is still index 2 and not playing; by 20.1 s a timeout toast appears
        // and playback moves to index 3.
        AppHost.idle(19800);
        assertFalse(PlayerService.isPlaying);
        assertEquals(2, PlayerService.mCurrentIndex);
        AppHost.idle(300);
        assertEquals("SONG: ERROR TIME OUT", ShadowToast.getTextOfLatestToast());
        assertEquals(3, PlayerService.mCurrentIndex);
        assertEquals(song(), text(screen, R.id.tv_player_small_song));
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
    }

    @Test
    public void focusLossPausesOrDucksGainResumesCallPausesAndResumes() throws Exception {
        play(2);
        // The listener the service registered with its latest audio focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) c.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // A transient loss pauses, and a gain resumes, with the small player's icon following each
        // change.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        AppHost.idle(100);
        assertFalse(PlayerService.isPlaying);
        assertEquals(R.drawable.ic_player_play, icon(screen, R.id.iv_pause_song));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppHost.idle(100);
        assertTrue(PlayerService.isPlaying);
        assertEquals(R.drawable.ic_player_pause, icon(screen, R.id.iv_pause_song));
        // A duckable loss keeps playing at DUCK_VOLUME, and a gain restores full volume 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(PlayerService.isPlaying);
        assertEquals(PlayerService.DUCK_VOLUME, player.getLeftVolume(), 0.001);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, player.getLeftVolume(), 0.001);

        // Ringing and off-hook pause playback; idle resumes it, but only if the call caused the
        // pause: after a user pause, idle leaves it paused.
        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(PlayerService.isPlaying);
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(PlayerService.isPlaying);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(PlayerService.isPlaying);
        assertEquals(R.drawable.ic_player_pause, icon(screen, R.id.iv_pause_song));
        tap(R.id.iv_pause_song);
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(PlayerService.isPlaying);
    }

    /**
     * Sets the call state on the service's TelephonyManager, then idles so the change is handled.
     */
    private void call(int state) throws Exception {
        shadowOf((TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        AppHost.idle(100);
    }

    @Test
    public void songCountsAsPlayedOnceAfter30Seconds() throws Exception {
        play(2);
        // The play count is kept in preferences under play_count_ and the song id.
        String key = "play_count_" + PlayerService.songList.get(2).getId();
        // Still 0 at 28 s, 1 at 31 s, and still 1 at 61 s: a song counts once per play.
        AppHost.idle(28000);
        assertEquals(0, Config.getPreference().getInt(key, 0));
        AppHost.idle(3000);
        assertEquals(1, Config.getPreference().getInt(key, 0));
        AppHost.idle(30000);
        assertEquals(1, Config.getPreference().getInt(key, 0));
    }

    @Test
    public void interstitialDueStillChangesSong() throws Exception {
        // With the interstitial due, the song still starts: the dialog shows at 1.1 s, closes by
        // 2.1 s, and then the start Intent goes out.
        expireInterstitial();
        ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildAt(2).performClick();
        AppHost.idle(1100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppHost.idle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        service = Robolectric.buildService(PlayerService.class, AppHost.playerStarted()).create().startCommand(0, 1);
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
        assertEquals(2, PlayerService.mCurrentIndex);

        expireInterstitial();
        // Next first shows the dialog and keeps index 2; about 2.1 s later playback moves to index
        // 3.
        tap(R.id.iv_big_player_next);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, PlayerService.mCurrentIndex);
        AppHost.idle(2100);
        assertEquals(3, PlayerService.mCurrentIndex);
        assertEquals(song(), text(screen, R.id.tv_player_small_song));
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
    }

    /** The 25-minute window kept in preferences has passed. */
    private void expireInterstitial() {
        // Writes a past timestamp as the expiry in the app's preferences file, so the next song
        // change counts as due.
        a.getSharedPreferences("musicarelajanteonline.com_CacheWDG", 0).edit()
                .putString("musicarelajanteonline.com_CacheExpire", "2000-01-01 00:00:00").commit();
    }

    @Test
    public void notificationShowsSongButtonsActTapOpensBigPlayer() throws Exception {
        play(2);
        // Inflates the last foreground notification's small and big layouts so their texts and
        // buttons can be used like views.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        View small = n.contentView.apply(c, new FrameLayout(c));
        View big = n.bigContentView.apply(c, new FrameLayout(c));
        // Byte size of the small layout, kept to compare with a later song's notification.
        int size = size(n.contentView);
        assertTrue(AppHost.texts(small).containsAll(Arrays.asList("Nocturno de la lluvia", "Lucía Calma")));
        assertTrue(AppHost.texts(big).containsAll(Arrays.asList("Nocturno de la lluvia", "Lucía Calma")));
        tap(small, R.id.not_pause);
        assertFalse(PlayerService.isPlaying);
        assertEquals(R.drawable.ic_player_play, icon(screen, R.id.iv_pause_song));
        tap(big, R.id.not_play);
        assertTrue(PlayerService.isPlaying);
        tap(small, R.id.not_next);
        // Next from 2 gives 3, the previous buttons give 2 and then 1, and the big layout's next
        // returns to 2.
        assertEquals(3, PlayerService.mCurrentIndex);
        assertEquals(song(), text(screen, R.id.tv_player_small_song));
        tap(small, R.id.not_prev);
        assertEquals(2, PlayerService.mCurrentIndex);
        tap(big, R.id.not_prev);
        assertEquals(1, PlayerService.mCurrentIndex);
        tap(big, R.id.not_next);
        assertEquals(2, PlayerService.mCurrentIndex);
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
        // Each song's notification is made anew, not grown by the songs before (1 kB a song).
        assertTrue(size(shadowOf(service.get()).getLastForegroundNotification().contentView) < size + 1000);

        // The notification's tap starts the activity; delivering that Intent through newIntent
        // must open the big player.
        n.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        app.pause().newIntent(open).resume();
        assertTrue(frames(() -> panel() == SlidingUpPanelLayout.PanelState.EXPANDED));

        // Close stops playback and removes the service from the foreground.
        tap(big, R.id.not_close);
        assertFalse(PlayerService.isPlaying);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    /**
     * Writes the RemoteViews into a Parcel and returns its byte size, which grows with every
     * action recorded in it.
     */
    private static int size(RemoteViews views) {
        android.os.Parcel p = android.os.Parcel.obtain();
        views.writeToParcel(p, 0);
        return p.dataSize();
    }

    /** The home screen: it shows on the placed widgets what the app sends for its provider. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        /**
         * Forwards a provider-wide update to every placed widget id of that provider, so the
         * placed views change.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        /** A partial update changes the placed widget's views in place. */
        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            // Reapplies only the new actions onto each widget's existing view instead of
            // rebuilding it.
            for (int id : ids) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = HomeScreen.class)
    public void widgetEmptyWhenNothingQueuedThenShowsSongAndButtonsAct() throws Exception {
        // Places one widget and keeps its view; with nothing queued, an update leaves the song
        // blank and shows the disabled play button.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(c));
        int id = widgets.createWidget(WDGMusicWidget.class, R.layout.wdgmusic_widget);
        View w = widgets.getViewFor(id);
        c.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(c, WDGMusicWidget.class));
        AppHost.idle(100);
        assertEquals("", text(w, R.id.widget_song));
        assertEquals(View.VISIBLE, w.findViewById(R.id.widget_btn_play_disabled).getVisibility());

        play(2);
        assertEquals("Nocturno de la lluvia", text(w, R.id.widget_song));
        // The artist line joins artist and album with " - ".
        assertEquals("Lucía Calma - Notas de invierno", text(w, R.id.widget_artist));
        // Each widget button's broadcast must reach the service: pause, play, then next to 3 and
        // previous back to 2.
        tap(w, R.id.widget_btn_pause);
        assertFalse(PlayerService.isPlaying);
        tap(w, R.id.widget_btn_play_normal);
        assertTrue(PlayerService.isPlaying);
        assertEquals(View.VISIBLE, w.findViewById(R.id.widget_btn_pause).getVisibility());
        tap(w, R.id.widget_btn_next_normal);
        assertEquals(3, PlayerService.mCurrentIndex);
        assertEquals(song(), text(w, R.id.widget_song));
        tap(w, R.id.widget_btn_prev_normal);
        assertEquals(2, PlayerService.mCurrentIndex);
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
        // Picasso's answer for the image (the server has none) lands before the widget goes.
        assertTrue(AppHost.waitUntil(() -> icon(w, R.id.widget_image) == R.drawable.img_default));

        // A home screen that builds the widget from the last full update (as after its restart)
        // still shows the song, loading then pause, and working buttons.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // With views rebuilt from the last full update, the rebuilt widget must still show the
        // current song and the pause button, and that button must still work.
        c.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(c, WDGMusicWidget.class));
        shadowOf(Looper.getMainLooper()).idle();
        View again = widgets.getViewFor(id);
        assertEquals(song(), text(again, R.id.widget_song));
        assertEquals(View.VISIBLE, again.findViewById(R.id.widget_btn_pause).getVisibility());
        tap(again, R.id.widget_btn_pause);
        assertFalse(PlayerService.isPlaying);
        // Removes the last widget at the end of the test.
        c.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(c, WDGMusicWidget.class));
        AppHost.idle(100);
    }

    @Test
    public void shutdownReleasesPlayerAndPlayResumesAtSavedPosition() throws Exception {
        play(2);
        // Plays 5 s and pauses; a shutdown broadcast then clears playerServiceStarted and stops
        // the foreground service.
        AppHost.idle(5000);
        tap(R.id.iv_pause_song);
        c.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        AppHost.idle(100);
        assertFalse(Config.playerServiceStarted);
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        tap(R.id.iv_pause_song);
        // Play after shutdown sends a new start Intent that asks to resume at the saved second.
        Intent again = AppHost.playerStarted();
        assertTrue(again.getBooleanExtra("player_start_at_seconds", false));
        service.withIntent(again).startCommand(0, 2);
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
        assertEquals(2, PlayerService.mCurrentIndex);
        AppHost.idle(1100);
        String at = text(screen, R.id.tv_big_player_current_time);
        // About 5 s were saved and 1.1 s have passed, so the label is 00:05 to 00:07; zero-padded
        // mm:ss text sorts like time.
        assertTrue(at, at.compareTo("00:05") >= 0 && at.compareTo("00:08") < 0);
    }

    @Test
    public void afterShutdownFocusIsGivenUpAndNextOrPreviousPlaysAgain() throws Exception {
        play(2);
        AudioManager audio = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Shutdown while ducked must abandon the same focus listener the service registered.
        c.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        AppHost.idle(100);
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());

        // After a shutdown, next reaches the service only through a new start Intent and plays
        // index 3.
        tap(R.id.iv_big_player_next);
        service.withIntent(AppHost.playerStarted()).startCommand(0, 2);
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
        assertEquals(3, PlayerService.mCurrentIndex);
        c.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        AppHost.idle(100);
        tap(R.id.iv_big_player_previus);
        service.withIntent(AppHost.playerStarted()).startCommand(0, 3);
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
        // After a second shutdown, previous also plays again, and the index asserted is still 3.
        assertEquals(3, PlayerService.mCurrentIndex);
    }
}
