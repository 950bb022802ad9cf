/*
 * Shows the full top-song list in a RecyclerView, taken from the stored answer when one exists and
 * Config.GetExpireList is false, and from the network otherwise. onCreateView inflates the layout
 * and keeps the activity, then onActivityCreated sets up the action bar, toolbar, loading dialog
 * and an empty list before calling getSongList. Both load paths end in setSongListAdapter, which
 * swaps in an adapter built from mSongData, and the network path also writes the answer back under
 * URL_CACHE. State lives in static fields, so the static adapter step works only after
 * onActivityCreated has filled them.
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
 * The whole top-song list, opened from Home's "more songs"; a tap plays from that song. It shares
 * the "/top.json" cache entry with FragmentHome, which stores the whole DataSongs answer.
 */
public class FragmentSongTopList extends Fragment {

    private static final String URL_CACHE = "/top.json";

    /**
     * Static so the static setSongListAdapter can reach them; each onActivityCreated overwrites
     * the activity, list and dialog with the current screen's.
     */
    private static FragmentActivity mActivity;
    private static RecyclerView mSongList;
    private static AdapterSongRow mAdapter;
    public static ProgressDialog mProgressDialog;
    /**
     * Starts empty and is replaced, never appended to, by each loaded answer.
     */
    private static ArrayList<Song> mSongData = new ArrayList<>();

    public FragmentSongTopList() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is no layout to inflate into, so no view is returned.
        if (container == null) {
            return null;
        }

        // Kept for onActivityCreated, the callbacks and setSongListAdapter, which all go through
        // it.
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_song_top_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = Config.SONG_TOP_LIST;

        Utils.SetActionBarWhiteStyleAndTitle(mActivity, R.string.home_title_4);
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();

        // Opened from Home on the back stack, so the navigation icon goes back.
        Toolbar mToolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_left_white);

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        // Looked up through the activity, which finds the list because the fragment's view is in
        // the activity's hierarchy by onActivityCreated.
        mSongList = (RecyclerView) mActivity.findViewById(R.id.rv_song_top_list);
        mSongList.setHasFixedSize(true);
        mSongList.setLayoutManager(new LinearLayoutManager(mActivity));
        // An empty adapter until the songs are loaded.
        mSongList.setAdapter(new AdapterSongRow());

        // Called last, because it shows the dialog and may set the adapter, both built above.
        getSongList();
    }

    public void getSongList() {
        mProgressDialog.show();

        //Cache
        if (!Config.getPreference().getString(URL_CACHE).equals("") && !Config.GetExpireList) {
            String dataList = Config.getPreference().getString(URL_CACHE);
            Type type = new TypeToken<DataSongs>() {}.getType();
            DataSongs data = new Gson().fromJson(dataList, type);

            mSongData = data.getResults();
            setSongListAdapter();
            mProgressDialog.dismiss();
        } else {
            RestAuthClient.getApiService().GetTopSongs(new Callback<DataSongs>() {
                @Override
                public void success(DataSongs data, Response response) {
                    // A reply for a screen already left (or an activity already gone) is dropped;
                    // a screen shown again loads again.
                    if (!isAdded()) return;
                    mSongData = data.getResults();
                    setSongListAdapter();
                    mProgressDialog.dismiss();

                    // The whole answer, in the same form FragmentHome writes and reads.
                    String stringList = new Gson().toJson(data);
                    // Overwrites the previous entry under the same key, so the next cached open
                    // here or in Home reads this answer.
                    Config.getPreference().putString(URL_CACHE, stringList);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    mProgressDialog.dismiss();
                    Toast.makeText(mActivity, "Top Song: " + mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Needs mActivity, mSongList and mSongData set; it builds a new adapter from the whole list on
     * each call instead of updating the current one.
     */
    public static void setSongListAdapter() {
        // Posted to the UI thread because it is also called from the network callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new AdapterSongRow(mActivity, mSongData, 0);
                mSongList.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start, so coming back to the screen reports the view again.
        Utils.gaSendView(mActivity, Config.SONG_TOP_LIST.toUpperCase());
    }

    @Override
    public void onDestroyView() {
        // The loading dialog goes with the screen; a reply that comes later is dropped.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }
}
