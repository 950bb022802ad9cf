/*
 * Drives ActivityMain under Robolectric to check the user's own playlists, which are kept through
 * ActiveAndroid. Each test calls start() first, because every helper reads the controller and
 * activity fields that it sets. Tests reach screens through the drawer, song menus and album
 * menus, then compare the flattened texts of main_layout with expected lists. Dialog input goes
 * through dialog(), and RecyclerView rows are read by adapter position through row(). One test
 * also queries the Song table directly, to check what a deletion removed.
 */
package com.zentabex.musicarelajante;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22 to 25: the user's own playlists in the local database. */
@RunWith(RobolectricTestRunner.class)
public class MyPlaylistsTest {

    /**
     * Kept so a test can pause, resume or recreate the same activity.
     */
    private ActivityController<ActivityMain> controller;
    /**
     * Set by start() and again after recreate(); every helper finds views through it, so it must
     * be refreshed whenever the activity is rebuilt.
     */
    private ActivityMain a;

    /**
     * Runs once, before any test of the class, so all tests share one started server.
     */
    @BeforeClass
    public static void host() {
        AppHost.startServer();
    }

    /** Job 22: the add button's dialog creates a playlist (an empty name none); the list shows it. */
    @Test
    public void createsPlaylistFromMyPlaylists() throws Exception {
        start();
        drawer(2);
        // With an empty store, My playlists (drawer position 2) shows only the add row's label and
        // the empty message.
        assertEquals(Arrays.asList("Nueva playlist", a.getString(R.string.screens_my_playlist_empty)), screen());
        a.findViewById(R.id.ib_add_playlist).performClick();
        // Submitting an empty name must create nothing: the assertion below lists only "Relax".
        dialog("");
        a.findViewById(R.id.ib_add_playlist).performClick();
        dialog("Relax");
        // Each playlist row shows its name and then its song count, so a new playlist adds two
        // entries.
        assertEquals(Arrays.asList("Nueva playlist", "Relax", "0 canciones"), screen());
        // Back from the background, Back still leads Home, not out of the app.
        controller.pause().resume();
        a.onBackPressed();
        assertTrue(AppHost.waitUntil(() -> "home".equals(com.zentabex.musicarelajante.extras.Config.CURRENT_FRAGMENT)));
    }

