/*
 * Robolectric tests that drive ActivityMain through its browse screens against the API server that
 * AppHost starts once per class, and check what the views show after each tap. Each test first
 * calls start(), which builds the activity and waits until Home has filled its four lists. The
 * tests then act only through helpers such as tapRow, search, drawer and songMenu; each of these
 * clicks and then idles the looper so that asynchronous loads can land. Several things outlive a
 * single test: the app's cache preferences, static lists on the fragments and the api.url
 * property. For that reason the tests that stop the server start it again in finally, and some
 * tests clear those lists before they start.
 */
package com.zentabex.musicarelajante;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.fragments.FragmentApps;
import com.zentabex.musicarelajante.fragments.FragmentGenre;
import com.zentabex.musicarelajante.fragments.FragmentGenreList;
import com.zentabex.musicarelajante.fragments.FragmentHome;
import com.zentabex.musicarelajante.fragments.FragmentPlaylistList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browse jobs 6-15: Home, top songs, genres, playlists, artist, album list, album, search, search
 * detail, lyrics, share and more apps, each run from Home by tapping what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class BrowseTest {

    /**
     * The activity under test. start() replaces it in every test, and every view helper reads
     * through it, so start() must run before any helper.
     */
    private ActivityMain a;

    @BeforeClass
    public static void host() {
        // AppHost.startServer() also returns the running server, and slowNetwork reaches that
        // server's tokens field through the same call.
        AppHost.startServer();
    }

    @Test
    public void homeShowsItsRowsEachOpensItsScreenAndATopSongPlays() throws Exception {
        start();
        // Home shows its section contents in upper case, so the four names confirm that each of
        // the four lists has filled.
        assertTrue(shows("LLUVIA Y NATURALEZA") && shows("PIANO RELAJANTE") && shows("LUCÍA CALMA") && shows("OLAS DE LUNA"));
        ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildAt(6).performClick();
        // The idle of 2100 ms lets the delayed playback step run. After it, the mini player shows
        // the tapped top song and the big player is titled with the top list.
        AppHost.idle(2100);
        assertEquals("Respira", text(R.id.tv_player_small_song));
        assertEquals("Monje de la Montaña", text(R.id.tv_player_small_artist));
        assertEquals("Top canciones", text(R.id.tv_big_player_title));
        // AppHost.playerStarted() gives the intent that started the player; its index extra is 6,
        // the same child that was tapped, so the whole top list is queued from that point.
        Intent play = AppHost.playerStarted();
        assertEquals(6, play.getIntExtra("player_current_index", -1));

        // Each Home list opens its detail screen from row 1. Back returns to Home before the next
        // list is tapped, so each tap finds its list on screen.
        tapRow(R.id.rv_playlist_list, 1);
        // The detail screen loads asynchronously, so waitUntil polls until both the toolbar title
        // and the row count match.
        assertTrue(AppHost.waitUntil(() -> "Lluvia y naturaleza".equals(title()) && rows(R.id.rv_playlist_detail) == 7));
        a.onBackPressed();
        tapRow(R.id.rv_genre_list, 1);
        assertTrue(AppHost.waitUntil(() -> "Piano relajante".equals(title()) && rows(R.id.rv_genre_detail) == 2));
        a.onBackPressed();
        tapRow(R.id.rv_artist_list, 1);
        assertTrue(AppHost.waitUntil(() -> "Lucía Calma".equals(title()) && shows("Vals de la tarde")));
    }

    @Test
    public void topSongsListsTheWholeTopAndATapPlaysIt() throws Exception {
        start();
        a.findViewById(R.id.tv_more_songs).performClick();
        // The full top list has 15 rows, against the shorter preview on Home.
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_song_top_list) == 15));
        // Row 13 is off screen at first; tapRow scrolls to it before it clicks.
        tapRow(R.id.rv_song_top_list, 13);
        assertEquals("Marea baja", text(R.id.tv_player_small_song));
    }

    @Test
    public void genreShowsItsArtistsAndItsPlayButtonQueuesItsSongs() throws Exception {
        start();
        // Drawer position 3 opens the genre list, and its first row opens the first genre.
        drawer(3);
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_category_list) == 5));
        tapRow(R.id.rv_category_list, 0);
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_genre_detail) == 3));
        assertEquals("NATURALEZA", text(R.id.tv_genre_header_name));
        assertTrue(shows("BOSQUE SERENO") && shows("ONDAS DEL MAR"));
        // The genre's play button queues that genre's songs and starts the first one. The big
        // player takes the genre's name as its title.
        a.findViewById(R.id.ib_genre_play).performClick();
        AppHost.idle(200);
        assertEquals("Lluvia en el bosque", text(R.id.tv_player_small_song));
        assertEquals("Naturaleza", text(R.id.tv_big_player_title));
        // Row 2 of the genre detail opens an artist, and that artist's name then becomes the
        // toolbar title.
        tapRow(R.id.rv_genre_detail, 2);
        assertTrue(AppHost.waitUntil(() -> "Ondas del Mar".equals(title()) && shows("Brisa del mar")));
    }

    /** A genre left before its answer: its dialog closes, and its late answer fills no other genre. */
    @Test
    public void aGenreLeftWhileLoadingClosesItsDialogAndItsLateAnswerChangesNoOtherGenre() throws Exception {
        start();
        tapRow(R.id.rv_genre_list, 0);
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_genre_detail) == 3));
        // Expiring the cache before leaving makes the next genre openings go to the server, which
        // slowNetwork can hold back.
        expireCache();
        a.onBackPressed();
        // While the answers are held, genre 1 opens with its loading dialog. Back must close that
        // dialog, and genre 0 opens while genre 1's request is still pending.
        slowNetwork(() -> {
            tapRow(R.id.rv_genre_list, 1);
            Dialog loading = ShadowDialog.getLatestDialog();
            a.onBackPressed();
            assertFalse(loading.isShowing());
            tapRow(R.id.rv_genre_list, 0);
        });
        // Once the lock is released, the idle lets both late answers land. Genre 0's header and
        // its three rows show that genre 1's answer overwrote nothing.
        AppHost.idle(1000);
        assertEquals("NATURALEZA", text(R.id.tv_genre_header_name));
        assertEquals(3, rows(R.id.rv_genre_detail));
    }

    @Test
    public void playlistShowsItsSongsAndPlaysAllOrOne() throws Exception {
        start();
        drawer(4);
        // Drawer position 4 opens the playlist list. Its row 2 opens a playlist with five songs.
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_playlist_list) == 3));
        tapRow(R.id.rv_playlist_list, 2);
        assertTrue(AppHost.waitUntil(() -> "Piano para estudiar".equals(title()) && rows(R.id.rv_playlist_detail) == 5));
        // Play all starts the first song. Tapping row 4, the last, plays that song, and the player
        // is titled with the playlist.
        a.findViewById(R.id.ib_playlist_play).performClick();
        AppHost.idle(200);
        assertEquals("Nocturno de la lluvia", text(R.id.tv_player_small_song));
        tapRow(R.id.rv_playlist_detail, 4);
        assertEquals("Última luz", text(R.id.tv_player_small_song));
        assertEquals("Piano para estudiar", text(R.id.tv_big_player_title));
    }

    @Test
    public void artistShowsSongsAlbumsAndOpensItsListsAndAnAlbum() throws Exception {
        start();
        tapRow(R.id.rv_artist_list, 2);
        // The artist screen shows a preview of songs and an album table of three rows, with two
        // cells in the last row.
        assertTrue(AppHost.waitUntil(() -> "Ondas del Mar".equals(title()) && children(R.id.ly_song_list) == 7
                && children(R.id.tl_albums_list) == 3));
        assertEquals(2, ((TableRow) ((TableLayout) a.findViewById(R.id.tl_albums_list)).getChildAt(2)).getChildCount());
        // 'Faro lejano' is in the preview, while 'Azul profundo', opened later from the full album
        // list, is not.
        assertTrue(shows("Faro lejano") && !shows("Azul profundo"));
        a.findViewById(R.id.ib_artist_play).performClick();
        AppHost.idle(200);
        assertEquals("Mar en calma", text(R.id.tv_player_small_song));

        // More songs opens the artist's full song list of 10 rows. Back rebuilds the artist
        // screen, so the test waits for its album table again.
        a.findViewById(R.id.btn_more_songs).performClick();
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_artist_song_list) == 10));
        a.onBackPressed();
        assertTrue(AppHost.waitUntil(() -> children(R.id.tl_albums_list) == 3));
        a.findViewById(R.id.btn_more_albums).performClick();
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_album_list) == 7));
        // Row 6 is the last of the seven albums in the full album list.
        tapRow(R.id.rv_album_list, 6);
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_album_detail) == 3));
        assertEquals("Azul profundo", text(R.id.tv_header_album_name));
        assertEquals("Ondas del Mar", text(R.id.tv_header_album_artist));
        // The header joins the album's year and its song count into one line.
        assertEquals("2018 - 2 canciones", text(R.id.tv_header_album_year));
        // The album detail rows carry the track number, name and duration of each song. Row 0 is
        // not a song, so two songs make three rows.
        assertTrue(AppHost.texts(a.findViewById(R.id.rv_album_detail)).containsAll(
                Arrays.asList("1", "Azul profundo", "06:17", "2", "Arena tibia", "04:04")));
        // Row 2 is the second song. It plays in a queue titled with the album name.
        tapRow(R.id.rv_album_detail, 2);
        assertEquals("Arena tibia", text(R.id.tv_player_small_song));
        assertEquals("Azul profundo", text(R.id.tv_big_player_title));
    }

    @Test
    public void artistWithoutAlbumsShowsAllItsSongs() throws Exception {
        start();
        // This artist has no albums, so the albums title is hidden and all eight songs fill the
        // song list.
        tapRow(R.id.rv_artist_list, 5);
        assertTrue(AppHost.waitUntil(() -> "Eco del Valle".equals(title()) && children(R.id.ly_song_list) == 8));
        assertEquals(View.GONE, a.findViewById(R.id.tv_title_albums).getVisibility());

        // Albums from the cache and songs slower than a second: every song still shows.
        a.onBackPressed();
        // This replaces the cached entry under this artist's song key. Inside slowNetwork the tap
        // then idles 1100 ms with no server answer, and the songs must still appear once the lock
        // is released.
        Config.getPreference().putString("/artist-songs.json.6", "");
        slowNetwork(() -> {
            tapRow(R.id.rv_artist_list, 5);
            AppHost.idle(1100);
        });
        assertTrue(AppHost.waitUntil(() -> children(R.id.ly_song_list) == 8));
    }

    /** Artist "3" and album "3" of artist "2": each screen shows its own list, fetched and cached. */
    @Test
    public void artistAndAlbumWithTheSameIdEachShowTheirOwnListAlsoFromTheCache() throws Exception {
        start();
        // The first pass fetches and caches each list, and the second pass reads them back. In
        // both passes artist 3's albums must stay apart from album 3's songs.
        for (int pass = 0; pass < 2; pass++) {
            tapRow(R.id.rv_artist_list, 2);
            assertTrue(AppHost.waitUntil(() -> children(R.id.tl_albums_list) == 3 && shows("Caracolas")));
            a.onBackPressed();
            tapRow(R.id.rv_artist_list, 1);
            assertTrue(AppHost.waitUntil(() -> children(R.id.tl_albums_list) == 1 && shows("Notas de invierno")));
            tapAlbum("Notas de invierno");
            assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_album_detail) == 3 && shows("Copos de nieve")));
            a.onBackPressed();
            // Two backs leave the album detail and then the artist screen. Config.CURRENT_FRAGMENT
            // reading "home" confirms that Home is back.
            a.onBackPressed();
            assertTrue(AppHost.waitUntil(() -> "home".equals(Config.CURRENT_FRAGMENT) && rows(R.id.rv_artist_list) > 0));
        }
    }

    @Test
    public void searchShowsEachSectionAndItsRowsOpenTheirScreens() throws Exception {
        start();
        search("mar");
        assertTrue(AppHost.waitUntil(() -> children(R.id.ly_search_album_list) == 2));
        // The results header repeats the query after its label.
        assertEquals("Resultados para: mar", text(R.id.tv_search_result));
        assertEquals(3, children(R.id.ly_search_song_list));
        assertEquals(2, children(R.id.ly_search_artist_list));
        ((ViewGroup) a.findViewById(R.id.ly_search_album_list)).getChildAt(1).performClick();
        // The second album found opens its detail, with two rows and its own name in the header.
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_album_detail) == 2 && "Marea baja".equals(text(R.id.tv_header_album_name))));
        a.onBackPressed();
        assertTrue(AppHost.waitUntil(() -> children(R.id.ly_search_album_list) == 2));
        ((ViewGroup) a.findViewById(R.id.ly_search_artist_list)).getChildAt(1).performClick();
        assertTrue(AppHost.waitUntil(() -> "Aurora Marina".equals(title()) && shows("Polvo de estrellas")));

        // A new search while the last one is on the back stack shows the new results.
        search("arena");
        // Searching again from a screen reached through an earlier search must replace that
        // earlier screen's results.
        assertTrue(AppHost.waitUntil(() -> children(R.id.ly_search_song_list) == 1 && shows("Arena tibia")));
        ((ViewGroup) a.findViewById(R.id.ly_search_song_list)).getChildAt(0).performClick();
        // Tapping a found song plays it and also opens its album, whose name appears in the album
        // header.
        assertTrue(AppHost.waitUntil(() -> "Arena tibia".equals(text(R.id.tv_player_small_song))));
        assertEquals("Azul profundo", text(R.id.tv_header_album_name));

        search("niebla");
        assertTrue(AppHost.waitUntil(() -> children(R.id.ly_search_song_list) == 2 && shows("Niebla matinal")));
        ((ViewGroup) a.findViewById(R.id.ly_search_song_list)).getChildAt(1).performClick();
        // Tapping the second 'niebla' song opens the artist's full song list.
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_artist_song_list) == 8 && "Eco del Valle".equals(title())));
        RecyclerView songs = (RecyclerView) a.findViewById(R.id.rv_artist_song_list);
        // Row 1 has background color_200 and row 2 has color_1000w, so one row is marked apart
        // from its neighbour.
        assertEquals(a.getResources().getColor(R.color.color_200), background(songs, 1));
        assertEquals(a.getResources().getColor(R.color.color_1000w), background(songs, 2));

        search("guitarra");
        // With no match at all, each of the three sections shows its own no-result text.
        assertTrue(AppHost.waitUntil(() -> a.findViewById(R.id.tv_album_no_result).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_song_no_result).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_artist_no_result).getVisibility());

        // Leaving a search before its answer: the late answer is dropped.
        slowNetwork(() -> {
            search("mar");
            a.onBackPressed();
        });
        AppHost.idle(500);
        assertTrue(shows("Más canciones"));
    }

    @Test
    public void seeMoreListsEverySongOrArtistFoundAndTheirRowsWork() throws Exception {
        start();
        // The query 'a' matches more than the sections show: 5 artists and 10 songs, against 30
        // and 6 rows in the see-more lists.
        search("a");
        assertTrue(AppHost.waitUntil(() -> children(R.id.ly_search_artist_list) == 5 && children(R.id.ly_search_song_list) == 10));
        a.findViewById(R.id.tv_see_more_songs).performClick();
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_search_detail_list) == 30));
        // Row 29 is the last of the 30 found songs, and tapping it plays it.
        tapRow(R.id.rv_search_detail_list, 29);
        assertEquals("Polvo de estrellas", text(R.id.tv_player_small_song));
        a.onBackPressed();
        assertTrue(AppHost.waitUntil(() -> children(R.id.ly_search_artist_list) == 5));
        a.findViewById(R.id.tv_see_more_artist).performClick();
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_search_detail_list) == 6));
        tapRow(R.id.rv_search_detail_list, 5);
        assertTrue(AppHost.waitUntil(() -> "Aurora Marina".equals(title()) && shows("Cielo estrellado")));
    }

    @Test
    public void songMenuSharesTheLinkAndShowsLyricsOrTheNoLyricsText() throws Exception {
        start();
        // Share on the first top song opens a chooser. The send intent inside the chooser carries
        // the song's web link, built from its id and name.
        songMenu(0, R.string.menu_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.app-website.example/cancion/9/mar-en-calma", share.getStringExtra(Intent.EXTRA_TEXT));

        songMenu(0, R.string.menu_show_lyrics);
        // The lyrics panel shows the song's text, and its title is in quotes. Back hides the panel
        // again.
        assertTrue(AppHost.waitUntil(() -> a.findViewById(R.id.sp_lyrics).getVisibility() == View.VISIBLE
                && text(R.id.tv_lyrics).equals("Mar en calma, cielo abierto\nrespira con las olas")));
        assertEquals("\"Mar en calma\"", text(R.id.tv_lyrics_song));
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.sp_lyrics).getVisibility());
        // Top song 6 has no lyrics, so the panel shows the no_lyric string instead.
        songMenu(6, R.string.menu_show_lyrics);
        assertTrue(AppHost.waitUntil(() -> a.findViewById(R.id.sp_lyrics).getVisibility() == View.VISIBLE
                && text(R.id.tv_lyrics).equals(a.getString(R.string.no_lyric))));
    }

    @Test
    public void moreAppsListsTheAppsNotInstalledAndOpensTheStore() throws Exception {
        // app2 is marked installed before start. mAppData is cleared so the list is fetched again
        // and not kept from an earlier test.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.relax.app2";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        FragmentApps.mAppData.clear();
        start();
        drawer(5);
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_apps_list) == 2));
        // Of the three catalogue apps, the installed one is left out, which leaves two rows.
        assertTrue(shows("Sonidos de lluvia") && shows("Ruido blanco para bebés") && !shows("Meditación guiada"));
        // A device with no store app: the tap opens nothing and the app goes on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapRow(R.id.rv_apps_list, 1);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With the check off, the next tap records the store intent, whose URI carries row 1's
        // package name.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        tapRow(R.id.rv_apps_list, 1);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.relax.app3", store.getDataString());
        // Installed from the store, the app's row is blank, also in a holder the list reuses.
        installed = new PackageInfo();
        installed.packageName = "com.example.relax.app3";
        // After app3 is installed, holder 0 is rebound to position 1. That row then shows no text,
        // so binding checks the installed state every time and clears what the earlier bind wrote.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.rv_apps_list);
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().bindViewHolder(reused, 1);
        assertEquals(Arrays.asList(), AppHost.texts(reused.itemView));
    }

    @Test
    public void withTheServerStoppedListScreensShowTheirErrorToast() throws Exception {
        // The cache is expired before start so that each screen asks the server. Once the server
        // is stopped, every failed list shows a toast made of its prefix and error_list.
        expireCache();
        start();
        stopServer();
        try {
            tapRow(R.id.rv_playlist_list, 0);
            assertToast("Playlist: ");
            expireCache();
            a.onBackPressed();
            FragmentGenre.currentId = ""; // a genre screen left on the back stack keeps its lists
            tapRow(R.id.rv_genre_list, 0);
            assertToast("Genre: ");

            // These static lists survive across screens, so they are emptied to make each drawer
            // screen fetch, and fail, again.
            forget(FragmentGenreList.class, "mCategoryData");
            forget(FragmentPlaylistList.class, "mPlaylistData");
            forget(FragmentHome.class, "mArtistData", "mGenreData", "mPlaylistData", "mSongData");
            FragmentApps.mAppData.clear();
            drawer(3);
            assertToast("Genre List: ");
            drawer(4);
            assertToast("Playlist List: ");
            drawer(5);
            assertToast("Applist: ");
            // Expiring the cache again makes Home refetch all four of its lists, each failing with
            // its own prefix.
            expireCache();
            drawer(1);
            assertToast("Playlist: ", "Genre: ", "Artist: ", "Top Song: ");
            a.findViewById(R.id.tv_more_songs).performClick();
            assertToast("Top Song: ");
        } finally {
            // api.url still points at the stopped server, so the server is restarted here for the
            // later tests in the class.
            AppHost.startServer();
        }
    }

    @Test
    public void withTheServerStoppedArtistAlbumAndSearchShowTheirErrorToast() throws Exception {
        // The search and the first artist load while the server is up. Each step after stopServer
        // hits the dead URL.
        expireCache();
        start();
        search("mar");
        assertTrue(AppHost.waitUntil(() -> children(R.id.ly_search_album_list) == 2));
        ((ViewGroup) a.findViewById(R.id.ly_search_artist_list)).getChildAt(0).performClick();
        assertTrue(AppHost.waitUntil(() -> children(R.id.tl_albums_list) == 3));
        stopServer();
        try {
            // Opening an album from the cached artist screen fails with the album-song prefix.
            tapAlbum("Caracolas");
            assertToast("Album Song: ");
            a.onBackPressed();
            AppHost.idle(200);
            a.findViewById(R.id.btn_more_albums).performClick();
            assertToast("Album List: ");
            a.onBackPressed();
            AppHost.idle(200);
            a.findViewById(R.id.btn_more_songs).performClick();
            assertToast("Artist Song: ");
            a.onBackPressed();
            a.onBackPressed();
            assertTrue(AppHost.waitUntil(() -> children(R.id.ly_search_artist_list) == 2));
            ((ViewGroup) a.findViewById(R.id.ly_search_artist_list)).getChildAt(1).performClick();
            // The second artist was never loaded, so both its songs and its albums fail.
            assertToast("Artist Song: ", "Artist Album: ");
            a.onBackPressed();
            assertTrue(AppHost.waitUntil(() -> children(R.id.ly_search_song_list) == 3));
            ((ViewGroup) a.findViewById(R.id.ly_search_song_list)).getChildAt(1).performClick();
            // Tapping a found song tries to load its album and fails with the Artist Album prefix.
            assertToast("Artist Album: ");
            search("valle");
            assertToast("Search: ");
        } finally {
            AppHost.startServer();
        }
    }

    // ---------- helpers ----------

    private void start() throws Exception {
        // setup() runs the activity through create, start and resume. The wait then holds until
        // all three lists and the 11 children of Home's song list are present.
        a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(AppHost.waitUntil(() -> rows(R.id.rv_artist_list) > 0 && rows(R.id.rv_genre_list) > 0
                && rows(R.id.rv_playlist_list) > 0 && children(R.id.ly_song_list) == 11));
    }

    /** A day has gone by: the app's cache expiry (read by Home) sends every screen to the server. */
    private static void expireCache() {
        // This writes a past expiry time into the app's cache preferences. commit() writes at
        // once, so the next screen already reads the new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("musicarelajanteonline.com_CacheWDG", 0).edit()
                .putString("musicarelajanteonline.com_CacheExpire_List", "2000-01-01 00:00:00").commit();
    }

    /** Points the app at a server that has stopped. */
    private static void stopServer() {
        // A server that is started and then stopped leaves a URL with nothing behind it. api.url
        // then sends the app's requests there.
        ApiServer dead = ApiServer.start(0, new File("stubs/api/catalog.json"));
        dead.stop();
        System.setProperty("api.url", dead.url());
    }

    /** Holds the stand-in's answers (its token check waits) while the steps run: a slow network. */
    private static void slowNetwork(Steps steps) throws Exception {
        // tokens is private, so reflection opens it. The lock below is taken on its value in the
        // running server.
        Field tokens = ApiServer.class.getDeclaredField("tokens");
        tokens.setAccessible(true);
        // Holding this object's monitor makes server work that locks it wait until the steps end,
        // and every held answer is released at once afterwards.
        synchronized (tokens.get(AppHost.startServer())) {
            steps.run();
        }
    }

    /**
     * Like Runnable, but run() may throw checked exceptions, so the test steps can call throwing
     * helpers.
     */
    private interface Steps {
        void run() throws Exception;
    }

    /** Empties a screen's in-memory list, as a new process would have it. */
    private static void forget(Class<?> screen, String... lists) throws Exception {
        for (String name : lists) {
            Field field = screen.getDeclaredField(name);
            field.setAccessible(true);
            // set(null, …) only works on a static field, and it puts a fresh empty list in place
            // of the cached one.
            field.set(null, new ArrayList<>());
        }
    }

    private void assertToast(String... prefixes) throws Exception {
        for (String prefix : prefixes) {
            String text = prefix + a.getString(R.string.error_list);
            // Each expected text is polled on its own, so the toasts may appear in any order.
            assertTrue(text, AppHost.waitUntil(() -> ShadowToast.showedToast(text)));
        }
        // The reset keeps the next assertToast from matching toasts that were shown here.
        ShadowToast.reset();
    }

    private void drawer(int position) throws Exception {
        AppHost.drawerItem(a, position);
        AppHost.idle(200);
    }

    private void search(String query) throws Exception {
        EditText field = (EditText) a.findViewById(R.id.et_search_field);
        field.setText(query);
        // onEditorAction with IME_ACTION_SEARCH runs the same path as the keyboard's search key.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idle(200);
    }

    /** Taps a Home top song's menu button and then the given item of the popup. */
    private void songMenu(int index, int item) throws Exception {
        ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildAt(index).findViewById(R.id.iv_home_menu_song).performClick();
        AppHost.popupItem(a.getString(item));
    }

    private void tapRow(int id, int position) throws Exception {
        final RecyclerView rv = (RecyclerView) a.findViewById(id);
        // A row far down has no holder until it is laid out, so the list is scrolled and then
        // polled until the holder exists.
        rv.scrollToPosition(position);
        assertTrue(AppHost.waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null));
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idle(200);
    }

    private void tapAlbum(String name) throws Exception {
        TableLayout table = (TableLayout) a.findViewById(R.id.tl_albums_list);
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                // Every cell whose tv_custom_album_mame text matches is clicked, so the name must
                // be unique in the table.
                if (name.equals(((TextView) row.getChildAt(i).findViewById(R.id.tv_custom_album_mame)).getText().toString())) {
                    row.getChildAt(i).performClick();
                }
            }
        }
        AppHost.idle(200);
    }

    /** The highlight colour of a song row (set on its image's parent). */
    private static int background(RecyclerView rv, int position) {
        View image = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_song_image);
        // The cast assumes the parent's background is a plain ColorDrawable; any other drawable
        // throws here.
        return ((ColorDrawable) ((View) image.getParent()).getBackground()).getColor();
    }

    private int rows(int id) {
        View v = a.findViewById(id);
        // It returns -1 when the view is absent, is not a RecyclerView or has no adapter yet, so
        // polled conditions stay false until the list is ready.
        return v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null ? ((RecyclerView) v).getAdapter().getItemCount() : -1;
    }

    private int children(int id) {
        View v = a.findViewById(id);
        return v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() : -1;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String title() {
        CharSequence t = ((Toolbar) a.findViewById(R.id.toolbar)).getTitle();
        // The toolbar may have no title, and in that case it gives null rather than an empty
        // string.
        return t == null ? null : t.toString();
    }

    private boolean shows(String text) {
        // AppHost.texts gathers the texts under main_layout, so the check covers the current
        // screen only, not the player or the drawer.
        return AppHost.texts(a.findViewById(R.id.main_layout)).contains(text);
    }
}
