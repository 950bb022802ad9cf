/*
 * Lists the songs stored locally for one playlist, whose id and title arrive as fragment
 * arguments. onCreateView reads those into static fields, and onActivityCreated sets the toolbar
 * title and back icon and finds the list. getSongList then queries the Song rows for that id and
 * copies each into the plain Song type the adapter uses. It installs a new adapter that also
 * receives the playlist id. Because this state is static, getSongList and setTitlePlayer can be
 * called from elsewhere, but they act on the playlist of the last view created.
 */
package com.zentabex.musicarelajante.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.adapters.AdapterSongDeleteRow;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.model.Song;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyPlaylistSong extends Fragment {

    /**
     * newInstance writes both arguments under these keys, and onCreateView reads them back under
     * the same keys.
     */
    private static final String ARGUMENTS_KEY_ID = "arguments_key_1";
    private static final String ARGUMENTS_KEY_TITLE = "arguments_key_2";

    private static FragmentActivity mActivity;
    /**
     * Static, so the id and title persist until another view of this fragment is created.
     */
    private static long mPlaylistId;
    private static String mPlaylistTitle;
    private static RecyclerView mSongList;
    private static ArrayList<Song> mSongData = new ArrayList<>();

    /**
     * The playlist id and its title go under their own keys; onCreateView reads both back under
     * the same keys.
     */
    public static FragmentMyPlaylistSong newInstance(long id, String title) {
        FragmentMyPlaylistSong f = new FragmentMyPlaylistSong();
        Bundle b = new Bundle();
        b.putLong(ARGUMENTS_KEY_ID, id);
        b.putString(ARGUMENTS_KEY_TITLE, title);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(container == null) {
            return null;
        } else {
            // A missing id reads back as 0 and a missing title as null.
            mPlaylistId = getArguments().getLong(ARGUMENTS_KEY_ID);
            mPlaylistTitle = getArguments().getString(ARGUMENTS_KEY_TITLE);

            mActivity = getActivity();
            return inflater.inflate(R.layout.fragment_my_playlist_song, container, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title comes from the arguments, not from a string resource.
        Utils.SetActionBarWhiteStyleAndTitle(mActivity, mPlaylistTitle);
        final ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();

        // The back-arrow icon is set on the activity's shared toolbar.
        Toolbar mToolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_left_white);

        mSongList = (RecyclerView) mActivity.findViewById(R.id.rv_my_playlist_song_list);
        mSongList.setHasFixedSize(true);
        mSongList.setLayoutManager(new LinearLayoutManager(mActivity));

        getSongList();
    }

    /**
     * Copies the title of the playlist last shown into Config.mCurrentTitle; it is null if no view
     * has been created yet.
     */
    public static void setTitlePlayer() {
        Config.mCurrentTitle = mPlaylistTitle;
    }

    /**
     * The stored list is cleared first so that repeated calls do not append duplicate rows.
     */
    public static void getSongList() {
        mSongData.clear();
        // Rows are matched on the Playlist column equal to the stored id; there is no order
        // clause, so the order is whatever the query returns.
        List<Song> mList = new Select().from(Song.class).where("Playlist = ?", mPlaylistId).execute();
        mSongData.addAll(mList);

        // The adapter takes the plain Song type, so each stored row is copied field by field, and
        // any field not copied here keeps its default.
        ArrayList<com.zentabex.musicarelajante.pojo.Song> mArrayList = new ArrayList<>();
        for (int i =0; i < mSongData.size(); i++) {
            Song storedSong = mSongData.get(i);
            com.zentabex.musicarelajante.pojo.Song song = new com.zentabex.musicarelajante.pojo.Song();
            song.setId(storedSong.getSongId());
            song.setAlbum(storedSong.getAlbum());
            song.setArtist(storedSong.getArtist());
            song.setDuration(storedSong.getDuration());
            song.setImage1(storedSong.getImage1());
            song.setMp3(storedSong.getMp3());
            song.setSong(storedSong.getSong());
            song.setUrl(storedSong.getUrl());

            // Index i always equals the current size, so this appends in query order.
            mArrayList.add(i, song);
        }

        // The adapter receives the playlist id along with the copied songs, and a new adapter
        // replaces the old one on each call.
        AdapterSongDeleteRow adapter = new AdapterSongDeleteRow(mActivity,
                                                                mArrayList,
                                                                mPlaylistId);
        mSongList.setAdapter(adapter);
    }

}
