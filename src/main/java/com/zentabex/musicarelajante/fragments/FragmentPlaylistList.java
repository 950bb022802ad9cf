/*
 * Shows the recommended playlists in a three-column staggered grid, keeping the loaded list in
 * static fields that every instance of this screen shares. After the view is made,
 * onActivityCreated sets up the loading dialog and the grid. It then either draws the list already
 * in memory or calls getPlaylistList, which reads the JSON cached in preferences or asks the API
 * and caches the reply. setPlaylistAdapter swaps in a filled adapter on the UI thread, and
 * onDestroyView releases the activity, views and dialog held in the static fields.
 */
package com.zentabex.musicarelajante.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.adapters.AdapterPlaylistItem;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.DataPlaylist;
import com.zentabex.musicarelajante.pojo.Playlist;
import com.zentabex.musicarelajante.rest.RestAuthClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentPlaylistList extends Fragment {

    private static RecyclerView mPlaylistList;
    private static FragmentActivity mActivity;
    public static ProgressDialog mProgressDialog;
    private static AdapterPlaylistItem mAdapter;
    /**
     * Static, so the list outlives this fragment: once loaded, it is drawn straight from memory
     * when the screen is built again, with no cache read or request.
     */
    private static ArrayList<Playlist> mPlaylistData = new ArrayList<>();

    public FragmentPlaylistList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // With no container the fragment has no place in the layout, so no view is made and
        // mActivity keeps its earlier value.
        if (container == null)
            return null;
        else {
            mActivity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_playlist_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Marks this screen as the current one in the shared Config state.
        Config.CURRENT_FRAGMENT = Config.PLAYLIST_LIST;
        Config.isMainLayout = true;

        Utils.SetActionBarWhiteStyleAndTitle(mActivity, R.string.playlist_recommended);

        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        // Found through the activity, which works because the inflated view has already been added
        // to its container by this point in the lifecycle.
        mPlaylistList = (RecyclerView)mActivity.findViewById(R.id.rv_playlist_list);
        mPlaylistList.setHasFixedSize(true);
        mPlaylistList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // An empty adapter is set first, so the grid has one until setPlaylistAdapter replaces it
        // with the loaded list.
        mPlaylistList.setAdapter(new AdapterPlaylistItem());

        // An empty list means nothing was loaded yet; otherwise the list kept from an earlier view
        // is drawn again.
        if(mPlaylistData.size() == 0)
            getPlaylistList();
        else
            setPlaylistAdapter();

        if(Config.Upgrade){
            Utils.ShowUpgradeDialog(mActivity);
        }
    }

    public void getPlaylistList(){
        // Shown here and dismissed on every path below: after the cache read, after a reply, or
        // after a failure.
        mProgressDialog.show();
        // The cached JSON is used when it is non-empty and Config.GetExpireList is false; an empty
        // entry, or that flag set, sends the load to the API instead.
        if(!Config.getPreference().getString("/playlist.json").equals("") && !Config.GetExpireList){ // CACHÉ!
            String dataList =  Config.getPreference().getString("/playlist.json");
            Type type = new TypeToken<ArrayList<Playlist>>(){}.getType();
            // The TypeToken keeps the element type, so Gson builds Playlist objects rather than
            // generic maps.
            mPlaylistData = new Gson().fromJson(dataList, type); // string to arraylist
            setPlaylistAdapter();
            mProgressDialog.dismiss();
        }else { // API!
            RestAuthClient.getApiService().GetPlaylistRecommended(new Callback<DataPlaylist>() {
                @Override
                public void success(DataPlaylist data, Response response) {
                    // A reply for a screen already left (or an activity already gone) is dropped;
                    // a screen shown again loads again.
                    if (!isAdded()) return;
                    mPlaylistData = data.getResults();
                    setPlaylistAdapter();
                    mProgressDialog.dismiss();
                    // The reply is written back as JSON under the same key, so the next load can
                    // come from the cache.
                    String stringList = new Gson().toJson(mPlaylistData);
                    Config.getPreference().putString("/playlist.json", stringList); // Guardar Lista json
                }
                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    mProgressDialog.dismiss();
                    Toast.makeText(mActivity, "Playlist List: "+mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void setPlaylistAdapter(){
        // runOnUiThread runs the block at once when called on the UI thread and posts it
        // otherwise, so callers on any thread can use this method.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new AdapterPlaylistItem(mActivity, mPlaylistData, R.layout.custom_playlist_row);
                mPlaylistList.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.gaSendView(mActivity, "player_list".toUpperCase());
    }

    @Override
    public void onResume() {
        Config.isMainLayout = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cleared on pause and set again in onActivityCreated and onResume, so it is true only
        // while this screen is in front.
        Config.isMainLayout = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The loading dialog goes with the screen, and the activity, its views and the dialog are
        // let go until the next view sets them again.
        mProgressDialog.dismiss();
        mActivity = null;
        mPlaylistList = null;
        mAdapter = null;
        mProgressDialog = null;
        super.onDestroyView();
    }
}
