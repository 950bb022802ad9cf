/*
 * Shows one genre's artists and songs in a grid whose full-width header row fades the toolbar
 * background in and drives a parallax effect as the list scrolls. newInstance puts the Genre in
 * the arguments, onCreateView reads it and captures the activity, and onActivityCreated then
 * builds the toolbar and grid. That setup either reuses the static lists, when the same genre is
 * shown again and data is still held, or calls getGenreDetail, which fills them from the
 * preference cache or the REST service. setGenreDetailAdapter then builds the real adapter and the
 * scroll listener. The static currentId, scrollPosition and currentRatio outlive a destroyed view,
 * so returning to the same genre keeps its data and toolbar alpha.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.adapters.AdapterGenreSong;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.Artist;
import com.zentabex.musicarelajante.pojo.DataArtistsSongs;
import com.zentabex.musicarelajante.pojo.Genre;
import com.zentabex.musicarelajante.pojo.Song;
import com.zentabex.musicarelajante.rest.RestAuthClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows one genre's artists and songs in a three-column grid. All state is held in static fields,
 * so it is shared by every instance: onDestroyView lets go of the activity and views, onDestroy
 * resets the lists.
 */
public class FragmentGenre extends Fragment {

    /**
     * Key under which newInstance stores the Genre and onCreateView reads it back, so the genre
     * survives fragment recreation through the arguments Bundle.
     */
    private static final String ARGUMENTS_KEY = "genre_key";

    private static FragmentActivity mActivity;
    private static AdapterGenreSong mAdapter;
    private static Genre mGenre;
    private static android.support.v7.app.ActionBar mActionBar;
    private static Toolbar mToolbar;
    private static ArrayList<HashMap<String, Artist>> mArtistData = new ArrayList<>();
    private static ArrayList<Song> mSongsData = new ArrayList<>();
    private static ProgressDialog mProgressDialog;
    private static RecyclerView mGenreDetail;
    /**
     * Running sum of vertical scroll deltas in pixels; only onDestroy resets it, so it is kept
     * when just the view is rebuilt.
     */
    private static float scrollPosition = 0;
    /**
     * Fraction from 0 to 1 of the header scrolled past; onActivityCreated applies it again to
     * restore the toolbar alpha.
     */
    private static float currentRatio = 0;
    /**
     * Id of the genre shown last, written at the end of onActivityCreated and compared there
     * before it is overwritten.
     */
    public static String currentId = "";
    /**
     * The no-argument Handler binds to the looper of the thread that first initializes this class.
     */
    private static final Handler mHandler = new Handler();
    private static Drawable mActionBarBackgroundDrawable;

    /**
     * Posted 500 ms after each scroll event and removed before each new post, so the small player
     * comes back only once scrolling has paused for 500 ms.
     */
    private static Runnable showSmallPlayer = new Runnable() {
        @Override
        public void run() {
            ActivityMain.showSmallPlayer();
        }
    };


