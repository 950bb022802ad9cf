/*
 * Launches ActivityMain under Robolectric on a 360x640 dp mdpi screen with native rendering, after
 * AppHost.startServer has run once for the class. start() waits through AppHost.waitUntil until
 * listsFilled holds for the main layout, then calls AppHost.idle(1000). It then prints each text
 * AppHost.texts gives for the window's decor view and saves a screenshot of that view. listsFilled
 * settles the wait with help from hasList, which tells whether a subtree contains any
 * RecyclerView.
 */
package com.zentabex.musicarelajante;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The start, not a test: the host's part only. Robolectric creates MainApplication and
 * ActivityMain against the API stand-in; when Home has its lists, the texts on screen are
 * printed and target/screen.png is written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RunApp {

    @BeforeClass
    public static void host() {
        AppHost.startServer();
    }

    @Test
    public void start() throws Exception {
        final ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        final ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_layout);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listsFilled(main);
            }
        });
        AppHost.idle(1000);
        View root = activity.getWindow().getDecorView();
        for (String text : AppHost.texts(root)) {
            System.out.println(text);
        }
        AppHost.screenshot(root, new File("target/screen.png"));
    }

    /**
     * True only when the subtree holds at least one RecyclerView and every such list has a
     * non-null adapter with items; a subtree without lists gives false. Example: two lists with 3
     * and 0 items give false, and lists with 3 and 2 items give true.
     */
    private static boolean listsFilled(View v) {
        if (v instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) v).getAdapter();
            return adapter != null && adapter.getItemCount() > 0;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            boolean any = false;
            for (int i = 0; i < g.getChildCount(); i++) {
                // A child without lists also returns false from listsFilled, so only children that
                // hold a list can fail the check here.
                if (!listsFilled(g.getChildAt(i)) && hasList(g.getChildAt(i))) {
                    return false;
                }
                any |= hasList(g.getChildAt(i));
            }
            return any;
        }
        return false;
    }

    private static boolean hasList(View v) {
        if (v instanceof RecyclerView) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasList(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