    /** Job 23: the row's menu renames a playlist and deletes it with its songs. */
    @Test
    public void renamesAndDeletesPlaylist() throws Exception {
        start();
        // Home songs 0 and 1 go into two new playlists of one song each; rows keep creation order,
        // so row 0 is "Uno".
        addToNew(0, "Uno");
        addToNew(1, "Dos");
        drawer(2);
        row(R.id.rv_my_list, 0).findViewById(R.id.iv_menu_options).performClick();
        AppHost.popupItem(a.getString(R.string.menu_rename));
        dialog("Noche");
        assertEquals(Arrays.asList("Nueva playlist", "Noche", "1 canciones", "Dos", "1 canciones"), screen());
        row(R.id.rv_my_list, 0).findViewById(R.id.iv_menu_options).performClick();
        AppHost.popupItem(a.getString(R.string.menu_delete));
        // Confirms the deletion in the alert that the delete item opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(300);
        assertEquals(Arrays.asList("Nueva playlist", "Dos", "1 canciones"), screen());
        // Only the song row of "Dos" is left, so deleting "Uno" also removed its song from the
        // Song table.
        assertEquals(1, new Select().from(com.zentabex.musicarelajante.model.Song.class).execute().size());
        // Deleting the last one brings the empty message back.
        row(R.id.rv_my_list, 0).findViewById(R.id.iv_menu_options).performClick();
        AppHost.popupItem(a.getString(R.string.menu_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(300);
        assertEquals(Arrays.asList("Nueva playlist", a.getString(R.string.screens_my_playlist_empty)), screen());
    }

    /** Job 24, one song: the song menu and the big player open the panel; its add button creates one. */
    @Test
    public void addsSongFromMenuAndBigPlayer() throws Exception {
        start();
        // No playlist exists yet, so the panel opens with its empty message.
        songMenu(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sp_myplaylist).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_message_empty).getVisibility());
        a.findViewById(R.id.iv_myplaylist_add).performClick();
        dialog("Mar");
        assertEquals(a.getString(R.string.message_add_2), ShadowToast.getTextOfLatestToast());
        // Creating a playlist from the panel also adds the song to it and closes the panel.
        assertEquals(View.GONE, a.findViewById(R.id.sp_myplaylist).getVisibility());
        songMenu(1);
        // Song 1 goes into the only listed playlist, row 0.
        row(R.id.rv_myplaylist, 0).performClick();
        // Tapping home song 2 makes it current, so the big player's add button adds that song.
        homeSongs().getChildAt(2).performClick();
        a.findViewById(R.id.iv_add_to_myplaylist).performClick();
        row(R.id.rv_myplaylist, 0).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.sp_myplaylist).getVisibility());
        drawer(2);
        // Three separate adds give a count of 3.
        assertEquals(Arrays.asList("Nueva playlist", "Mar", "3 canciones"), screen());
        row(R.id.rv_my_list, 0).performClick();
        // Each song contributes its title and then its artist text, so three songs give six
        // entries.
        assertEquals(Arrays.asList("Mar en calma", "Ondas del Mar", "Lluvia en el bosque", "Bosque Sereno",
                "Nocturno de la lluvia", "Lucía Calma"), screen());
    }

    /** Job 24, album: the album's menu adds all its songs, to a new playlist or a listed one. */
    @Test
    public void addsAlbumFromItsMenu() throws Exception {
        start();
        RecyclerView artists = (RecyclerView) a.findViewById(R.id.rv_artist_list);
        // The artist at adapter position 2 loads its albums asynchronously; the wait below polls
        // until the album table has rows.
        artists.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(AppHost.waitUntil(() -> a.findViewById(R.id.tl_albums_list) != null
                && ((ViewGroup) a.findViewById(R.id.tl_albums_list)).getChildCount() > 0));
        ViewGroup albums = (ViewGroup) a.findViewById(R.id.tl_albums_list);
        albumMenu(albums, "Mar en calma");
        a.findViewById(R.id.iv_myplaylist_add).performClick();
        dialog("Olas");
        // This album holds two songs, so the toast reports 2.
        assertEquals("Se agregaron 2 canciones a la playlist", ShadowToast.getTextOfLatestToast());
        albumMenu(albums, "Olas de luna");
        row(R.id.rv_myplaylist, 0).performClick();
        assertEquals("Se agregaron 2 canciones a la playlist", ShadowToast.getTextOfLatestToast());
        drawer(2);
        // 2 songs from each album give 4 in the one playlist.
        assertEquals(Arrays.asList("Nueva playlist", "Olas", "4 canciones"), screen());
    }

    /** Job 25: opening a playlist lists its songs, a tap plays from there, removing lowers the count. */
    @Test
    public void opensPlaysAndRemovesSongs() throws Exception {
        start();
        // Playlist "Mar" gets home song 0 and then home song 1.
        addToNew(0, "Mar");
        songMenu(1);
        row(R.id.rv_myplaylist, 0).performClick();
        drawer(2);
        row(R.id.rv_my_list, 0).performClick();
        // Taps the playlist's second song.
        row(R.id.rv_my_playlist_song_list, 1).performClick();
        assertEquals("Lluvia en el bosque", ((TextView) a.findViewById(R.id.tv_player_small_song)).getText().toString());
        // Lets the app's delay before starting the player pass; PlayerTest shows that delay is
        // over by about 2.1 s.
        AppHost.idle(2500);
        Intent play = AppHost.playerStarted();
        // The player receives the playlist's own two songs with index 1, not Home's list.
        assertEquals(1, play.getIntExtra("player_current_index", 0));
        assertEquals(2, ((List<?>) play.getSerializableExtra("player_list")).size());
        // Removing the first row leaves one song, so the list shrinks to one title and artist
        // pair, and the count below drops from 2 to 1.
        row(R.id.rv_my_playlist_song_list, 0).findViewById(R.id.iv_song_delete).performClick();
        AppHost.idle(300);
        assertEquals(a.getString(R.string.message_remove), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Lluvia en el bosque", "Bosque Sereno"), screen());
        a.onBackPressed();
        AppHost.idle(300);
        assertEquals(Arrays.asList("Nueva playlist", "Mar", "1 canciones"), screen());
    }

    /** Removing a song takes one row of this playlist only: the song is in B, then twice in A. */
    @Test
    public void removeKeepsOtherCopiesOfTheSong() throws Exception {
        start();
        // B and A each receive home song 0; the panel lists playlists in creation order, so row 1
        // below is A, which ends up with two copies.
        addToNew(0, "B");
        addToNew(0, "A");
        songMenu(0);
        row(R.id.rv_myplaylist, 1).performClick();
        drawer(2);
        row(R.id.rv_my_list, 1).performClick();
        // Deletes only the first copy in A; one title and artist pair remains.
        row(R.id.rv_my_playlist_song_list, 0).findViewById(R.id.iv_song_delete).performClick();
        assertEquals(Arrays.asList("Mar en calma", "Ondas del Mar"), screen());
        a.onBackPressed();
        // Both playlists still count one song: B's copy was not touched.
        assertEquals(Arrays.asList("Nueva playlist", "B", "1 canciones", "A", "1 canciones"), screen());
        row(R.id.rv_my_list, 0).performClick();
        assertEquals(Arrays.asList("Mar en calma", "Ondas del Mar"), screen());
    }

    /** A recreated activity (left on My playlists) reads the playlists back and its panel lists them. */
    @Test
    public void playlistsSurviveRecreation() throws Exception {
        start();
        addToNew(0, "Guardada");
        drawer(2);
        // Recreation happens while My playlists is showing.
        controller.recreate();
        // The recreated activity is a new object, so the field is refreshed before any view
        // lookup.
        a = controller.get();
        homeWait();
        songMenu(1);
        // The panel has read the stored playlist back, so its empty message is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tv_message_empty).getVisibility());
        row(R.id.rv_myplaylist, 0).performClick();
        drawer(2);
        // Home song 0 from before recreation plus home song 1 after it gives 2.
        assertEquals(Arrays.asList("Nueva playlist", "Guardada", "2 canciones"), screen());
        row(R.id.rv_my_list, 0).performClick();
        assertEquals(Arrays.asList("Mar en calma", "Ondas del Mar", "Lluvia en el bosque", "Bosque Sereno"), screen());
    }

    /**
     * Clears the current song id and builds a new activity; every test calls this first.
     */
    private void start() throws Exception {
        // A new process has no current song; a PlayerService of another test class may have left one.
        com.zentabex.musicarelajante.extras.Config.mCurrentId = "";
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        a = controller.get();
        homeWait();
    }

    /**
     * Home is treated as loaded only once its song list has more than one child; songMenu and
     * homeSongs index into it.
     */
    private void homeWait() throws Exception {
        assertTrue(AppHost.waitUntil(() -> {
            ViewGroup songs = (ViewGroup) a.findViewById(R.id.ly_song_list);
            return songs != null && songs.getChildCount() > 1;
        }));
    }

    /**
     * Opens the drawer entry at the given position, then idles so the fragment change is shown
     * before any assertion.
     */
    private void drawer(int position) throws Exception {
        AppHost.drawerItem(a, position);
        AppHost.idle(300);
    }

    /**
     * Idles so pending layout runs, then returns the visible texts of main_layout in view order.
     */
    private List<String> screen() throws Exception {
        AppHost.idle(200);
        return AppHost.texts(a.findViewById(R.id.main_layout));
    }

    /**
     * Home's song list; its children are indexed directly by songMenu and the big-player test.
     */
    private ViewGroup homeSongs() {
        return (ViewGroup) a.findViewById(R.id.ly_song_list);
    }

    /** Home's song i, through its menu, into a new playlist made with the panel's add button. */
    private void addToNew(int i, String name) throws Exception {
        songMenu(i);
        a.findViewById(R.id.iv_myplaylist_add).performClick();
        dialog(name);
    }

    /**
     * Albums sit in a table: each child is a row and each row holds album views, so both levels
     * are scanned for an exact title match.
     */
    private void albumMenu(ViewGroup albums, String title) throws Exception {
        for (int r = 0; r < albums.getChildCount(); r++) {
            ViewGroup tableRow = (ViewGroup) albums.getChildAt(r);
            for (int c = 0; c < tableRow.getChildCount(); c++) {
                View album = tableRow.getChildAt(c);
                if (((TextView) album.findViewById(R.id.tv_custom_album_mame)).getText().toString().equals(title)) {
                    album.findViewById(R.id.iv_menu_options).performClick();
                    AppHost.idle(200);
                    AppHost.popupItem(a.getString(R.string.add_to_playlist));
                    // Waits until the panel that lists playlists is visible, so callers can tap it
                    // at once.
                    assertTrue(AppHost.waitUntil(() -> a.findViewById(R.id.sp_myplaylist).getVisibility() == View.VISIBLE));
                    return;
                }
            }
        }
        // Reached only when no album in any row has the title, which fails the test.
        throw new AssertionError("no album " + title);
    }

    /**
     * Opens home song i's menu and picks add to playlist; the panel is left open for the caller.
     */
    private void songMenu(int i) throws Exception {
        homeSongs().getChildAt(i).findViewById(R.id.iv_home_menu_song).performClick();
        AppHost.idle(200);
        AppHost.popupItem(a.getString(R.string.add_to_playlist));
    }

    /** Types the text into the latest dialog and taps its OK button. */
    private void dialog(String text) throws Exception {
        // The dialog's custom view is the EditText itself, so the text goes straight into it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the dialog's result reaches the list or panel before the next step.
        AppHost.idle(300);
    }

    /**
     * Idles first because findViewHolderForAdapterPosition returns null for a row that has not
     * been laid out yet.
     */
    private View row(int list, int i) throws Exception {
        AppHost.idle(200);
        RecyclerView rv = (RecyclerView) a.findViewById(list);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }
}
