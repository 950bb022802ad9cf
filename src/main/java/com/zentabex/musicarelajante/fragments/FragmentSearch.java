/*
 * Runs a full search for the query this screen was created with and lays out songs, artists and
 * albums as rows inside a scroll view. newInstance stores the query in the arguments, and
 * onActivityCreated wires the views and the see-more links. It then calls getMusicSearch, which
 * either requests the search or redraws results kept in static lists. Each draw method inflates
 * rows on the UI thread, showing at most ten songs and five artists, and a tapped row opens an
 * album, artist or song-list screen. The static lists are cleared in onCreate and onDestroy, and
 * scrolling hides the small player for a moment.
 */
package com.zentabex.musicarelajante.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.callbacks.ScrollViewListener;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.CropCircleTransformation;
import com.zentabex.musicarelajante.extras.ObservableScrollView;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.Album;
import com.zentabex.musicarelajante.pojo.Artist;
import com.zentabex.musicarelajante.pojo.DataAlbums;
import com.zentabex.musicarelajante.pojo.DataSearch;
import com.zentabex.musicarelajante.pojo.Song;
import com.zentabex.musicarelajante.rest.RestAuthClient;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentSearch extends Fragment implements ScrollViewListener{

    /**
     * Key under which newInstance stores the query and onCreateView reads it back from the
     * arguments.
     */
    private static final String ARGUMENTS_KEY_QUERY = "arguments_key_1";

    private static TextView mSongNoResult, mArtistNoResult, mAlbumNoResult;
    private static ObservableScrollView mSearchScrollView;
    private static FragmentActivity mActivity;
    private ProgressDialog mProgressDialog;
    private TextView mSearchResult;
    private static TextView mSeeMoreArtist, mSeeMoreSongs;
    private String mQuery;
    /**
     * Static, so results survive the view being destroyed while the fragment sits on the back
     * stack; on return the lists are redrawn without a new request.
     */
    private static ArrayList<Artist> mArtistData = new ArrayList<>();
    private static ArrayList<Song> mSongData = new ArrayList<>();
    private static ArrayList<Album> mAlbumData = new ArrayList<>();

    public FragmentSearch() {
        // Required empty public constructor
    }

    /**
     * Creates a FragmentSearch with the search query as parameter.
     * @param query String
     */
    public static FragmentSearch newInstance(String query) {
        FragmentSearch fragment = new FragmentSearch();
        // send parameter
        Bundle b = new Bundle();
        b.putString(ARGUMENTS_KEY_QUERY, query);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        if (container == null)
            return null;
        else {
            // Kept in a static field because the static draw methods and every click handler reach
            // the activity through it.
            mActivity = getActivity();
            // Read from the arguments, so the fragment must be made through newInstance; with no
            // arguments set, this call fails.
            mQuery = getArguments().getString(ARGUMENTS_KEY_QUERY);
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = Config.SEARCH;
        Config.isMainLayout = true;

        Utils.SetActionBarWhiteStyleAndTitle(mActivity, R.string.search);

        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        mSearchScrollView = (ObservableScrollView)mActivity.findViewById(R.id.searchScrollView);
        mSearchScrollView.setScrollViewListener(this);

        mSearchResult = (TextView)mActivity.findViewById(R.id.tv_search_result);
        mSeeMoreArtist = (TextView)mActivity.findViewById(R.id.tv_see_more_artist);
        mSeeMoreSongs = (TextView)mActivity.findViewById(R.id.tv_see_more_songs);

        mSongNoResult = (TextView)mActivity.findViewById(R.id.tv_song_no_result);
        mArtistNoResult = (TextView)mActivity.findViewById(R.id.tv_artist_no_result);
        mAlbumNoResult = (TextView)mActivity.findViewById(R.id.tv_album_no_result);

        mSeeMoreSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen gets the whole song list, not only the ten rows shown here.
                FragmentSearchDetail fragmentSearchDetail = FragmentSearchDetail.newInstance(mSongData);

                // The detail screen takes the place of these results in main_layout.
                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, fragmentSearchDetail);
                // The back stack entry lets back navigation return to these results.
                transaction.addToBackStack("FragmentSearch");
                transaction.commit();
            }
        });

        mSeeMoreArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gets every artist that was found, not only the five rows shown here.
                FragmentSearchDetail fragmentSearchDetail = FragmentSearchDetail.newInstance("1", mArtistData);

                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, fragmentSearchDetail);
                transaction.addToBackStack("FragmentSearch");
                transaction.commit();
            }
        });

        // Search go!
        LinearLayout searchConte = (LinearLayout)mActivity.findViewById(R.id.ly_search_conte);

        // A non-empty query is searched with its spaces turned into plus signs, so "calm piano"
        // becomes "calm+piano". An empty query opens the search field and hides the results area
        // instead.
        if(!mQuery.equals("")) {
            getMusicSearch(mQuery.replace(" ", "+")); // replace space
            searchConte.setVisibility(View.VISIBLE);
            // The label shows the query as typed, before the spaces were replaced.
            mSearchResult.setText(mActivity.getResources().getString(R.string.search_result)+": "+mQuery);
        }else{
            ActivityMain.showSearchField();
            searchConte.setVisibility(View.GONE);
        }
    }

    public void getMusicSearch(String query) {
        mProgressDialog.show();
        // The song list decides whether data is fresh. Empty means a new search, since onCreate
        // cleared it; non-empty means this fragment's earlier results, which are redrawn. A search
        // that found no songs is therefore requested again whenever the view is rebuilt.
        if(mSongData.size() == 0) {
            RestAuthClient.getApiService().GetFullSearch(query, new Callback<DataSearch>() {
                @Override
                public void success(DataSearch data, Response response) {
                    // A reply for a screen already left (or an activity already gone) is dropped;
                    // a screen shown again loads again.
                    if (!isAdded()) return;
                    // Each list is stored before its draw method runs, because those methods read
                    // the static fields, not the reply.
                    mSongData = data.getSongsResults();
                    setSongListAdapter();
                    mArtistData = data.getArtistResults();
                    setArtistListAdapter();
                    mAlbumData = data.getAlbumsResults();
                    setAlbumListAdapter();

                    // Dismissed after all three draw methods have been called.
                    mProgressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    // On failure no list is drawn, so none of the no-result labels is made
                    // visible.
                    Toast.makeText(mActivity, "Search: " + mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                }
            });
        }else{
            setSongListAdapter();
            setArtistListAdapter();
            setAlbumListAdapter();
            mProgressDialog.dismiss();
        }
    }

    public static void setAlbumListAdapter(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every album found is shown: albums have no cap and no see-more link.
                if(mAlbumData.size() > 0) {
                    LinearLayout mAlbumList = (LinearLayout) mActivity.findViewById(R.id.ly_search_album_list);

                    for (int i = 0; i < mAlbumData.size(); i++) {
                        // Final so that the click listener below opens the album of this row.
                        final Album album = mAlbumData.get(i);

                        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View customView = inflater.inflate(R.layout.custom_album_row, null);

                        TextView albumName = (TextView) customView.findViewById(R.id.tv_album_name);
                        albumName.setText(album.getAlbum());

                        TextView artistName = (TextView) customView.findViewById(R.id.tv_total_songs);
                        artistName.setText(album.getArtist());

                        ImageView albumImage = (ImageView) customView.findViewById(R.id.iv_album_image);
                        ImageView albumMenu = (ImageView) customView.findViewById(R.id.iv_menu_options);

                        // hide menu
                        albumMenu.setVisibility(View.GONE);

                        // load image
                        Picasso.with(mActivity).load(album.getImage()).placeholder(R.drawable.ic_default_img).into(albumImage);
                        // add item
                        mAlbumList.addView(customView, -i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // action
                        customView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A tapped album row opens its album screen, and back returns to
                                // these results.
                                FragmentAlbum fragmentAlbum = FragmentAlbum.newInstance(album);

                                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.main_layout, fragmentAlbum);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        });
                    }
                }else{
                    mAlbumNoResult.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static void setArtistListAdapter(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mArtistData.size() > 0) {
                    // At most five artists are shown. With 8 results the loop runs to 5 and the
                    // see-more link appears below; with 3 results it runs to 3 and the link stays
                    // hidden.
                    final int totalShowArtist = 5;
                    LinearLayout mArtistList = (LinearLayout) mActivity.findViewById(R.id.ly_search_artist_list);
                    int totalArtist = 0;

                    // total show
                    if (mArtistData.size() > totalShowArtist)
                        totalArtist = totalShowArtist; // 5
                    else
                        totalArtist = mArtistData.size();

                    for (int i = 0; i < totalArtist; i++) {
                        final Artist artist = mArtistData.get(i);

                        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View customView = inflater.inflate(R.layout.custom_search_artist_item, null);

                        TextView artistName = (TextView) customView.findViewById(R.id.tv_artist_name);
                        artistName.setText(artist.getArtist());

                        ImageView artistImage = (ImageView) customView.findViewById(R.id.iv_artist_image);
                        Picasso.with(mActivity).load(artist.getImage()).transform(new CropCircleTransformation()).placeholder(R.drawable.ic_default_img).into(artistImage);

                        mArtistList.addView(customView, -i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        customView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A tapped artist row opens that artist's screen.
                                FragmentArtist fragmentArtist = FragmentArtist.newInstance(artist);

                                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.main_layout, fragmentArtist);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        });
                    }

                    // The see-more link appears only when some artists were left out of the rows.
                    if(mArtistData.size() > totalShowArtist)
                        mSeeMoreArtist.setVisibility(View.VISIBLE);

                }else{
                    mArtistNoResult.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static void setSongListAdapter(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception while building rows is printed and ends the loop, and rows already
                // added stay in place.
                try {
                    if (mSongData.size() > 0) {
                        // At most ten songs are shown: 12 results give 10 rows plus the see-more
                        // link, while 7 results give 7 rows.
                        final int totalShowSongs = 10;
                        LinearLayout mSongList = (LinearLayout) mActivity.findViewById(R.id.ly_search_song_list);
                        int totalSongs = 0;

                        // total show
                        if (mSongData.size() > totalShowSongs)
                            totalSongs = totalShowSongs; // 10
                        else
                            totalSongs = mSongData.size();

                        for (int i = 0; i < totalSongs; i++) {
                            final Song song = mSongData.get(i);

                            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View customView = inflater.inflate(R.layout.custom_song_item, null);

                            TextView songTitle = (TextView) customView.findViewById(R.id.tv_song_name);
                            songTitle.setText(song.getSong());

                            TextView songSubTitle = (TextView) customView.findViewById(R.id.tv_artist_name);
                            songSubTitle.setText(song.getArtist().toUpperCase());

                            ImageView artistImage = (ImageView) customView.findViewById(R.id.iv_song_image);
                            Picasso.with(mActivity).load(song.getImage()).placeholder(R.drawable.ic_default_img).into(artistImage);

                            ImageView menuSong = (ImageView) customView.findViewById(R.id.iv_menu_options);
                            menuSong.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The menu icon of a row opens the options for that row's
                                    // song, apart from the row click itself.
                                    Utils.showMenuOptionsSong(mActivity, v, song);
                                }
                            });

                            mSongList.addView(customView, -i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            customView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A song with a non-empty album slug goes through
                                    // createAlbumSongList, to open inside its album; any other
                                    // song opens in the artist's song list.
                                    if (song.album != null && !song.getAlbum().equals("") && !song.getAlbum().equals(null)) // search album artist!
                                        createAlbumSongList(song);
                                    else // search basic!
                                        createSongList(song);
                                }
                            });
                        }

                        if (mSongData.size() > totalShowSongs)
                            mSeeMoreSongs.setVisibility(View.VISIBLE);

                    } else {
                        mSongNoResult.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private static void createAlbumSongList(final Song song){
        // Fetches all albums of the song's artist so that the one whose slug equals the song's
        // album can be found.
        RestAuthClient.getApiService().GetArtistDetailAlbums(song.artistId, new Callback<DataAlbums>() {
            @Override
            public void success(DataAlbums data, Response response) {
                final ArrayList<Album> artistAlbums = data.getResults();
                Album tempAlbum = null;

                // After the loop, tempAlbum holds the match, or the last album when none matched,
                // or null when the artist has no albums. That is why the slug is checked again
                // below.
                for(int i = 0; i < artistAlbums.size(); i++) {
                    tempAlbum = artistAlbums.get(i);
                    if(song.album.equals(tempAlbum.getSlug())) {
                        break;
                    }
                }

                // No album of the artist has the song's slug (or the artist has none): the song
                // opens in the artist's song list instead, as a song without an album does.
                if (tempAlbum == null || !song.album.equals(tempAlbum.getSlug())) {
                    createSongList(song);
                    return;
                }

                // go to album
                FragmentAlbum fragmentAlbum = FragmentAlbum.newInstance(tempAlbum, song.id);

                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, fragmentAlbum);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed album request opens no screen; only the toast is shown.
                Toast.makeText(mActivity, "Artist Album: "+mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // normal search
    private static void createSongList(Song song){
        // Opens the artist's song list, given the artist id, the artist name and the tapped song.
        FragmentSongList fragmentSongList = FragmentSongList.newInstance(song.artistId, song.artist, song);

        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_layout, fragmentSongList);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new search while the previous one is still on the back stack (so not destroyed)
        // must not redraw that search's results.
        mArtistData.clear();
        mSongData.clear();
    }

    @Override
    public void onResume() {
        // Set on resume and cleared on pause, so it is true only while this screen is in front.
        Config.isMainLayout = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        Config.isMainLayout = false;
        // The search field is hidden whenever this screen leaves the front, including a field
        // opened for an empty query.
        ActivityMain.hideSearchField();
        super.onPause();
    }

    /*
     *  Observer Scroll View
     */

    private static final Handler mHandler = new Handler();

    /**
     * Posted through mHandler, a Handler bound to the looper of the thread that first loaded this
     * class; when run, it shows the small player again.
     */
    private static Runnable showSmallPlayer = new Runnable(){
        public void run(){
            ActivityMain.showSmallPlayer();
        }
    };

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Acts only when Config.serviceIntent is set and the view is scrolled below the top. Each
        // such event hides the small player and pushes its reshow to 500 ms later, so the player
        // comes back only after half a second with no further scroll event.
        if(Config.serviceIntent != null && x > -1 && y > 0) {
            ActivityMain.hideSmallPlayer();

            mHandler.removeCallbacks(showSmallPlayer);
            mHandler.postDelayed(showSmallPlayer, 500);
        }
    }

    /**
     * Scroll end and finish need no action; the player comes back only through the delayed post
     * above.
     */
    @Override
    public void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
    }

    @Override
    public void onScrollFinish(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
    }

    @Override
    public void onDestroyView() {
        // The loading dialog goes with the screen; a reply that comes later is dropped.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Artists and songs are cleared so a later search screen starts empty. mAlbumData is not
        // cleared here and is replaced when a search reply arrives.
        mArtistData.clear();
        mSongData.clear();
        super.onDestroy();
    }
}
