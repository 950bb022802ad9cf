/*
 * Builds the home screen from three horizontal lists (recommended playlists, genres and artists)
 * and a vertical block of top songs. Each list lives in a static field that outlives the fragment
 * instance, so coming back to the screen reuses it instead of loading it again. An empty list is
 * loaded either from a JSON string kept in Config.getPreference() or from the REST service; the
 * service is used when that string is empty or Config.GetExpireList is set, and its reply is
 * written back as JSON. Every set...Adapter method posts its work to the UI thread through
 * mActivity, so network callbacks can call it directly. Scrolling hides and shows the action bar
 * and briefly hides the small player, and the scroll offset saved in onPause is handed back to the
 * scroll view on the next onActivityCreated.
 */
package com.zentabex.musicarelajante.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.adapters.AdapterArtistItem;
import com.zentabex.musicarelajante.adapters.AdapterCategoryItem;
import com.zentabex.musicarelajante.adapters.AdapterPlaylistItem;
import com.zentabex.musicarelajante.callbacks.ScrollViewListener;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.ObservableScrollView;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.Artist;
import com.zentabex.musicarelajante.pojo.DataArtists;
import com.zentabex.musicarelajante.pojo.DataGenres;
import com.zentabex.musicarelajante.pojo.DataPlaylist;
import com.zentabex.musicarelajante.pojo.DataSongs;
import com.zentabex.musicarelajante.pojo.Genre;
import com.zentabex.musicarelajante.pojo.Playlist;
import com.zentabex.musicarelajante.pojo.Song;
import com.zentabex.musicarelajante.rest.RestAuthClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentHome extends Fragment implements ScrollViewListener {

    // Atributos
    private static FragmentActivity mActivity;
    /**
     * Static lists shared by every instance; getHomeList and onActivityCreated test size() == 0 to
     * choose between loading and just rebinding.
     */
    private static ArrayList<Artist> mArtistData = new ArrayList<>();
    private static ArrayList<Genre> mGenreData = new ArrayList<>();
    private static ArrayList<Playlist> mPlaylistData = new ArrayList<>();
    private static ArrayList<Song> mSongData = new ArrayList<>();

    // Controles UI
    private static AdapterArtistItem mAdapterArtist;
    private static AdapterCategoryItem mAdapterGenre;
    private static AdapterPlaylistItem mAdapterPlaylist;

    /**
     * The static views are looked up again on each onActivityCreated, and the static set...Adapter
     * methods read them, so they always point at the latest layout.
     */
    private static ObservableScrollView mHomeScrollView;
    private static RecyclerView mArtistList;
    private static RecyclerView mGenreList;
    private static RecyclerView mPlaylistRecommendedList;
    private static LinearLayout mContePlaylist;
    private static TextView mTitlePlaylist;
    private ActionBar mActionBar;
    private float mActionBarHeight;
    private boolean mScrollUp = false;
    /**
     * Pair {x, y} given to the scroll view on creation. onPause stores the current scrollY with x
     * fixed at -1, and onDestroy resets it to the top.
     */
    private static int[] scrollPosition = new int[]{-1, 0};
    /**
     * Number of songs asked of DataSongs.getResults, on both the network path and the cache path.
     */
    private static int TOTAL_SONGS = 10;

    /**
     * Shared with showSmallPlayer so that onScrollChanged can cancel a pending show before it
     * posts a new one.
     */
    private static final Handler mHandler = new Handler();
    private static Runnable showSmallPlayer = new Runnable() {
        @Override
        public void run() {
            ActivityMain.showSmallPlayer();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has no view, and mActivity is left unchanged.
        if (container == null) {
            return null;
        } else {
            //Obtenemos el activity
            mActivity = getActivity();

            //Retornamos la vista
            return inflater.inflate(R.layout.fragment_home, container, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Seteo la variable global y controles
        Config.CURRENT_FRAGMENT = Config.HOME;
        Config.isMainLayout = true;

        Utils.SetActionBarWhiteStyleAndTitle(mActivity, R.string.explorer);
        Utils.getExpireList(mActivity);

        mHomeScrollView = (ObservableScrollView) mActivity.findViewById(R.id.homeScrollView);
        mHomeScrollView.setScrollViewListener(this);
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBarHeight = Utils.GetActionBarHeight(mActivity);
        if (scrollPosition != null) {
            // Restores the offset saved by onPause. After onDestroy this is {-1, 0}, the top of
            // the view.
            mHomeScrollView.onOverScrolled(scrollPosition[0], scrollPosition[1], true, true);
        }

        //Inicializo los controles
        mTitlePlaylist = (TextView) mActivity.findViewById(R.id.tv_home_title_1);

        mContePlaylist = (LinearLayout) mActivity.findViewById(R.id.ly_home_playlist);
        mPlaylistRecommendedList = (RecyclerView) mActivity.findViewById(R.id.rv_playlist_list);
        mPlaylistRecommendedList.setHasFixedSize(true);

        LinearLayoutManager mLayoutManagerPlaylist = new LinearLayoutManager(mActivity);
        mLayoutManagerPlaylist.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPlaylistRecommendedList.setLayoutManager(mLayoutManagerPlaylist);
        // Empty adapters are attached first so each RecyclerView has an adapter until its
        // set...Adapter method replaces it with one that holds data.
        mPlaylistRecommendedList.setAdapter(new AdapterPlaylistItem());

        mGenreList = (RecyclerView) mActivity.findViewById(R.id.rv_genre_list);
        mGenreList.setHasFixedSize(true);

        LinearLayoutManager mLayoutManagerGenre = new LinearLayoutManager(mActivity);
        mLayoutManagerGenre.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGenreList.setLayoutManager(mLayoutManagerGenre);
        mGenreList.setAdapter(new AdapterCategoryItem());

        mArtistList = (RecyclerView) mActivity.findViewById(R.id.rv_artist_list);
        mArtistList.setHasFixedSize(true);

        LinearLayoutManager mLayoutManagerArtist = new LinearLayoutManager(mActivity);
        mLayoutManagerArtist.setOrientation(LinearLayoutManager.HORIZONTAL);
        mArtistList.setLayoutManager(mLayoutManagerArtist);
        mArtistList.setAdapter(new AdapterArtistItem());


        // Loads or rebinds the playlist, genre and artist lists, each one decided on its own.
        getHomeList();

        // Songs are inflated rows rather than a RecyclerView, so even reused data must go through
        // setSongListAdapter to rebuild the rows in the new layout.
        if (mSongData.size() == 0) {
            getSongList();
        } else {
            setSongListAdapter();
        }

        TextView mMoreTopSongs = (TextView) mActivity.findViewById(R.id.tv_more_songs);
        // Opens the full top list in place of main_layout and adds it to the back stack, so Back
        // returns here.
        mMoreTopSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSongTopList fragmentTop = new FragmentSongTopList();

                FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_layout, fragmentTop);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        if (Config.Upgrade) {
            Utils.ShowUpgradeDialog(mActivity);
        }

    }

    /**
     * Fills mArtistData from cache or network. On a first launch "/artists.json" is empty, so
     * GetArtists runs and its success shows the list and saves it as JSON. A later visit with
     * GetExpireList false parses that JSON instead. A failure only shows a toast, which leaves the
     * list empty so the next visit tries again.
     */
    public void getArtistList() {

        if (Config.getPreference().getString("/artists.json").equals("") || Config.GetExpireList) {
            RestAuthClient.getApiService().GetArtists(new Callback<DataArtists>() {
                @Override
                public void success(DataArtists data, Response response) {
                    mArtistData = data.artists;
                    setArtistListAdapter();

                    String artistList = new Gson().toJson(mArtistData);
                    Config.getPreference().putString("/artists.json", artistList);
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(mActivity, "Artist: " + mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            String dataList = Config.getPreference().getString("/artists.json");
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Artist> at
            // runtime, so Gson builds Artist objects rather than plain maps.
            Type listType = new TypeToken<ArrayList<Artist>>() {
            }.getType();
            mArtistData = new Gson().fromJson(dataList, listType);
            setArtistListAdapter();
        }
    }

    /**
     * Creates a fresh adapter on every call, so the list always shows the current contents of
     * mArtistData.
     */
    public static void setArtistListAdapter() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapterArtist = new AdapterArtistItem(mActivity, mArtistData);
                mArtistList.setAdapter(mAdapterArtist);
            }
        });
    }

    /**
     * Same cache-or-network flow as getArtistList, for genres under "/genres.json".
     */
    public void getGenreList() {

        if (Config.getPreference().getString("/genres.json").equals("") || Config.GetExpireList) {
            RestAuthClient.getApiService().GetGenres(new Callback<DataGenres>() {
                @Override
                public void success(DataGenres dataGenres, Response response) {
                    mGenreData = dataGenres.genres;
                    setGenresListAdapter();

                    String genresList = new Gson().toJson(mGenreData);
                    Config.getPreference().putString("/genres.json", genresList);
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(mActivity, "Genre: " + mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            String dataList = Config.getPreference().getString("/genres.json");
            Type listType = new TypeToken<ArrayList<Genre>>() {
            }.getType();
            mGenreData = new Gson().fromJson(dataList, listType);
            setGenresListAdapter();
        }
    }

    /**
     * Builds the genre adapter with the custom_home_item row layout.
     */
    public static void setGenresListAdapter() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapterGenre = new AdapterCategoryItem(mActivity, mGenreData, R.layout.custom_home_item);
                mGenreList.setAdapter(mAdapterGenre);
            }
        });
    }

    /**
     * Same cache-or-network flow, for recommended playlists under "/playlist.json".
     */
    public void getPlaylistRecommendedHome() {

        if (Config.getPreference().getString("/playlist.json").equals("") || Config.GetExpireList) {
            RestAuthClient.getApiService().GetPlaylistRecommended(new Callback<DataPlaylist>() {
                @Override
                public void success(DataPlaylist data, Response response) {
                    mPlaylistData = data.getResults();
                    setPlaylistRecommendedAdapter();

                    String playlistList = new Gson().toJson(mPlaylistData);
                    Config.getPreference().putString("/playlist.json", playlistList);
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(mActivity, "Playlist: " + mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            String dataList = Config.getPreference().getString("/playlist.json");
            Type listType = new TypeToken<ArrayList<Playlist>>() {
            }.getType();
            mPlaylistData = new Gson().fromJson(dataList, listType);
            setPlaylistRecommendedAdapter();
        }
    }

    /**
     * Creates a new playlist adapter with custom_home_item rows on the UI thread.
     */
    public static void setPlaylistRecommendedAdapter() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapterPlaylist = new AdapterPlaylistItem(mActivity, mPlaylistData, R.layout.custom_home_item);
                mPlaylistRecommendedList.setAdapter(mAdapterPlaylist);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.gaSendView(mActivity, Config.HOME.toUpperCase());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Saves the vertical offset so it can be restored when the view is rebuilt, for example on
     * return from the top list.
     */
    @Override
    public void onPause() {
        Config.isMainLayout = false;
        scrollPosition = new int[]{-1, mHomeScrollView.getScrollY()};
        super.onPause();
    }

    /**
     * Drops the saved offset, so a newly created fragment opens at the top.
     */
    @Override
    public void onDestroy() {
        scrollPosition = new int[]{-1, 0};
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Config.isMainLayout = true;
        super.onResume();
    }

    /**
     * The offset is read from the view itself rather than from the y argument.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        float yy = mActivity.findViewById(R.id.homeScrollView).getScrollY();

        // mScrollUp still holds the direction of the previous event here. For example, with an
        // action bar height of 56, yy = 60 hides the bar unless the last move was upward, and the
        // bar comes back only once yy falls to 25 or less.
        if (yy >= mActionBarHeight && mActionBar.isShowing() && !mScrollUp) {
            mActionBar.hide();
        } else if (yy <= 25 && !mActionBar.isShowing()) {
            mActionBar.show();
        }
        // Reset before it is recomputed from oldy and y below, for the next event and for
        // onScrollFinish.
        mScrollUp = false;
        // While a service intent exists, each downward-offset scroll event hides the small player
        // and pushes its return to 500 ms after the latest event. removeCallbacks keeps the posted
        // shows from stacking up.
        if (Config.serviceIntent != null && x > -1 && y > 0) {
            ActivityMain.hideSmallPlayer();
            mHandler.removeCallbacks(showSmallPlayer);
            mHandler.postDelayed(showSmallPlayer, 500);
        }
        if (oldy > y) {
            mScrollUp = true;
        }
    }

    @Override
    public void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

    }

    @Override
    public void onScrollFinish(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // When the last move was upward, the bar is shown again once scrolling finishes, even when
        // the offset is still above 25.
        if (mScrollUp && !mActionBar.isShowing()) {
            mActionBar.show();
        }
    }

    /**
     * Unlike the other lists, the whole DataSongs reply is cached rather than the trimmed list, so
     * getResults(TOTAL_SONGS, false) is applied again on the cache path.
     */
    public void getSongList() {

        if (Config.getPreference().getString("/top.json").equals("") || Config.GetExpireList) {
            RestAuthClient.getApiService().GetTopSongs(new Callback<DataSongs>() {
                @Override
                public void success(DataSongs data, Response response) {
                    // A reply for a screen already left is dropped, and so is a second reply once
                    // the rows are drawn (a request sent again on return before the first came).
                    if (!isAdded() || mSongData.size() > 0) return;
                    mSongData = data.getResults(TOTAL_SONGS, false);
                    setSongListAdapter();

                    String songsList = new Gson().toJson(data);
                    Config.getPreference().putString("/top.json", songsList);
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(mActivity, "Top Song: " + mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            String dataList = Config.getPreference().getString("/top.json");
            Type listType = new TypeToken<DataSongs>() {
            }.getType();

            DataSongs mResponse = new Gson().fromJson(dataList, listType);
            mSongData = mResponse.getResults(TOTAL_SONGS, false);
            setSongListAdapter();
        }
    }

    /**
     * Inflates one row per song into ly_song_list, with title and artist in upper case, the image
     * loaded by Picasso and a menu button. Any exception while building the rows is printed, and
     * the rows after it are skipped.
     */
    public static void setSongListAdapter() {

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    LinearLayout mSongList = (LinearLayout) mActivity.findViewById(R.id.ly_song_list);

                    for (int i = 0; i < mSongData.size(); i++) {

                        final Song song = mSongData.get(i);

                        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View customView = inflater.inflate(R.layout.custom_home_song_item, null);

                        TextView songTitle = (TextView) customView.findViewById(R.id.tv_top_title);
                        songTitle.setText(song.getSong().toUpperCase());

                        TextView songSubTitle = (TextView) customView.findViewById(R.id.tv_top_subtitle);
                        songSubTitle.setText(song.getArtist().toUpperCase());

                        ImageView artistImage = (ImageView) customView.findViewById(R.id.iv_top_image);
                        Picasso.with(mActivity).load(song.getImage()).into(artistImage);

                        ImageView menuSong = (ImageView) customView.findViewById(R.id.iv_home_menu_song);
                        menuSong.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.showMenuOptionsSong(mActivity, v, song);
                            }
                        });

                        // Inserting at index i keeps the rows at the top of the layout in
                        // mSongData order.
                        mSongList.addView(customView, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        // A final copy of i so that each click listener keeps its own row index.
                        final int position = i;

                        customView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Config.mCurrentTitle = mActivity.getResources().getString(R.string.home_title_4);
                                // Hands the player the whole top list plus the tapped index, so it
                                // knows both the song and its neighbours.
                                ActivityMain.setSmallPlayer(mSongData, position);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Loads each list only when its static data is empty. Otherwise it only rebinds that data to
     * the newly found views.
     */
    private void getHomeList() {

        if (mPlaylistData.size() == 0) {
            getPlaylistRecommendedHome();
        } else {
            setPlaylistRecommendedAdapter();
        }

        if (mGenreData.size() == 0) {
            getGenreList();
        } else {
            setGenresListAdapter();
        }

        if (mArtistData.size() == 0) {
            getArtistList();
        } else {
            setArtistListAdapter();
        }
    }
}
