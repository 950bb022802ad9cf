/*
 * Drives the app from Robolectric tests. startServer starts ApiServer once per JVM and sets
 * api.url, which both REST clients check on each call. waitUntil and idle step the main looper's
 * clock by 100 ms while sleeping in real time, so Retrofit replies from worker threads get
 * delivered. The other helpers read and tap views: visible texts, views by type, popup and drawer
 * items, and screenshots.
 */
package com.zentabex.musicarelajante;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zentabex.musicarelajante.services.PlayerService;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start: the API stand-in on a free port, the address handed to
 * the app through api.url, and the main looper run while Retrofit answers on its worker threads.
 */
public final class AppHost {

    private static ApiServer server;

    private AppHost() {
    }

    /** Starts the API stand-in once for the JVM and points the app at it. */
    public static ApiServer startServer() {
        if (server == null) {
            // Port 0 lets the server pick a free port, which url() then reports; the catalogue
            // path is relative to the working directory.
            server = ApiServer.start(0, new File("stubs/api/catalog.json"));
        }
        // Set on every call, even when the server is already running, so a property cleared
        // between tests is restored.
        System.setProperty("api.url", server.url());
        return server;
    }

    /** Runs the main looper (real time for the network, clock for delayed steps) until done. */
    public static boolean waitUntil(Callable<Boolean> done) throws Exception {
        // Twenty seconds of real time bound the wait; on timeout the result is false, and callers
        // decide whether to assert it.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.call()) {
                return true;
            }
            // The real sleep gives worker threads time to deliver before the next round of looper
            // idling.
            Thread.sleep(20);
        }
        return false;
    }

    /** The next PlayerService intent the app started, or null (Play services binds its own too). */
    public static Intent playerStarted() {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (i != null && !PlayerService.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()));
        return i;
    }

    /** Lets the clock and the network run for the given milliseconds of app time. */
    public static void idle(long millis) throws Exception {
        // Rounds up to whole 100 ms steps: idle(250) runs steps at 0, 100 and 200, so 300 ms of
        // clock pass.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** The texts of the visible TextViews under root, in screen order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible view hides its whole subtree, visible children included.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Taps the item with this title in the popup menu on screen. */
    public static void popupItem(String title) throws Exception {
        idle(100);
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the adapter item's toString exactly; the click passes i as both position and
            // id, and uses getChildAt(i) as the row.
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle(300);
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /** Taps the drawer's item at this position. */
    public static void drawerItem(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.lv_drawer_list);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** The first view of this type under v, depth first. */
    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the view into a PNG file. */
    public static void screenshot(View root, File file) throws Exception {
        // The view must already be laid out, since its width and height set the bitmap's size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 is only a hint and has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
