/*
 * Starts ActivityMain against two ApiServer instances built from stubs/api/catalog.json, whose
 * upgrade section is set to upgrade true with force true in one and false in the other, and checks
 * the screen or dialog the app shows. host starts AppHost's server and both instances, and each
 * test points the app at one of them through the api.url system property before building the
 * activity. restore stops both and starts AppHost's server again. ActivityMain's static
 * needUpgrade keeps its value across tests in the same JVM, so newProcess clears it after each
 * test.
 */
package com.zentabex.musicarelajante;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentabex.musicarelajante.auth.Auth;
import com.zentabex.musicarelajante.fragments.FragmentMessageImportant;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import api.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1's upgrade check against API stand-ins whose catalogue answers upgrade.admin with a forced
 * and with an optional upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private static ApiServer forced, optional;
    /**
     * Holds the upgrade object of the last catalogue built, which is the optional one. Only force
     * differs between the two servers, so either test can compare title, explanation, message and
     * url against it.
     */
    private static JsonObject upgrade;

    @BeforeClass
    public static void host() throws Exception {
        AppHost.startServer();
        forced = server(true);
        optional = server(false);
    }

    @AfterClass
    public static void restore() {
        forced.stop();
        optional.stop();
        AppHost.startServer();
    }

    /** A forced answer lasts for the process; each test stands for a new one. */
    @After
    public void newProcess() throws Exception {
        // set(null, false) writes the static field, since a static needs no instance;
        // getDeclaredField throws if ActivityMain has no field of that name.
        Field f = ActivityMain.class.getDeclaredField("needUpgrade");
        f.setAccessible(true);
        f.set(null, false);
    }

    private static ApiServer server(boolean force) throws Exception {
        // Each call parses the file anew, so the two servers get separate catalogue objects and
        // the force set for one does not reach the other.
        JsonObject catalog = new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/api/catalog.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        upgrade = catalog.getAsJsonObject("upgrade");
        upgrade.addProperty("upgrade", true);
        upgrade.addProperty("force", force);
        File file = File.createTempFile("catalog", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalog.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which url() then reports.
        return ApiServer.start(0, file);
    }

    @Test
    public void forcedUpgradeReplacesScreenOpensUrlAndStopsNavigation() throws Exception {
        System.setProperty("api.url", forced.url());
        final ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // This wait only shows that the message screen appeared. Waiting for Auth.authenticated
        // and idling a further 2000 then checks that later answers did not replace it.
        assertTrue(AppHost.waitUntil(() -> content(a) instanceof FragmentMessageImportant));
        AppHost.waitUntil(() -> Auth.authenticated);
        AppHost.idle(2000);
        assertTrue(content(a) instanceof FragmentMessageImportant);
        assertEquals(upgrade.get("title").getAsString(), ((TextView) a.findViewById(R.id.tv_message_main)).getText().toString());
        assertEquals(upgrade.get("explanation").getAsString(), ((TextView) a.findViewById(R.id.tv_sub_message)).getText().toString());

        a.findViewById(R.id.btn_try_again).performClick();
        // Robolectric records started activities instead of running them, so the intent sent by
        // the button is read back here.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(upgrade.get("url").getAsString(), opened.getDataString());

        // No navigation icon is shown; the drawer (opened by a swipe) and the search item do nothing.
        ListView list = (ListView) a.findViewById(R.id.lv_drawer_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(a).clickMenuItem(R.id.item_search);
        // If the message fragment is still shown, neither the drawer item nor the search item
        // navigated.
        AppHost.idle(1000);
        assertTrue(content(a) instanceof FragmentMessageImportant);
    }

    @Test
    public void optionalUpgradeShowsDialogWhoseOkOpensUrl() throws Exception {
        System.setProperty("api.url", optional.url());
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertTrue(AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(upgrade.get("message").getAsString(), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(upgrade.get("url").getAsString(), opened.getDataString());
    }

    private static Fragment content(ActivityMain a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }
}