    /**
     * The Genre goes through putSerializable, so it must be Serializable; the Bundle lets the
     * framework hand it back after recreation.
     */
    public static FragmentGenre newInstance(Genre genre) {
        FragmentGenre fragment = new FragmentGenre();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENTS_KEY, genre);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is made, and mGenre and mActivity are not set by this call.
        if (container == null) {
            return null;
        }
        mGenre = (Genre) getArguments().getSerializable(ARGUMENTS_KEY);
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_genre, container, false);
    }

    /**
     * Needs mActivity and mGenre from onCreateView, a host that is an AppCompatActivity with a
     * support action bar, and the views R.id.toolbar and R.id.rv_genre_detail in the activity
     * layout.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = Config.GENRE;
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (!mActionBar.isShowing()) {
            mActionBar.show();
        }
        mToolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        mToolbar.setTitle(mGenre.getGenre());
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_left_white);

        // The toolbar's own background is kept so updateActionBarTransparency can change its alpha
        // and set it on the action bar.
        mActionBarBackgroundDrawable = mToolbar.getBackground();

        mGenreDetail = (RecyclerView) mActivity.findViewById(R.id.rv_genre_detail);
        mGenreDetail.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 3);

        // The header row spans the full width, the other items take one column each
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 3 columns, position 0 takes all 3 spans and every later position takes 1,
                // so items 1, 2 and 3 share the first row under the header.
                return (position == 0) ? 3 : 1;
            }
        });
        mGenreDetail.setLayoutManager(gridLayoutManager);
        // An empty adapter is attached at once so the list has one before data arrives;
        // setGenreDetailAdapter replaces it.
        mGenreDetail.setAdapter(new AdapterGenreSong());

        // Data is reused only for the same genre with artists still held; onDestroy clears the
        // lists, so a fully destroyed fragment always loads again.
        if (currentId.equals(mGenre.getId()) && mArtistData.size() > 0) {
            setGenreDetailAdapter();
        } else {
            getGenreDetail();
        }

        // After an onDestroy reset the ratio is 0, so the toolbar background starts fully
        // transparent.
        updateActionBarTransparency(currentRatio);

        currentId = mGenre.getId();
    }


    /**
     * The cached JSON is used unless it is empty or Config.GetExpireList is set; otherwise the
     * REST call fills the lists and writes the cache.
     */
    public void getGenreDetail() {
        mProgressDialog.show();
        // Each genre has its own cache key, e.g. id "7" gives "/genre-artists-songs.json.7".
        final String url_cache = "/genre-artists-songs.json." + mGenre.getId();
        String dataList = Config.getPreference().getString(url_cache);

        if (!dataList.equals("") && !Config.GetExpireList) {
            Type type = new TypeToken<DataArtistsSongs>() {
            }.getType();
            // The string parsed here was written by toJson of the same DataArtistsSongs type in
            // success below.
            DataArtistsSongs data = new Gson().fromJson(dataList, type);
            mArtistData = data.getDataArtists();
            mSongsData = data.getResultsSongs();
            setGenreDetailAdapter();
            mProgressDialog.dismiss();
        } else {
            RestAuthClient.getApiService().GetGenreDetailArtist(mGenre.getId(), new Callback<DataArtistsSongs>() {
                @Override
                public void success(DataArtistsSongs data, Response response) {
                    // A reply for a screen already left is dropped, so it cannot fill the lists
                    // of the genre shown now; a screen shown again loads again.
                    if (!isAdded()) return;
                    mArtistData = data.getDataArtists();
                    mSongsData = data.getResultsSongs();
                    setGenreDetailAdapter();
                    mProgressDialog.dismiss();
                    // The whole reply is stored under the same key, so the next visit reads it
                    // from the cache while GetExpireList stays false.
                    String stringList = new Gson().toJson(data);
                    Config.getPreference().putString(url_cache, stringList);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    mProgressDialog.dismiss();
                    Toast.makeText(mActivity, "Genre: " + mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Static and run through runOnUiThread, so it can be called from any thread, but mActivity,
     * mGenreDetail and mGenre must be set at that moment; each call replaces the adapter and the
     * scroll listener.
     */
    public static void setGenreDetailAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Header height in pixels; the fade runs over this height less the action bar
                // height.
                final int heightHeader = (int) mActivity.getResources().getDimension(R.dimen.background_list_image_size_1);
                mAdapter = new AdapterGenreSong(mActivity, mArtistData, mSongsData, mGenre.getImage(), mGenre.getGenre());
                mGenreDetail.setAdapter(mAdapter);
                mGenreDetail.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        scrollPosition += dy;

                        // Example: header 600 and action bar 150 give a difference of 450;
                        // scrollPosition 225 yields ratio 0.5, and 900 is clamped to 450, giving
                        // 1. When the scroll or the difference is not positive, the ratio stays 0.
                        final int headerHeightDiff = heightHeader - mActionBar.getHeight();
                        currentRatio = 0;
                        if (scrollPosition > 0 && headerHeightDiff > 0) {
                            currentRatio = (float) Math.min(Math.max(scrollPosition, 0), headerHeightDiff) / headerHeightDiff;
                        }
                        updateActionBarTransparency(currentRatio);
                        updateParallaxEffect(scrollPosition);
                        // While Config.serviceIntent is set, the small player is hidden on every
                        // scroll event and its pending show is pushed back.
                        if (Config.serviceIntent != null) {
                            ActivityMain.hideSmallPlayer();
                            mHandler.removeCallbacks(showSmallPlayer);
                            mHandler.postDelayed(showSmallPlayer, 500);
                        }
                    }
                });
            }
        });
    }

    /**
     * The adapter receives the raw accumulated offset, not the ratio.
     */
    private static void updateParallaxEffect(float scrollY) {
        mAdapter.updateParallaxEffect(scrollY);
    }


    private static void updateActionBarTransparency(float scrollRatio) {
        // Ratio 0 to 1 maps to alpha 0 to 255; the cast truncates, so 0.5 gives 127.
        int newAlpha = (int) (scrollRatio * 255);
        mActionBarBackgroundDrawable.setAlpha(newAlpha);
        mActionBar.setBackgroundDrawable(mActionBarBackgroundDrawable); // Again set new `Drawable` to `ActionBar`
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view named by the upper-cased GENRE constant each time the fragment
        // starts.
        Utils.gaSendView(mActivity, Config.GENRE.toUpperCase());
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
        // The loading dialog goes with the screen, and the activity, its views and the dialog are
        // let go until the next view sets them again.
        mProgressDialog.dismiss();
        mActivity = null;
        mAdapter = null;
        mActionBar = null;
        mToolbar = null;
        mProgressDialog = null;
        mGenreDetail = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Emptying the lists forces the next onActivityCreated to load again; currentId is kept,
        // but the size check alone sends it to getGenreDetail.
        mArtistData.clear();
        mSongsData.clear();
        currentRatio = 0;
        scrollPosition = 0;
        super.onDestroy();
    }
}
