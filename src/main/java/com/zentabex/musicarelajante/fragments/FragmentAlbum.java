/*
 * Shows one album's songs under a toolbar whose background fades in as the list scrolls, while the
 * adapter gets a running scroll offset for a parallax effect. onCreateView reads the album and an
 * optional song id from the arguments and resets the scroll state, then onActivityCreated sets up
 * the toolbar, a spinner dialog and the list. getSongList fills mSongData from a JSON string
 * cached in preferences or from the REST service, and setSongListAdapter then installs the real
 * adapter on the UI thread. If a song id was given, findPositionView finds its index so the list
 * can scroll there and click that row. All view and data fields are static, so they hold whatever
 * the most recently set-up instance stored.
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
import com.zentabex.musicarelajante.adapters.AdapterAlbumSongItem;
import com.zentabex.musicarelajante.adapters.AdapterEmpty;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.Album;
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

public class FragmentAlbum extends Fragment {

    /**
     * Bundle keys shared by both newInstance overloads and onCreateView; the song key holds a
     * String id, and an empty one means no song is preselected.
     */
    private static final String ARGUMENTS_KEY_ALBUM = "arguments_key_album";
    private static final String ARGUMENTS_KEY_SONG = "arguments_key_song";

    /**
     * Kept static so the static helpers and the network callbacks can reach the activity without
     * an instance; set in onCreateView.
     */
    private static FragmentActivity mActivity;

    private static Toolbar mToolbar;
    private static ActionBar mActionBar;

    /**
     * The toolbar's own background, whose alpha updateActionBarTransparency changes before handing
     * it to the action bar.
     */
    private static Drawable mActionBarBackgroundDrawable;

    private static RecyclerView mSongList;
    private static AdapterAlbumSongItem mAdapter;
    public static ProgressDialog mProgressDialog;

    private static Album mAlbum;
    private static String mCurrentSongId = "";
    /**
     * Replaced wholesale by the cached or downloaded list rather than filled in place; onDestroy
     * empties it.
     */
    private static ArrayList<Song> mSongData = new ArrayList<>();

    /**
     * Sum of vertical scroll deltas, counted only after available has latched; passed to the
     * adapter for the parallax offset.
     */
    private static float scrollPosition = 0;
    /**
     * Only ever set to 0 here, so the call at the end of onActivityCreated starts the toolbar
     * fully transparent.
     */
    private static float currentRatio = 0;

    /**
     * -1 means no preselected song was found. It is reset in onCreateView so a match from a
     * previous album does not carry over (as are available and scrollPosition, so each new view
     * measures its parallax from its own top).
     */
    private static int startAtPosition = -1;
    /**
     * Latches to true the first time a scroll sees the list exactly at its top (ratio 0); before
     * that, scroll deltas are not added to scrollPosition.
     */
    private static boolean available = false;

    private static final Handler mHandler = new Handler();
    /**
     * Posted by scrolled with a 500 ms delay, so the small player comes back half a second after
     * the last scroll event.
     */
    private static Runnable showSmallPlayer = new Runnable() {
        @Override
        public void run() {
            ActivityMain.showSmallPlayer();
        }
    };

    public FragmentAlbum() {}

    /**
     * Stores an empty song id, which findPositionView treats as no song to jump to.
     */
    public static FragmentAlbum newInstance(Album album) {
        FragmentAlbum fragment = new FragmentAlbum();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENTS_KEY_ALBUM, album);
        args.putSerializable(ARGUMENTS_KEY_SONG, "");
        fragment.setArguments(args);
        return fragment;
    }

    public static FragmentAlbum newInstance(Album album, String id_song) {
        FragmentAlbum fragment = new FragmentAlbum();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENTS_KEY_ALBUM, album);
        args.putSerializable(ARGUMENTS_KEY_SONG, id_song);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // With no parent container nothing is inflated and the arguments are not read.
        if (container == null) {
            return null;
        }

        Bundle bundle = this.getArguments();
        mAlbum = (Album) bundle.getSerializable(ARGUMENTS_KEY_ALBUM);
        mCurrentSongId = bundle.getString(ARGUMENTS_KEY_SONG);
        startAtPosition = -1;
        available = false;
        scrollPosition = 0;

        // Captured here because the static helpers and the callbacks use mActivity rather than
        // getActivity().
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_album, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records in shared config which screen is current.
        Config.CURRENT_FRAGMENT = Config.ALBUM;

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if( !mActionBar.isShowing() ) { mActionBar.show(); }

        mToolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        mToolbar.setTitle(mAlbum.getAlbum());
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_left_white);

        // The same drawable instance is reused for every alpha change, so the toolbar and the
        // action bar share one background.
        mActionBarBackgroundDrawable = mToolbar.getBackground();

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        mSongList = (RecyclerView) mActivity.findViewById(R.id.rv_album_detail);
        mSongList.setHasFixedSize(true);
        mSongList.setLayoutManager(new LinearLayoutManager(mActivity));
        // An empty adapter stands in until the songs arrive, so the list has an adapter from the
        // start.
        mSongList.setAdapter(new AdapterEmpty());

        // On the cache path the adapter is posted before the transparency call below runs.
        getSongList();
        updateActionBarTransparency(currentRatio);
    }

    public void getSongList() {
        mProgressDialog.show();

        // One cache entry per album, e.g. album id 12 gives the key "/album-songs.json.12".
        final String url_cache = "/album-songs.json." + mAlbum.getId();

        //Cache
        if(!Config.getPreference().getString(url_cache).equals("") && !Config.GetExpireList) {
            String dataList = Config.getPreference().getString(url_cache);
            // A TypeToken keeps the generic element type, so Gson builds Song objects rather than
            // maps.
            Type listType = new TypeToken<ArrayList<Song>>() {}.getType();
            mSongData = new Gson().fromJson(dataList, listType);

            setSongListAdapter();
            // The dialog shown above is dismissed at once on this path, since no request is made.
            mProgressDialog.dismiss();
        }
        else{
            RestAuthClient.getApiService().GetAlbumDetailSongs(mAlbum.getId(), new Callback<DataSongs>() {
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
                    Config.getPreference().putString(url_cache, stringList);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    mProgressDialog.dismiss();
                    Toast.makeText(mActivity, "Album Song: "+mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private static void updateParallaxEffect(float scrollPosition) {
        // Needs mAdapter, so it only works after setSongListAdapter has run.
        mAdapter.updateParallaxEffect(scrollPosition);
    }

    private static void updateActionBarTransparency(float scrollRatio) {
        // Maps a ratio of 0..1 to an alpha of 0..255; e.g. 0.5 gives 127 because the cast drops
        // the fraction of 127.5.
        int newAlpha = (int)(scrollRatio * 255);
        mActionBarBackgroundDrawable.setAlpha(newAlpha);
        // The drawable is set again on the action bar after its alpha changes.
        mActionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);
    }

    public static void setSongListAdapter() {
        // Wrapped in runOnUiThread so both the cache path and the network callback can call it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs before the adapter is built so startAtPosition is known when deciding
                // whether to jump.
                findPositionView();
                mAdapter = new AdapterAlbumSongItem(mActivity, mSongData, mAlbum);
                mSongList.setAdapter(mAdapter);
                // setOnScrollListener replaces any earlier listener, so each new adapter has just
                // one scroll hook.
                mSongList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        scrolled(dy);
                    }
                });

                if( startAtPosition > -1 ) {
                    // The list position is one past the song's index, e.g. the song at index 3 is
                    // scrolled to row 4.
                    final int position = startAtPosition+1;
                    mSongList.scrollToPosition(position);

                    Handler mHandler = new Handler();
                    // After 250 ms the rows for the new scroll are laid out; the child index is
                    // the list position minus the first visible one, e.g. row 4 with row 2 first
                    // visible gives child 2, which is clicked. A missing child or other exception
                    // is caught and printed.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LinearLayoutManager layoutManager = (LinearLayoutManager)mSongList.getLayoutManager();
                                int first = layoutManager.findFirstVisibleItemPosition();
                                int current = position-first;

                                mSongList.getChildAt(current).performClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 250);
                }
            }
        });
    }

    private static void scrolled(int dy){
        // Header height in pixels, the scroll distance over which the toolbar goes from clear to
        // opaque.
        int heightHeader = (int)(mActivity.getResources().getDimension(R.dimen.background_list_image_size_2));
        LinearLayoutManager layoutManager = (LinearLayoutManager)mSongList.getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();

        float ratio;
        // Once the first row is off screen the toolbar is fully opaque.
        if( first > 0 ) {
            ratio = 1;
        }
        else {
            int c = mSongList.getChildAt(0).getTop();
            c = Math.abs(c);
            // Otherwise the ratio is how far the first row has moved up, e.g. a top of -150 px
            // with a 300 px header gives 0.5.
            ratio = ((float)c)/heightHeader;
        }
        if(ratio > 1) { ratio = 1; }
        if(!available){ available = ratio == 0; }

        scrollPosition += (available)? dy : 0;
        updateActionBarTransparency(ratio);

        // A zero offset is not sent to the adapter.
        if(scrollPosition != 0) { updateParallaxEffect(scrollPosition); }

        // When Config.serviceIntent is set, the small player is hidden while scrolling; removing
        // the pending runnable before reposting keeps just one show scheduled.
        if(Config.serviceIntent != null) {
            ActivityMain.hideSmallPlayer();
            mHandler.removeCallbacks(showSmallPlayer);
            mHandler.postDelayed(showSmallPlayer, 500);
        }
    }

    /**
     * Linear search for the first song whose id equals mCurrentSongId; with no match
     * startAtPosition keeps -1 and no jump happens.
     */
    private static void findPositionView() {
        if( mCurrentSongId == null || mCurrentSongId.equals("")) { return; }

        for(int k=0; k < mSongData.size(); ++k)
        {
            Song node = mSongData.get(k);
            if(mCurrentSongId.equals(node.id))
            {
                startAtPosition = k;
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the screen name, upper-cased, through Utils.gaSendView each time the fragment
        // starts.
        Utils.gaSendView(mActivity, Config.ALBUM.toUpperCase());
    }

    @Override
    public void onDestroyView() {
        // The loading dialog goes with the screen; a reply that comes later is dropped.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Empties the shared song list and zeroes the scroll state when the fragment is destroyed.
        mSongData.clear();
        scrollPosition = 0;
        currentRatio = 0;

        super.onDestroy();
    }

}
