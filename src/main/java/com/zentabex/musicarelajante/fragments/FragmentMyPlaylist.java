/*
 * Shows the playlists saved in the local database as a list, with a message when there are none
 * and a button that creates a new playlist through a text dialog. onCreateView and
 * onActivityCreated store the activity and views in static fields. The static getMyPlaylist can
 * then be called from outside to reload the list, but only after those views have been found. A
 * new playlist is saved, then the whole table is read again and given a fresh adapter. While a
 * player service intent exists, scrolling hides the small player and shows it again half a second
 * after scrolling stops.
 */
package com.zentabex.musicarelajante.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.adapters.AdapterMyPlaylistRow;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.model.Playlist;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyPlaylist extends Fragment {

    /**
     * Static, so the static getMyPlaylist and the listeners can reach it without an instance; it
     * is set in onCreateView.
     */
    private static FragmentActivity mActivity;
    /**
     * A single shared list: getMyPlaylist clears and refills it on each call, and each new adapter
     * gets this same list object.
     */
    private static ArrayList<Playlist> mPlaylistData = new ArrayList<>();
    private static RecyclerView mMyList;
    private static TextView messageEmpty;

    private final static Handler mHandler  = new Handler();
    /**
     * Posted through mHandler, which is bound to the looper of the thread that first loads this
     * class.
     */
    private static Runnable showSmallPlayer = new Runnable() {
        @Override
        public void run() {
            ActivityMain.showSmallPlayer();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is made and mActivity keeps
        // its earlier value.
        if(container == null) {
            return null;
        } else {
            mActivity = getActivity();
            return inflater.inflate(R.layout.fragment_my_playlist, container, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks this screen as current in the shared Config; onResume and onPause keep
        // isMainLayout in step afterwards.
        Config.CURRENT_FRAGMENT = Config.MYPLAYLIST;
        Config.isMainLayout = true;
        Utils.SetActionBarWhiteStyleAndTitle(mActivity,
                mActivity.getResources().getString(R.string.my_playlist));
        final ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();
        // Views are found through the activity, not the fragment's own view, so the inflated
        // layout must already be in the activity's hierarchy.
        messageEmpty = (TextView) mActivity.findViewById(R.id.tv_message_empty);
        // Visible by default; getMyPlaylist hides it once it finds rows.
        messageEmpty.setVisibility(View.VISIBLE);

        mMyList = (RecyclerView) mActivity.findViewById(R.id.rv_my_list);
        mMyList.setLayoutManager(new LinearLayoutManager(mActivity));

        mMyList.setHasFixedSize(true);

        // The button is wired before the first load, and the load needs messageEmpty and mMyList
        // from the lines above.
        initAddPlaylist();
        getMyPlaylist();
    }

    /**
     * Reads every Playlist row with no filter or order clause. It needs mActivity, messageEmpty
     * and mMyList to be set by onActivityCreated first.
     */
    public static void getMyPlaylist() {
        mPlaylistData.clear();
        List<Playlist> mList = new Select().from(Playlist.class).execute();
        mPlaylistData.addAll(mList);

        // The empty message shows exactly when the table is empty, also after the last delete.
        if(mPlaylistData.size() > 0) {
            messageEmpty.setVisibility(View.GONE);
        } else {
            messageEmpty.setVisibility(View.VISIBLE);
        }

        // Each reload builds a new adapter over the shared list instead of notifying the old one.
        AdapterMyPlaylistRow mAdapter = new AdapterMyPlaylistRow(mActivity, mPlaylistData, 0);
        mMyList.setAdapter(mAdapter);
        // This setter keeps only one listener, so repeated reloads replace it rather than stacking
        // listeners.
        mMyList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Each scroll event cancels the pending show and posts it again. For example,
                // events at 0, 200 and 400 ms make the small player reappear at 900 ms.
                if(Config.serviceIntent != null) {
                    ActivityMain.hideSmallPlayer();
                    mHandler.removeCallbacks(showSmallPlayer);
                    mHandler.postDelayed(showSmallPlayer, 500);
                }
            }
        });
    }

    /**
     * OK with text creates a playlist; Cancel closes the dialog and changes nothing.
     */
    private void initAddPlaylist() {
        final ImageButton addPlaylist = (ImageButton) mActivity.findViewById(R.id.ib_add_playlist);
        addPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

                alert.setTitle(mActivity.getResources().getString(R.string.app_name));
                alert.setMessage(mActivity.getResources().getString(R.string.message_add_playlist_1));

                final EditText input = new EditText(mActivity);
                alert.setView(input);

                alert.setPositiveButton(mActivity.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        // Only an exactly empty string is skipped; a name made of spaces is saved
                        // as typed.
                        if(!value.equals(""))
                            addNewPlaylist(value);
                    }
                });

                alert.setNegativeButton(mActivity.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert.show();
            }
        });
    }

    /**
     * Saves a row with zero songs, then reloads so the list and the empty message match the table.
     */
    private void addNewPlaylist(String name) {
        Playlist playlist = new Playlist();
        playlist.name = name;
        playlist.totalSongs = 0;

        playlist.save();

        getMyPlaylist();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen view under the upper-cased screen name each time the fragment starts.
        Utils.gaSendView(mActivity, Config.MYPLAYLIST.toUpperCase());
    }

    @Override
    public void onResume() {
        // Set again on each resume because onPause clears it.
        Config.isMainLayout = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Paired with onActivityCreated and onResume, which set the flag back to true.
        Config.isMainLayout = false;
        super.onPause();
    }

}
