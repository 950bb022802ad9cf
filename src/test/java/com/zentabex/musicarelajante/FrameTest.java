/*
 * Robolectric tests of the frame around ActivityMain's screens: startup after the handshake,
 * drawer navigation, the toolbar search field, connectivity changes, the order in which back
 * closes layers, and the close dialog with its own ad. Each test gets an activity from home(), or
 * builds one itself when it needs another start, and then checks the fragment in main_layout
 * through content(). network() changes the shadow connectivity and can broadcast the change.
 * frames() idles and draws so that panel and drawer slides finish. Static state is shared across
 * tests, including Auth.authenticated, ActivityMain.mSlidingLayout, ActivityMain.mInterstitialAd
 * and PlayerService.isPlaying, so some tests set it before they start.
 */
package com.zentabex.musicarelajante;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.zentabex.musicarelajante.auth.Auth;
import com.zentabex.musicarelajante.fragments.FragmentApps;
import com.zentabex.musicarelajante.fragments.FragmentDrawer;
import com.zentabex.musicarelajante.fragments.FragmentGenreList;
import com.zentabex.musicarelajante.fragments.FragmentHome;
import com.zentabex.musicarelajante.fragments.FragmentMyPlaylist;
import com.zentabex.musicarelajante.fragments.FragmentNoInternet;
import com.zentabex.musicarelajante.fragments.FragmentPlaylistList;
import com.zentabex.musicarelajante.fragments.FragmentSearch;
import com.zentabex.musicarelajante.fragments.FragmentSongTopList;
import com.zentabex.musicarelajante.services.PlayerService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 5: start, drawer, search field, network changes, back and close with own ads. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    @BeforeClass
    public static void host() {
        AppHost.startServer();
    }

    @Test
    public void startShowsHomeAfterHandshakeAndDrawerOpensEachScreen() throws Exception {
        // The runner builds the app's own MainApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        final ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertNotNull(a.findViewById(R.id.toolbar));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer) instanceof FragmentDrawer);
        // Before any song plays the player panel has no height. main_layout stays empty until the
        // handshake ends, and only then is Home shown.
        assertEquals(0, ActivityMain.mSlidingLayout.getPanelHeight());
        assertNull(content(a));
        assertTrue(AppHost.waitUntil(() -> content(a) instanceof FragmentHome));
        assertTrue(Auth.authenticated);

        // Each drawer position is paired with the screen it should open. Positions 1 and 6 both
        // leave Home showing.
        int[] items = {0, 2, 3, 4, 5, 1, 6};
        Class<?>[] screens = {FragmentSearch.class, FragmentMyPlaylist.class, FragmentGenreList.class,
                FragmentPlaylistList.class, FragmentApps.class, FragmentHome.class, FragmentHome.class};
        for (int i = 0; i < items.length; i++) {
            // On Home the toolbar's navigation icon opens the drawer. Picking an item shows its
            // screen and closes the drawer.
            navigation(a).performClick();
            frames(a);
            assertTrue(drawerOpen(a));
            AppHost.drawerItem(a, items[i]);
            frames(a);
            assertEquals(screens[i], content(a).getClass());
            assertFalse(drawerOpen(a));
        }
        assertTrue(closeAsked(a)); // "close"
        // The negative button dismisses the close dialog and keeps the activity open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // On a detail screen the same icon goes back.
        a.findViewById(R.id.tv_more_songs).performClick();
        AppHost.idle(500);
        assertTrue(content(a) instanceof FragmentSongTopList);
        navigation(a).performClick();
        frames(a);
        assertTrue(content(a) instanceof FragmentHome);
        assertFalse(drawerOpen(a));
    }

    @Test
    public void offlineStartShowsNoInternetEvenAfterHandshake() throws Exception {
        ActivityMain.mInterstitialAd = null; // a new process
        // Offline without a broadcast, only the active network info changes before the activity
        // starts.
        network(false, false);
        final ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        AppHost.waitUntil(() -> Auth.authenticated);
        // Even after the handshake and two seconds of idling, the screen stays on no-internet.
        AppHost.idle(2000);
        assertTrue(content(a) instanceof FragmentNoInternet);
        assertTrue(AppHost.texts(a.findViewById(R.id.main_layout)).contains(a.getString(R.string.screens_no_internet)));
        navigation(a).performClick();
        frames(a);
        // Choosing Home from the drawer while offline still shows no-internet, and back there asks
        // to close.
        AppHost.drawerItem(a, 1);
        frames(a);
        assertTrue(content(a) instanceof FragmentNoInternet);
        a.onBackPressed();
        assertTrue(closeAsked(a));

        // Back online, Home's songs play.
        network(true, true);
        a.findViewById(R.id.btn_try_again).performClick();
        assertTrue(AppHost.waitUntil(() -> a.findViewById(R.id.ly_song_list) != null
                && ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildCount() > 1));
        ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildAt(0).performClick();
        AppHost.idle(2100);
        assertNotNull(AppHost.playerStarted());
    }

    @Test
    public void closedBeforeHomeOrBeforeTheSongStartsRunsNoLateStep() throws Exception {
        ActivityController<ActivityMain> c = home();
        ((ViewGroup) c.get().findViewById(R.id.ly_song_list)).getChildAt(0).performClick();
        // The activity is destroyed before the 2100 ms delay ends, and the late step must not
        // start the player.
        c.pause().stop().destroy();
        AppHost.idle(2100);
        assertNull(AppHost.playerStarted());

        Auth.authenticated = false; // the handshake has not ended yet
        // An activity is destroyed before the handshake ends. The idle then runs any pending
        // steps, and the test passes if none of them throws.
        Robolectric.buildActivity(ActivityMain.class).setup().pause().stop().destroy();
        Auth.authenticated = true;
        AppHost.idle(1100);
    }

    @Test
    public void searchFieldOpensResultsAndHintsWhenEmpty() throws Exception {
        final ActivityMain a = home().get();
        // The toolbar search item opens the search screen and shows the field.
        shadowOf(a).clickMenuItem(R.id.item_search);
        AppHost.idle(500);
        EditText field = (EditText) a.findViewById(R.id.et_search_field);
        assertTrue(content(a) instanceof FragmentSearch);
        assertEquals(View.VISIBLE, field.getVisibility());

        // An empty query only shows the search_message toast and keeps the field visible.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idle(500);
        assertEquals(a.getString(R.string.search_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, field.getVisibility());

        field.setText("mar");
        Fragment before = content(a);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final String header = a.getString(R.string.search_result) + ": mar";
        assertTrue(AppHost.waitUntil(() -> AppHost.texts(a.findViewById(R.id.main_layout)).contains(header)));
        // A real query replaces the search fragment with a new results fragment instance.
        assertNotSame(before, content(a));
    }

    @Test
    public void goingOfflinePausesMusicAndTryAgainOpensHome() throws Exception {
        // The provider gives every source a duration of 180000 ms, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ActivityController<ActivityMain> c = home();
        final ActivityMain a = c.get();
        ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildAt(0).performClick();
        frames(a);
        AppHost.idle(1500);
        // The recorded player intent is delivered by hand, because Robolectric does not run
        // started services on its own.
        Robolectric.buildService(PlayerService.class, AppHost.playerStarted()).create().startCommand(0, 1);
        assertTrue(AppHost.waitUntil(() -> PlayerService.isPlaying));

        assertTrue(ActivityMain.mSlidingLayout.getPanelHeight() > 0);

        // A broadcast that the network is lost pauses playback, hides the player panel and shows
        // no-internet. Try again stays hidden until the network returns.
        network(false, true);
        assertFalse(PlayerService.isPlaying);
        assertEquals(0, ActivityMain.mSlidingLayout.getPanelHeight());
        assertTrue(content(a) instanceof FragmentNoInternet);
        assertEquals(View.GONE, a.findViewById(R.id.btn_try_again).getVisibility());

        network(true, true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_try_again).getVisibility());
        a.findViewById(R.id.btn_try_again).performClick();
        AppHost.idle(500);
        assertTrue(content(a) instanceof FragmentHome);
        c.pause().stop().destroy();
    }

    @Test
    public void backClosesLayersInOrderThenGoesBackHomeAndAsksToClose() throws Exception {
        final ActivityMain a = home().get();
        ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildAt(0).performClick();
        frames(a);
        // Tapping the drag area expands the player panel.
        a.findViewById(R.id.ly_player_drag).performClick();
        frames(a);
        assertEquals(PanelState.EXPANDED, ActivityMain.mSlidingLayout.getPanelState());
        a.findViewById(R.id.iv_player_menu_song).performClick();
        AppHost.popupItem(a.getString(R.string.menu_show_lyrics));
        final View lyrics = a.findViewById(R.id.sp_lyrics);
        assertTrue(AppHost.waitUntil(() -> lyrics.getVisibility() == View.VISIBLE));
        // These taps open the my-playlist and player-playlist panels over the lyrics. The drawer
        // then opens over everything.
        a.findViewById(R.id.iv_add_to_myplaylist).performClick();
        a.findViewById(R.id.iv_show_playlist).performClick();
        navigation(a).performClick();
        frames(a);
        assertTrue(drawerOpen(a));

        // Back closes the layers from the last opened to the first: the drawer, the player
        // playlist, my-playlist and the lyrics.
        int[] panels = {R.id.sp_player_playlist, R.id.sp_myplaylist, R.id.sp_lyrics};
        a.onBackPressed();
        frames(a);
        assertFalse(drawerOpen(a));
        for (int panel : panels) {
            assertEquals(View.VISIBLE, a.findViewById(panel).getVisibility());
            a.onBackPressed();
            assertEquals(View.GONE, a.findViewById(panel).getVisibility());
        }
        assertEquals(PanelState.EXPANDED, ActivityMain.mSlidingLayout.getPanelState());
        // With no panel left open, back collapses the expanded player and does not ask to close.
        a.onBackPressed();
        frames(a);
        assertEquals(PanelState.COLLAPSED, ActivityMain.mSlidingLayout.getPanelState());
        assertFalse(closeAsked(a));

        a.findViewById(R.id.tv_more_songs).performClick();
        AppHost.idle(500);
        a.onBackPressed();
        AppHost.idle(500);
        assertTrue(content(a) instanceof FragmentHome);
        navigation(a).performClick();
        frames(a);
        AppHost.drawerItem(a, 3);
        frames(a);
        assertTrue(content(a) instanceof FragmentGenreList);
        // Back from a drawer screen returns to Home. Only back on Home asks to close.
        a.onBackPressed();
        AppHost.idle(500);
        assertTrue(content(a) instanceof FragmentHome);
        assertFalse(closeAsked(a));
        a.onBackPressed();
        assertTrue(closeAsked(a));
    }

    @Test
    public void closingShowsOwnAdWhenDueThenFinishesAtOnceWithinADay() throws Exception {
        Map<String, String> ads = new HashMap<>();
        // The catalogue's ads are read into a map from title to URL, so the own ad shown can be
        // checked against it.
        for (JsonElement ad : (JsonArray) new JsonParser().parse(new FileReader("stubs/api/catalog.json")).getAsJsonObject().get("ads")) {
            ads.put(ad.getAsJsonObject().get("title").getAsString(), ad.getAsJsonObject().get("url").getAsString());
        }
        assertTrue(AppHost.waitUntil(() -> Auth.authenticated));
        final ActivityMain a = home().get();
        // The idle gives the own ad time to load before back is pressed.
        AppHost.idle(1000);
        a.onBackPressed();
        // Confirming the close shows the own ad instead of finishing the activity.
        ok();
        assertFalse(a.isFinishing());
        String title = ((TextView) a.findViewById(R.id.ads_own_title)).getText().toString();
        assertTrue(title, ads.containsKey(title));
        a.findViewById(R.id.ads_own_image).performClick();
        assertEquals(ads.get(title), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Closing the ad finishes the activity and removes the ad's views.
        a.findViewById(R.id.ads_own_close).performClick();
        assertTrue(a.isFinishing());
        assertNull(a.findViewById(R.id.ads_own_title));

        final ActivityMain b = home().get();
        // A second close shortly after skips the ad and finishes at once.
        b.onBackPressed();
        ok();
        assertTrue(b.isFinishing());
        assertNull(b.findViewById(R.id.ads_own_title));
    }

    /** Starts ActivityMain and waits until Home has its top songs. */
    private static ActivityController<ActivityMain> home() throws Exception {
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
        final ActivityMain a = c.get();
        assertTrue(AppHost.waitUntil(() -> content(a) instanceof FragmentHome
                && ((ViewGroup) a.findViewById(R.id.ly_song_list)).getChildCount() > 1));
        return c;
    }

    /** The device's connection changes and the system tells the app. */
    private static void network(boolean connected, boolean broadcast) throws Exception {
        // A Wi-Fi network info is built, either connected or disconnected, and set as the active
        // one.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            AppHost.idle(500);
        }
    }

    /** Idles the looper and draws the window as the device does each frame (runs the slides). */
    private static void frames(ActivityMain a) throws Exception {
        View d = a.getWindow().getDecorView();
        // The bitmap matches the decor view's size. Ten draws spaced 100 ms apart give about one
        // second of frames for the slides.
        Bitmap bitmap = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            AppHost.idle(100);
            d.draw(new Canvas(bitmap));
        }
    }

    private static Fragment content(ActivityMain a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    private static boolean drawerOpen(ActivityMain a) {
        return ((DrawerLayout) a.findViewById(R.id.drawer)).isDrawerOpen(a.findViewById(R.id.fragment_drawer));
    }

    private static View navigation(ActivityMain a) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        // It fails when no ImageButton is among the toolbar's children.
        throw new AssertionError("no navigation button");
    }

    private static boolean closeAsked(ActivityMain a) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing dialog whose message equals close_message counts as the close question.
        return d != null && d.isShowing() && a.getString(R.string.close_message).equals(String.valueOf(shadowOf(d).getMessage()));
    }

    private static void ok() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the close, and the short idle lets the resulting step run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
    }
}
