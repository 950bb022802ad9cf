package com.zentabex.musicarelajante;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zentabex.musicarelajante.fragments.FragmentArtist;
import com.zentabex.musicarelajante.pojo.Song;
import com.zentabex.musicarelajante.services.PlayerService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 and 18: the player as the user drives it through ActivityMain, its big player and queue panel. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private ActivityController<ActivityMain> app;
    private ActivityMain a;
    private ServiceController<PlayerService> service;

    @BeforeClass
    public static void host() {
        AppHost.startServer();
    }

    @After
    public void close() {
        if (app != null) app.pause().stop().destroy();
    }

    /** Starts the app, taps the given top song on Home and hosts the service the app started. */
    private void play(int row) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 100));
        app = Robolectric.buildActivity(ActivityMain.class).setup();
        a = app.get();
        assertTrue(AppHost.waitUntil(() -> a.findViewById(R.id.ly_song_list) != null
                && ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildCount() > 1));
        ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildAt(row).performClick();
        AppHost.idle(2100);
        service = Robolectric.buildService(PlayerService.class, started()).create().startCommand(0, 1);
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
    }

    /** The next PlayerService intent the app started (Play services also binds its own). */
    private Intent started() {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (i != null && !PlayerService.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()));
        return i;
    }

    /** The app starts the service again for a new song: the running service gets the command. */
    private void restart() throws Exception {
        Intent i = started();
        assertNotNull(i);
        service.withIntent(i).startCommand(0, 2);
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String song() {
        return PlayerService.songList.get(PlayerService.mCurrentIndex).getSong();
    }

    @Test
    public void choosingSongFillsSmallPlayerThenPlaysItWithProgress() throws Exception {
        app = Robolectric.buildActivity(ActivityMain.class).setup();
        a = app.get();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 100));
        assertTrue(AppHost.waitUntil(() -> a.findViewById(R.id.ly_song_list) != null
                && ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildCount() > 1));
        ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildAt(2).performClick();
        assertEquals("Nocturno de la lluvia", text(R.id.tv_player_small_song));
        assertEquals("Lucía Calma", text(R.id.tv_player_small_artist));
        AppHost.idle(1000);
        assertNull(started());
        AppHost.idle(1100);
        Intent i = started();
        assertEquals(2, i.getIntExtra("player_current_index", -1));
        assertEquals("5", ((ArrayList<Song>) i.getSerializableExtra("player_list")).get(2).getId());
        service = Robolectric.buildService(PlayerService.class, i).create().startCommand(0, 1);
        AppHost.idle(2150);
        assertTrue(PlayerService.isPlaying);
        assertEquals("5", PlayerService.songList.get(PlayerService.mCurrentIndex).getId());
        assertEquals("00:02 - 03:48", text(R.id.tv_player_duration));
        assertEquals("00:02", text(R.id.tv_big_player_current_time));
        assertEquals("03:48", text(R.id.tv_big_player_total_time));
        SeekBar bar = (SeekBar) a.findViewById(R.id.sb_big_player_progress);
        assertEquals(228, bar.getMax());
        assertEquals(2, bar.getProgress());
        assertEquals(View.GONE, a.findViewById(R.id.pb_loading_song).getVisibility());
        AppHost.idle(1000);
        assertEquals("00:03", text(R.id.tv_big_player_current_time));
    }

    @Test
    public void bigPlayerPausePlayNextPreviousSeekShuffle() throws Exception {
        play(2);
        a.findViewById(R.id.iv_big_player_pause).performClick();
        assertFalse(PlayerService.isPlaying);
        assertEquals(R.drawable.ic_big_player_play, icon(R.id.iv_big_player_pause));
        assertEquals(R.drawable.ic_player_play, icon(R.id.iv_pause_song));
        String paused = text(R.id.tv_big_player_current_time);
        AppHost.idle(2000);
        assertEquals(paused, text(R.id.tv_big_player_current_time));
        a.findViewById(R.id.iv_pause_song).performClick();
        assertTrue(PlayerService.isPlaying);
        assertEquals(R.drawable.ic_big_player_pause, icon(R.id.iv_big_player_pause));
        assertEquals(R.drawable.ic_player_pause, icon(R.id.iv_pause_song));

        a.findViewById(R.id.iv_big_player_next).performClick();
        assertEquals(3, PlayerService.mCurrentIndex);
        assertEquals(song(), text(R.id.tv_big_player_song));
        assertEquals(song(), text(R.id.tv_player_small_song));
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
        a.findViewById(R.id.iv_big_player_previus).performClick();
        assertEquals(2, PlayerService.mCurrentIndex);
        assertEquals("Nocturno de la lluvia", text(R.id.tv_big_player_song));
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));

        SeekBar bar = (SeekBar) a.findViewById(R.id.sb_big_player_progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
        AppHost.idle(1100);
        assertEquals("01:4", text(R.id.tv_big_player_current_time).substring(0, 4));

        a.findViewById(R.id.iv_big_player_shuffle).performClick();
        assertEquals(a.getString(R.string.shuffle_on), ShadowToast.getTextOfLatestToast());
        for (int n = 0; n < 5; n++) {
            a.findViewById(R.id.iv_big_player_next).performClick();
            assertTrue(PlayerService.checkSongsList());
            assertEquals(song(), text(R.id.tv_player_small_song));
        }
        a.findViewById(R.id.iv_big_player_shuffle).performClick();
        assertEquals(a.getString(R.string.shuffle_off), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_shuffle_white_off, icon(R.id.iv_big_player_shuffle));
    }

    @Test
    public void bigPlayerQueueArtistAddAndSongMenu() throws Exception {
        play(2);
        ((SlidingUpPanelLayout) a.findViewById(R.id.sliding_layout)).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        a.findViewById(R.id.iv_show_playlist).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sp_player_playlist).getVisibility());
        assertEquals(a.getString(R.string.home_title_4), text(R.id.tv_player_playlist_title));
        RecyclerView queue = (RecyclerView) a.findViewById(R.id.rv_player_playlist_list);
        assertEquals(PlayerService.songList.size(), queue.getAdapter().getItemCount());
        AppHost.idle(200);
        RecyclerView.ViewHolder row = queue.findViewHolderForAdapterPosition(4);
        String picked = PlayerService.songList.get(4).getSong();
        assertEquals(picked, ((TextView) row.itemView.findViewById(R.id.tv_song_name)).getText().toString());
        row.itemView.performClick();
        assertEquals(picked, text(R.id.tv_player_small_song));
        AppHost.idle(2100);
        restart();
        assertEquals(4, PlayerService.mCurrentIndex);
        a.findViewById(R.id.ib_player_playlist_close).performClick();

        a.findViewById(R.id.iv_add_to_myplaylist).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sp_myplaylist).getVisibility());
        a.findViewById(R.id.ib_myplaylist_close).performClick();

        a.findViewById(R.id.iv_player_menu_song).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView items = list(menu.getContentView());
        assertEquals(2, items.getAdapter().getCount());
        assertEquals(a.getString(R.string.menu_show_lyrics), items.getAdapter().getItem(0).toString());
        items.performItemClick(null, 0, 0);
        assertTrue(AppHost.waitUntil(() -> a.findViewById(R.id.sp_lyrics).getVisibility() == View.VISIBLE));
        assertEquals("\"" + picked + "\"", text(R.id.tv_lyrics_song));
        a.findViewById(R.id.iv_lyrics_close).performClick();

        String artist = PlayerService.songList.get(4).getArtist();
        a.findViewById(R.id.tv_big_player_artist).performClick();
        assertTrue(AppHost.waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof FragmentArtist));
        assertEquals(PlayerService.songList.get(4).getArtistId(), FragmentArtist.mId);
        assertTrue(AppHost.waitUntil(() -> AppHost.texts(a.findViewById(R.id.main_layout)).toString().toUpperCase().contains(artist.toUpperCase())));
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, ((SlidingUpPanelLayout) a.findViewById(R.id.sliding_layout)).getPanelState());
    }

    @Test
    public void interstitialDueStillChangesSong() throws Exception {
        app = Robolectric.buildActivity(ActivityMain.class).setup();
        a = app.get();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 100));
        assertTrue(AppHost.waitUntil(() -> a.findViewById(R.id.ly_song_list) != null
                && ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildCount() > 1));
        expireInterstitial();
        ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildAt(2).performClick();
        AppHost.idle(1100);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        AppHost.idle(1000);
        assertFalse(wait.isShowing());
        Intent i = started();
        assertEquals(2, i.getIntExtra("player_current_index", -1));
        service = Robolectric.buildService(PlayerService.class, i).create().startCommand(0, 1);
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));

        expireInterstitial();
        a.findViewById(R.id.iv_big_player_next).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, PlayerService.mCurrentIndex);
        AppHost.idle(2100);
        assertEquals(3, PlayerService.mCurrentIndex);
        assertEquals(song(), text(R.id.tv_player_small_song));
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));
    }

    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** The 25-minute window stored in preferences has passed. */
    private void expireInterstitial() {
        a.getSharedPreferences("musicarelajanteonline.com_CacheWDG", 0).edit()
                .putString("musicarelajanteonline.com_CacheExpire", "2000-01-01 00:00:00").commit();
    }
}
