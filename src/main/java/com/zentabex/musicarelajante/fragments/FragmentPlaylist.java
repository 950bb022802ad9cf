/*
 * Shows the songs of one remote playlist, passed in as a serialized argument, under a header whose
 * toolbar fades in as the list scrolls. getPlayListDetail uses a per-playlist JSON copy from
 * Config's preference store when one exists and Config.GetExpireList is false. Otherwise it asks
 * the REST service, shows the reply and stores it as the new copy. setPlaylistDetailAdapter builds
 * the adapter on the UI thread and adds a scroll listener. That listener sums the vertical scroll,
 * maps it to a 0 to 1 ratio over the header height for the toolbar alpha, drives the adapter's
 * parallax and hides the small player while scrolling.
 */
package com.zentabex.musicarelajante.fragments;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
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
import com.zentabex.musicarelajante.adapters.AdapterPlaylistSong;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.DataSongs;
import com.zentabex.musicarelajante.pojo.Playlist;
import com.zentabex.musicarelajante.pojo.Song;
import com.zentabex.musicarelajante.rest.RestAuthClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentPlaylist extends Fragment {

    /**
     * newInstance stores the Serializable playlist under this key, and onCreateView reads it back.
     */
    private static final String ARGUMENTS_KEY = "playlist_key";

    private static FragmentActivity mActivity;
    private static Playlist mPlaylist;
    private static RecyclerView mPlaylistDetail;
    private static ArrayList<Song> mSongData = new ArrayList<>();
    private static AdapterPlaylistSong mAdapter;
    private static ProgressDialog mProgressDialog;
    private static ActionBar mActionBar;
    /**
     * Running sum of vertical scroll in pixels, paired with the last toolbar opacity ratio below;
     * both are static and reset in onCreate and onDestroy.
     */
    private static float scrollPosition = 0.0F;
    private static float currentRatio = 0.0F;
    /**
     * The toolbar's own background, kept so its alpha can be changed in place.
     */
    private static Drawable mActionBarBackgroundDrawable;
    private static Toolbar mToolbar;
    private static LinearLayoutManager layoutManager;

    private final static Handler mHandler  = new Handler();
    private static Runnable showSmallPlayer = new Runnable() {
        @Override
        public void run() {
            ActivityMain.showSmallPlayer();
        }
    };

    public static FragmentPlaylist newInstance(Playlist playlist) {
        FragmentPlaylist f = new FragmentPlaylist();
        Bundle b = new Bundle();
        b.putSerializable(ARGUMENTS_KEY, playlist);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(container == null){
            return null;
        } else {
            mPlaylist = (Playlist) getArguments().getSerializable(ARGUMENTS_KEY);
            mActivity = getActivity();
            return inflater.inflate(R.layout.fragment_playlist, container, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = Config.PLAYLIST;

        // Created here and shown at the start of each load; it is dismissed on success, on
        // failure, or when the view is destroyed.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (!mActionBar.isShowing())
            mActionBar.show();

        mToolbar = ((Toolbar) mActivity.findViewById(R.id.toolbar));

        mToolbar.setTitle(mPlaylist.getName());
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_left_white);

        mActionBarBackgroundDrawable = mToolbar.getBackground();

        mPlaylistDetail = (RecyclerView) mActivity.findViewById(R.id.rv_playlist_detail);

        layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mPlaylistDetail.setLayoutManager(layoutManager);
        mPlaylistDetail.setHasFixedSize(true);
        // A placeholder adapter from the no-argument constructor, used until
        // setPlaylistDetailAdapter swaps in one with songs.
        mPlaylistDetail.setAdapter(new AdapterPlaylistSong());

        getPlayListDetail();

        // Applies the saved ratio at once; after the reset in onCreate it is 0, which makes the
        // toolbar background fully transparent.
        updateActionBarTransparency(currentRatio);

        ActivityMain.hideSearchField();
    }

    public void getPlayListDetail() {
        mProgressDialog.show();

        // The key ends with the playlist id, so each playlist has its own stored copy; for
        // example, id 12 gives "/playlist-songs.json.12".
        final String url_cache = "/playlist-songs.json." + mPlaylist.getId();
        // The network is used when the stored string is empty or the expire flag is set; otherwise
        // the stored JSON is used and no request is made.
        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {
            RestAuthClient.getApiService().GetPlaylistDetail(mPlaylist.getId(), new Callback<DataSongs>() {
                @Override
                public void success(DataSongs data, Response response) {
                    // A reply for a screen already left (or an activity already gone) is dropped;
                    // a screen shown again loads again.
                    if (!isAdded()) return;
                    // The reply replaces the static list object rather than filling the old one.
                    mSongData = data.getResults();
                    setPlaylistDetailAdapter();
                    mProgressDialog.dismiss();

                    // The copy is serialized from the same list that was just shown.
                    String stringList = new Gson().toJson(mSongData);
                    Config.getPreference().putString(url_cache, stringList);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    mProgressDialog.dismiss();
                    Toast.makeText(mActivity, "Playlist: " + mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            String dataList = Config.getPreference().getString(url_cache);
            // A TypeToken supplies the full generic list type, which Gson cannot get from a plain
            // class because element types are erased at run time.
            Type type = new TypeToken<ArrayList<Song>>() {}.getType();
            mSongData = new Gson().fromJson(dataList, type);
            setPlaylistDetailAdapter();
            mProgressDialog.dismiss();
        }
    }

    public static void setPlaylistDetailAdapter() {
        // Posted to the UI thread so callers on any thread can use it; the header height is read
        // inside the Runnable.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Header height in pixels, truncated to an int.
                final int heightHeader = (int) mActivity.getResources().getDimension(R.dimen.background_list_image_size_1);
                mAdapter = new AdapterPlaylistSong(mActivity, mSongData, mPlaylist);

                mPlaylistDetail.setAdapter(mAdapter);
                mPlaylistDetail.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // The sum of every dy since the last reset tracks the list's offset from
                        // the top.
                        scrollPosition +=  dy;

                        // Distance over which the toolbar fades: header height minus the action
                        // bar height, read on every event.
                        int headerHeight = (heightHeader - mActionBar.getHeight());

                        currentRatio = 0.0f;
                        // For example, a 300 px header and a 100 px bar give 200; a scroll of 50
                        // gives 0.25, a scroll of 250 is capped at 200 for 1.0, and zero or
                        // negative values stay 0.
                        if (scrollPosition > 0 && headerHeight > 0)
                            currentRatio = (float) Math.min(Math.max(scrollPosition, 0), headerHeight) / headerHeight;
                        updateActionBarTransparency(currentRatio);
                        updateParallaxEffect(scrollPosition);

                        // Cancelling before each new post shows the small player 500 ms after the
                        // last scroll event.
                        if(Config.serviceIntent != null) {
                            ActivityMain.hideSmallPlayer();
                            mHandler.removeCallbacks(showSmallPlayer);
                            mHandler.postDelayed(showSmallPlayer, 500);
                        }
                    }
                });
            }
        });
    }

    private static void updateParallaxEffect(float scrollY) {
        // The adapter receives the raw scroll total in pixels, not the ratio.
        mAdapter.updateParallaxEffect(scrollY);
    }

    private static void updateActionBarTransparency(float scrollRatio) {
        // Ratio 0..1 maps to alpha 0..255; for example, 0.25 gives 63.75, which truncates to 63.
        int newAlpha = (int) (scrollRatio * 255);
        mActionBarBackgroundDrawable.setAlpha(newAlpha);
        // Set again so the action bar uses the changed drawable.
        mActionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static state outlives instances, so each new fragment starts with no songs and no
        // scroll.
        mSongData.clear();
        currentRatio = 0.0F;
        scrollPosition = 0.0F;
    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.gaSendView(mActivity, Config.PLAYLIST.toUpperCase());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The loading dialog goes with the screen; a reply that comes later is dropped.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Reset again here so the next instance starts with no songs and no scroll.
        mSongData.clear();
        currentRatio = 0.0F;
        scrollPosition = 0.0F;
        super.onDestroy();
    }

}
