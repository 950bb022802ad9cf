/*
 * Shows the albums of one artist. onCreateView reads the Artist from the arguments, and
 * onActivityCreated sets the action bar title to the artist name, prepares a spinner dialog and
 * the list, and attaches a RecyclerViewHeader to it. getAlbumList then fills mAlbumData from a
 * JSON string cached in preferences or from the REST service, and setAlbumListAdapter installs an
 * AdapterAlbumRow on the UI thread. The artist and header are instance fields, while the activity,
 * list, adapter, dialog and data are static and shared by every instance.
 */
package com.zentabex.musicarelajante.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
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

import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.adapters.AdapterAlbumRow;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.RecyclerViewHeader;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.Album;
import com.zentabex.musicarelajante.pojo.Artist;
import com.zentabex.musicarelajante.pojo.DataAlbums;
import com.zentabex.musicarelajante.rest.RestAuthClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentAlbumList extends Fragment {

    /**
     * Bundle key under which newInstance stores the Artist and onCreateView reads it back.
     */
    private static final String ARGUMENTS_KEY = "arguments_key";

    /**
     * Static so setAlbumListAdapter, which is static, can reach the activity.
     */
    private static FragmentActivity mActivity;

    private static RecyclerView mAlbumList;
    private static AdapterAlbumRow mAdapter;
    public static ProgressDialog mProgressDialog;

    /**
     * Per-instance, unlike most fields, and read from the arguments each time the view is created.
     */
    private Artist mArtist;
    /**
     * Each element is a map from a string key to an Album, the shape passed unchanged to
     * AdapterAlbumRow and stored in the cache.
     */
    private static ArrayList<HashMap<String, Album>> mAlbumData = new ArrayList<HashMap<String, Album>>();

    private static final Handler mHandler = new Handler();
    private static Runnable showSmallPlayer = new Runnable() {
        @Override
        public void run() {
            ActivityMain.showSmallPlayer();
        }
    };

    public FragmentAlbumList() {}

    /**
     * Header view found in onActivityCreated and attached to the album list there.
     */
    private RecyclerViewHeader mRecyclerHeader;

    public static FragmentAlbumList newInstance(Artist artist) {
        FragmentAlbumList fragment = new FragmentAlbumList();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENTS_KEY, artist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no parent container nothing is inflated and the Artist is not read.
        if (container == null) {
            return null;
        }

        mArtist = (Artist) this.getArguments().getSerializable(ARGUMENTS_KEY);
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_album_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records in shared config which screen is current.
        Config.CURRENT_FRAGMENT = Config.ALBUM_LIST;

        // Styles the action bar and sets its title to the artist name before it is shown.
        Utils.SetActionBarWhiteStyleAndTitle(mActivity, mArtist.getArtist());
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();

        Toolbar mToolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_left_white);

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        mAlbumList = (RecyclerView) mActivity.findViewById(R.id.rv_album_list);
        mAlbumList.setHasFixedSize(true);
        mAlbumList.setLayoutManager(new LinearLayoutManager(mActivity));

        mRecyclerHeader = (RecyclerViewHeader) mActivity.findViewById(R.id.rv_header);
        // Attaches the header view to the album list after the list has its layout manager.
        mRecyclerHeader.attachTo(mAlbumList, true);

        // Called last, once the dialog and list it uses exist.
        getAlbumList();
    }

    public void getAlbumList() {
        mProgressDialog.show();

        // One cache entry per artist, e.g. artist id 7 gives the key "/albums.json.7".
        final String url_cache = "/albums.json." + mArtist.getId();

        //Cache
        if(!Config.getPreference().getString(url_cache).equals("") && !Config.GetExpireList) {
            String dataList = Config.getPreference().getString(url_cache);
            // The TypeToken keeps the nested generic type, so Gson rebuilds maps of Album objects.
            Type listType = new TypeToken<ArrayList<HashMap<String, Album>>>() {}.getType();
            mAlbumData = new Gson().fromJson(dataList, listType);

            setAlbumListAdapter();
            // The dialog shown above is dismissed at once on this path, since no request is made.
            mProgressDialog.dismiss();
        }
        else {
            RestAuthClient.getApiService().GetArtistDetailAlbums(mArtist.getId(), new Callback<DataAlbums>() {
                @Override
                public void success(DataAlbums data, Response response) {
                    // A reply for a screen already left (or an activity already gone) is dropped;
                    // a screen shown again loads again.
                    if (!isAdded()) return;
                    mAlbumData = data.getData();
                    setAlbumListAdapter();
                    mProgressDialog.dismiss();

                    //Cache
                    String stringList = new Gson().toJson(mAlbumData);
                    Config.getPreference().putString(url_cache, stringList);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    mProgressDialog.dismiss();
                    Toast.makeText(mActivity, "Album List: " + mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void setAlbumListAdapter() {
        // Wrapped in runOnUiThread so both the cache path and the network callback can call it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new AdapterAlbumRow(mActivity, mAlbumData);
                mAlbumList.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the screen name, upper-cased, through Utils.gaSendView each time the fragment
        // starts.
        Utils.gaSendView(mActivity, Config.ALBUM_LIST.toUpperCase());
    }

    @Override
    public void onDestroyView() {
        // The loading dialog goes with the screen; a reply that comes later is dropped.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }
}
