/*
 * Loads one artist's full song list and shows it in a RecyclerView. newInstance packs the artist
 * id, name and optional song id into the arguments; onCreateView copies them into static fields
 * and onActivityCreated builds the toolbar, a spinner dialog and an empty list before calling
 * getSongList. getSongList uses JSON cached in preferences when allowed, otherwise asks the API
 * and caches the reply, and both paths end in setSongListAdapter, which highlights and scrolls to
 * the chosen song.
 */
package com.zentabex.musicarelajante.fragments;

import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.adapters.AdapterSongRow;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.DataSongs;
import com.zentabex.musicarelajante.pojo.Song;
import com.zentabex.musicarelajante.rest.RestAuthClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * All the songs of one artist ("more songs" on the artist screen, or a search result without an
 * album). When opened for a song, that song's row is highlighted and scrolled into view.
 */
public class FragmentSongList extends Fragment {

    private static final String ARGUMENTS_KEY_ARTIST_ID = "arguments_key_1";
    private static final String ARGUMENTS_KEY_ARTIST = "arguments_key_2";
    private static final String ARGUMENTS_KEY_SONG_ID = "arguments_key_3";

    /**
     * The "top" of GetArtistDetailSongs is how many songs the API returns. FragmentArtist asks for
     * 14; this screen asks for up to this many, so it gets the whole list.
     */
    private static final int TOTAL_SONGS = 1000;

    /**
     * Static fields are shared by every instance; each onCreateView and onActivityCreated
     * overwrites them, and the static setSongListAdapter and findSongPosition read them.
     */
    private static FragmentActivity mActivity;
    private static RecyclerView mSongList;
    private static AdapterSongRow mAdapter;
    /**
     * Created anew in each onActivityCreated, shown by getSongList, and dismissed on either
     * outcome and in onDestroyView.
     */
    public static ProgressDialog mProgressDialog;
    private static ArrayList<Song> mSongData = new ArrayList<>();

    private static String mArtistId;
    private static String mArtist;
    /**
     * Id of the song to highlight; "" highlights none.
     */
    private static String mSongId = "";

    public FragmentSongList() {}

    public static FragmentSongList newInstance(String artistId, String artist) {
        return newInstance(artistId, artist, null);
    }

    public static FragmentSongList newInstance(String artistId, String artist, Song song) {
        FragmentSongList fragment = new FragmentSongList();
        Bundle args = new Bundle();
        args.putString(ARGUMENTS_KEY_ARTIST_ID, artistId);
        args.putString(ARGUMENTS_KEY_ARTIST, artist);
        // A missing song is stored as "", the value findSongPosition reads as no highlight.
        args.putString(ARGUMENTS_KEY_SONG_ID, song == null ? "" : song.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is no layout to inflate into, so no view is returned.
        if (container == null) {
            return null;
        }

        Bundle args = getArguments();
        mArtistId = args.getString(ARGUMENTS_KEY_ARTIST_ID);
        mArtist = args.getString(ARGUMENTS_KEY_ARTIST);
        // A Bundle without this key gives null, which findSongPosition also treats as none.
        mSongId = args.getString(ARGUMENTS_KEY_SONG_ID);

        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_song_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = Config.ARTIST_SONGS;

        Utils.SetActionBarWhiteStyleAndTitle(mActivity, mArtist);
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();

        // Always opened on the back stack, so the navigation icon goes back.
        Toolbar mToolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_left_white);

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        mSongList = (RecyclerView) mActivity.findViewById(R.id.rv_artist_song_list);
        mSongList.setHasFixedSize(true);
        mSongList.setLayoutManager(new LinearLayoutManager(mActivity));
        // An empty adapter until the songs are loaded.
        mSongList.setAdapter(new AdapterSongRow());

        // Runs last, because the cache path and the callbacks use the list and dialog set up
        // above.
        getSongList();
    }

    public void getSongList() {
        // Shown on the cache path too, where it is dismissed within the same call.
        mProgressDialog.show();

        // One entry per artist, apart from FragmentArtist's shorter "/artist-songs.json.<id>".
        final String url_cache = "/artist-songs.json.all." + mArtistId;

        //Cache
        if (!Config.getPreference().getString(url_cache).equals("") && !Config.GetExpireList) {
            // Reached only when text is stored and Config.GetExpireList is false; with the flag
            // true, stored text is ignored and the API is asked.
            String dataList = Config.getPreference().getString(url_cache);
            // The TypeToken carries the generic element type, so Gson builds Song objects rather
            // than maps.
            Type type = new TypeToken<ArrayList<Song>>() {}.getType();
            mSongData = new Gson().fromJson(dataList, type);

            setSongListAdapter();
            mProgressDialog.dismiss();
        } else {
            // Asynchronous: the method returns at once with the dialog still showing, and success
            // or failure runs later.
            RestAuthClient.getApiService().GetArtistDetailSongs(mArtistId, TOTAL_SONGS, new Callback<DataSongs>() {
                @Override
                public void success(DataSongs data, Response response) {
                    // A reply for a screen already left (or an activity already gone) is dropped;
                    // a screen shown again loads again.
                    if (!isAdded()) return;
                    mSongData = data.getResults();
                    setSongListAdapter();
                    mProgressDialog.dismiss();

                    //Cache
                    String stringList = new Gson().toJson(mSongData);
                    // Stored under the same key the cache path reads, so the next load of this
                    // artist skips the network while GetExpireList is false.
                    Config.getPreference().putString(url_cache, stringList);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    mProgressDialog.dismiss();
                    // Nothing is cached on failure and the empty adapter stays; the next visit
                    // asks again.
                    Toast.makeText(mActivity, "Artist Song: " + mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void setSongListAdapter() {
        // Posted to the UI thread because it is also called from the network callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Type 1 shows each song's album under its title (the artist when it has none).
                mAdapter = new AdapterSongRow(mActivity, mSongData, 1, mSongId);
                // The adapter is rebuilt rather than updated, and mSongId passed to it marks the
                // row to highlight.
                mSongList.setAdapter(mAdapter);

                // Looked up after the new adapter is set: with the chosen song at index 12 the
                // list scrolls to row 12; -1 leaves the scroll where it is.
                int position = findSongPosition();
                if (position > -1) {
                    mSongList.scrollToPosition(position);
                }
            }
        });
    }

    /**
     * Index of the highlighted song in the list, or -1 when there is none.
     */
    private static int findSongPosition() {
        if (mSongId == null || mSongId.equals("")) {
            return -1;
        }

        // Linear search by id; if an id repeats, the first match wins.
        for (int i = 0; i < mSongData.size(); i++) {
            if (mSongId.equals(mSongData.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported on every start, so returning to this screen reports it again.
        Utils.gaSendView(mActivity, Config.ARTIST_SONGS.toUpperCase());
    }

    @Override
    public void onDestroyView() {
        // The loading dialog goes with the screen; a reply that comes later is dropped.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }
}
