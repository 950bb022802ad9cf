/*
 * Builds the drawer menu from a fixed list of string resources and reports taps to its host.
 * onAttach casts the host to NavigationDrawerCallbacks and onDetach drops it; the host must call
 * setup before openDrawer or closeDrawer, which use the DrawerLayout and drawer view it supplies.
 * isDrawerOpen and selectItem check for a missing DrawerLayout, so they also work before setup.
 */
package com.zentabex.musicarelajante.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.callbacks.NavigationDrawerCallbacks;

/**
 * Menú lateral de navegación (el fragment "fragment_drawer" de activity_main). Un toque en una
 * opción cierra el menú y avisa a la actividad con su posición.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Titles in the order ActivityMain.onNavigationDrawerItemSelected maps the positions: search,
     * home, my playlists, genres, recommended playlists, more apps and close.
     */
    private static final int[] ITEMS = new int[]{
            R.string.search,
            R.string.explorer,
            R.string.my_playlist,
            R.string.categories,
            R.string.playlist_recommended,
            R.string.more_apps,
            R.string.close
    };

    /**
     * Null outside attach and detach, so a selection arriving then is not reported.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer's own view inside the DrawerLayout, found by the fragment id given to setup.
     */
    private View mFragmentContainerView;

    /**
     * Empty public constructor, which the framework uses when it recreates the fragment.
     */
    public FragmentDrawer() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity receives the selections.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);

        // Resolved on every view creation, so titles follow the current locale; list positions
        // match ITEMS indexes.
        String[] titles = new String[ITEMS.length];
        for (int i = 0; i < ITEMS.length; i++) {
            titles[i] = getResources().getString(ITEMS[i]);
        }

        ListView mDrawerList = (ListView) view.findViewById(R.id.lv_drawer_list);
        mDrawerList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_drawer_item, R.id.tv_drawer_item_title, titles));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        return view;
    }

    /**
     * Called by the activity once its layout is set.
     *
     * @param fragmentId    id of this fragment in the activity layout
     * @param drawerLayout  the DrawerLayout that holds it
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout) {
        // Looked up through the activity, so setup must run once the activity's layout holds this
        // fragment's view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void openDrawer() {
        // Requires setup first: mDrawerLayout is null until then.
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void selectItem(int position) {
        // Without setup the tap still reaches the activity; only the closing is skipped.
        if (mDrawerLayout != null) {
            closeDrawer();
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }
}
