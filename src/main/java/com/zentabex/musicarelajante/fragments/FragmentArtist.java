/*
 * Shows one artist's screen: a header image with a round profile picture, a grid of album cards
 * and a list of song rows, each card or row opening an album screen or starting playback. The
 * artist comes in through the fragment arguments set by newInstance. onActivityCreated then finds
 * the views, fills the header, and loads songs and albums either from a JSON cache kept in
 * Config's preferences or from the REST service, after which the static adapters build rows on the
 * UI thread. Songs and albums live in static lists shared by every instance; onCreate and
 * onDestroy clear them, so a new screen fetches again while a view rebuilt for the same instance
 * reuses what was loaded. Scrolling fades the action bar in, moves the background image at half
 * speed and hides the small player until scrolling pauses.
 */
package com.zentabex.musicarelajante.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.callbacks.ScrollViewListener;
import com.zentabex.musicarelajante.extras.BlurTransformation;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.CropCircleTransformation;
import com.zentabex.musicarelajante.extras.ObservableScrollView;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.Album;
import com.zentabex.musicarelajante.pojo.Artist;
import com.zentabex.musicarelajante.pojo.DataAlbums;
import com.zentabex.musicarelajante.pojo.DataSongs;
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

public class FragmentArtist extends Fragment implements ScrollViewListener {

    /**
     * Key under which newInstance stores the artist and onCreateView reads it back.
     */
    private static final String ARGUMENTS_KEY = "arguments_key";
    /**
     * Static so the loaded songs outlive a view rebuild and can be read by the static adapters and
     * runnables below; cleared in onCreate and onDestroy.
     */
    private static ArrayList<Song> mSongData = new ArrayList<>();
    private static ArrayList<Album> mAlbumData = new ArrayList<>();
    private static Artist mArtist;
    /**
     * Set in onCreateView; every static method below reaches views, resources and the fragment
     * manager through it, so they depend on onCreateView having run with a container.
     */
    private static FragmentActivity mActivity;
    private static TextView mTvTitleAlbum;
    private static LinearLayout mLyAlbumList;
    /**
     * Shown by getSongList and dismissed on a cache hit, after either song reply, after an album
     * failure, and in onDestroyView.
     */
    public static ProgressDialog mProgressDialog;

    private ImageView mArtistImage;
    private ImageView mArtistBackGround;
    private ActionBar mActionBar;
    private Toolbar mToolbar;
    private ObservableScrollView artistScrollView;
    private Drawable mActionBarBackgroundDrawable;
    private View mArtistMainConte;
    /**
     * Last vertical scroll offset in pixels, reset to 0 together with the lists.
     */
    private float scrollPosition;
    /**
     * Highest album index shown here, so the cards run from index 0 through 5, at most six; the
     * full list is reached through the more-albums button.
     */
    static int limitLoop = 5;
    private static Button moreAlbums;


    /**
     * Id of the artist last passed to newInstance, written before the fragment itself exists.
     */
    public static String mId = "";
    /**
     * Puts the artist in the arguments as a Serializable, so it travels with the fragment's saved
     * state rather than living only in a static field.
     */
    public static FragmentArtist newInstance(Artist artist) {
        mId = artist.getId();
        FragmentArtist fragment = new FragmentArtist();
        Bundle arguments = new Bundle();

        arguments.putSerializable(ARGUMENTS_KEY, artist);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * With no container the method returns null and leaves mArtist and mActivity untouched, so the
     * fragment then has no view of its own.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = null;

        if (container != null) {

            mArtist = (Artist) getArguments().getSerializable(ARGUMENTS_KEY);
            mActivity = getActivity();

            view = inflater.inflate(R.layout.fragment_artist,
                    container,
                    false);

        }

        return view;
    }

    /**
     * Runs after the layout is attached, which is why every lookup goes through
     * mActivity.findViewById, searching the whole window including this fragment's views. The
     * order matters: the dialog is made before getSongList shows it, and mArtistMainConte and
     * mActionBar are set before the scroll listener is registered, because onScrollChanged reads
     * both.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set current fragment
        Config.CURRENT_FRAGMENT = Config.ARTIST;

        // Prepare main content
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        // Prepare Action Bar
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Shown if hidden, since this screen fades the bar's background in while scrolling and
        // uses its height.
        if (!mActionBar.isShowing()) {
            mActionBar.show();
        }

        // Prepare Toolbar
        mToolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        mToolbar.setTitle(mArtist.getArtist());
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_left_white);
        // Action Bar Background
        mActionBarBackgroundDrawable = mToolbar.getBackground();

        // TITLE ALBUMS
        mTvTitleAlbum = (TextView) mActivity.findViewById(R.id.tv_title_albums);
        mTvTitleAlbum.setText(mActivity.getResources().getString(R.string.albums).toUpperCase());
        // LAYOUT ALBUMS
        mLyAlbumList = (LinearLayout) mActivity.findViewById(R.id.ly_album_list);

        // ARTIST PROFILE IMAGE
        mArtistImage = (ImageView) mActivity.findViewById(R.id.iv_artist_image);

        // MEDIA
        mArtistMainConte = mActivity.findViewById(R.id.ly_artist_main_conte);
        mArtistBackGround = (ImageView) mActivity.findViewById(R.id.iv_artist_background);
        setArtistBackGround();

        // Prepare ScrollView
        artistScrollView = (ObservableScrollView) mActivity.findViewById(R.id.artistScrollView);
        artistScrollView.setScrollViewListener(this);
        artistScrollView.onOverScrolled(-1, 0, true, true);

        // Prepare Song List
        if (mSongData.size() == 0) {
            getSongList();
        } else {
            setSongListAdapter();
        }

        // Prepare Album List
        if (mAlbumData.size() == 0) {
            getAlbumList();
        } else {
            setAlbumListAdapter();
        }

        setMoreSongs();
        setMoreAlbums();

    }

    /**
     * Swaps in FragmentAlbumList for the same artist inside main_layout.
     */
    public void setMoreAlbums() {
        // Button VIEW MORE ALBUMS
        moreAlbums = (Button) mActivity.findViewById(R.id.btn_more_albums);
        moreAlbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentAlbumList fragmentAlbumList = FragmentAlbumList.newInstance(mArtist);
                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, fragmentAlbumList);
                // The back stack entry lets back navigation return to the artist.
                transaction.addToBackStack("FragmentArtist");
                transaction.commit();
            }
        });
    }

    public void setMoreSongs() {
        // Button VIEW MORE SONGS
        Button moreSongs = (Button) mActivity.findViewById(R.id.btn_more_songs);
        moreSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song list screen gets the id and name as separate values rather than the
                // Artist object.
                FragmentSongList fragmentSongList = FragmentSongList.newInstance(mArtist.getId(),  mArtist.getArtist());
                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, fragmentSongList);
                transaction.addToBackStack("FragmentArtist");
                transaction.commit();
            }
        });
    }

    /**
     * The cache key is the path plus the artist id, so each artist has its own entry. A stored
     * entry is used unless Config.GetExpireList is set; otherwise the service is asked and its
     * reply written back. This cache holds a bare JSON array of Album, unlike the song cache,
     * which holds the whole DataSongs reply, so each read must parse the same shape its write
     * produced.
     */
    public void getAlbumList() {

        final String url_cache = "/artist-albums.json."+mArtist.getId();
        // Any stored value other than the empty string counts as a hit.
        if (!Config.getPreference().getString(url_cache).equals("") && !Config.GetExpireList) {

            String dataList = Config.getPreference().getString(url_cache);
            Type type = new TypeToken<ArrayList<Album>>() {
            }.getType();
            mAlbumData = new Gson().fromJson(dataList, type);
            setAlbumListAdapter();

        } else {

            RestAuthClient.getApiService().GetArtistDetailAlbums(
                    mArtist.getId(),
                    new Callback<DataAlbums>() {
                        @Override
                        public void success(DataAlbums data, Response response) {
                            // A reply for a screen already left (or an activity already
                            // gone) is dropped; a screen shown again loads again.
                            if (!isAdded()) return;
                            // The list is replaced and drawn before the reply is written to the
                            // cache.
                            mAlbumData = data.getResults();
                            setAlbumListAdapter();
                            String stringList = new Gson().toJson(mAlbumData);
                            Config.getPreference().putString(url_cache, stringList);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (!isAdded()) return;
                            // The dialog is raised by the song load, but an album failure also
                            // closes it.
                            mProgressDialog.dismiss();
                            Toast.makeText(
                                    mActivity,
                                    "Artist Album: " + mActivity.getResources().getString(R.string.error_list),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
            );

        }

    }

    /**
     * Static so the cached path, the network callback and the fragment share one builder. Its work
     * is posted through runOnUiThread, so callers on any thread can use it.
     */
    public static void setAlbumListAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Prepage TableLayout Album List
                    final TableLayout tl = (TableLayout) mActivity.findViewById(R.id.tl_albums_list);
                    TableRow tr = new TableRow(mActivity);
                    int limitAlbums;

                    // Picks the last index to show: with 8 albums the size is above 5, so the
                    // limit is 5 and cards 0 to 5 are built; with 3 albums the limit is 2 and all
                    // three are built; with none it is -1 and the loop does not run.
                    if (mAlbumData.size() > limitLoop) {
                        limitAlbums = limitLoop;
                    } else {
                        limitAlbums = mAlbumData.size() - 1;
                    }

                    for (int i = 0; i <= limitAlbums; i++) {

                        final Album album = mAlbumData.get(i);

                        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View customView = inflater.inflate(R.layout.custom_album_item, null);

                        TextView albumName = (TextView) customView.findViewById(R.id.tv_custom_album_mame);
                        albumName.setText(album.getAlbum());

                        TextView artistName = (TextView) customView.findViewById(R.id.tv_custom_artist_mame);
                        artistName.setText(album.getArtist());

                        ImageView ivAlbumImage = (ImageView) customView.findViewById(R.id.iv_custom_album_image);
                        Picasso.with(mActivity).load(album.getImage()).placeholder(R.drawable.ic_default_img).into(ivAlbumImage);

                        // LISTENER MENU
                        ImageView menuAlbum = (ImageView) customView.findViewById(R.id.iv_menu_options);
                        menuAlbum.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.showMenuOptionsAlbum(mActivity, v, album);
                            }
                        });

                        tr.addView(customView);

                        // Cards go two to a row: the row is added to the table after every second
                        // card, for example after i = 1, 3 and 5.
                        if ((i + 1) % 2 == 0) {

                            tr.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

                            tl.addView(tr, new TableLayout.LayoutParams(
                                    TableLayout.LayoutParams.WRAP_CONTENT,
                                    TableLayout.LayoutParams.WRAP_CONTENT)
                            );

                            // A fresh row receives the next pair.
                            tr = new TableRow(mActivity);

                        } else if ((i + 1) == mAlbumData.size()) {

                            // Reached when the list ends on an odd card, as with 3 albums at i =
                            // 2, so the half-filled row is still added.
                            tr.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

                            tl.addView(tr, new TableLayout.LayoutParams(
                                    TableLayout.LayoutParams.WRAP_CONTENT,
                                    TableLayout.LayoutParams.WRAP_CONTENT)
                            );

                        }

                        // Click listener
                        customView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens this album over the artist screen; the null back-stack
                                // name still lets back navigation return here.
                                FragmentAlbum fragmentAlbum = FragmentAlbum.newInstance(album);
                                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.main_layout, fragmentAlbum);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        });
                    }

                    // Hide if tas not albums
                    if (mAlbumData.size() == 0) {
                        // With no albums the title and list are hidden, and that GONE state is
                        // what setSongListAdapter checks. continueLoadSong is then scheduled 1 s
                        // later to add song rows after the seventh; removing it first leaves a
                        // single run pending even if the song side already posted it.
                        mHandler.removeCallbacks(continueLoadSong);
                        mTvTitleAlbum.setVisibility(View.GONE);
                        mLyAlbumList.setVisibility(View.GONE);

                        // Continue with the next task
                        mHandler.postDelayed(continueLoadSong, 1000);
                    }

                } catch (Exception e) {
                    // A failure while building cards is printed and the remaining cards are
                    // skipped.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the loading dialog, then reads this artist's songs from the cache or requests them
     * from the service, with the same hit rule as the album cache.
     */
    public void getSongList() {

        mProgressDialog.show();

        final String url_cache = "/artist-songs.json."+mArtist.getId();

        if (!Config.getPreference().getString(url_cache).equals("") && !Config.GetExpireList) {

            String dataList = Config.getPreference().getString(url_cache);
            // Parsed as a whole DataSongs object, matching the success branch below, which stores
            // the whole reply.
            Type type = new TypeToken<DataSongs>() {
            }.getType();
            DataSongs data = new Gson().fromJson(dataList, type);

            // Obtenemos la info y la cargamos en el adaptador
            mSongData = data.getResults();
            setSongListAdapter();

            mProgressDialog.dismiss();

        } else {

            RestAuthClient.getApiService().GetArtistDetailSongs(
                    mArtist.getId(),
                    14,
                    new Callback<DataSongs>() {
                        @Override
                        public void success(DataSongs data, Response response) {
                            if (!isAdded()) return;
                            // Obtenemos la info y la cargamos en el adaptador
                            mSongData = data.getResults();
                            setSongListAdapter();

                            mProgressDialog.dismiss();
                            // The full reply, not only its result list, is cached.
                            String stringList = new Gson().toJson(data);
                            Config.getPreference().putString(url_cache, stringList);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (!isAdded()) return;
                            mProgressDialog.dismiss();
                            Toast.makeText(
                                    mActivity,
                                    "Artist Song: " + mActivity.getResources().getString(R.string.error_list),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
            );

        }

    }

    /**
     * Builds the first seven song rows at once and wires the play button; rows from the eighth on
     * are added only by continueLoadSong.
     */
    public static void setSongListAdapter() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Indices 0 to 6; with 4 songs the size test in setSongList stops after index
                    // 3.
                    setSongList(0, 7);
                    // Songs that come after the album section was hidden as empty get the rows
                    // after the seventh too, since that section's task may have run without them.
                    if (mTvTitleAlbum.getVisibility() == View.GONE) {
                        mHandler.removeCallbacks(continueLoadSong);
                        mHandler.postDelayed(continueLoadSong, 1000);
                    }
                    ImageButton artistPlay = (ImageButton) mActivity.findViewById(R.id.ib_artist_play);
                    artistPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Play the whole list from the first song
                            if (mSongData.size() > 0) {
                                // Stores the artist name in Config.mCurrentTitle before handing
                                // the whole list to ActivityMain.
                                Config.mCurrentTitle = mArtist.getArtist();
                                ActivityMain.setSmallPlayer(mSongData, 0);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Adds rows for indices ini up to end minus one into ly_song_list, stopping early at the end
     * of mSongData.
     */
    private static void setSongList(int ini, int end) {

        // Prepare Song List
        LinearLayout mSongList = (LinearLayout) mActivity.findViewById(R.id.ly_song_list);

        for (int i = ini; i < end && i < mSongData.size(); i++) {

            final Song song = mSongData.get(i);

            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.custom_song_item, null);

            TextView songName = (TextView) customView.findViewById(R.id.tv_song_name);
            songName.setText(song.getSong());

            TextView artistName = (TextView) customView.findViewById(R.id.tv_artist_name);
            artistName.setText(song.getArtist());

            ImageView songImage = (ImageView) customView.findViewById(R.id.iv_song_image);
            Picasso.with(mActivity).load(song.getImage()).placeholder(R.drawable.ic_default_img).into(songImage);

            // LISTENER MENU
            ImageView menuSong = (ImageView) customView.findViewById(R.id.iv_menu_options);
            menuSong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showMenuOptionsSong(mActivity, v, song);
                }
            });

            // Each row is inserted at its list index, so rows 7 onward, added later by
            // continueLoadSong, follow the first seven. addView with an index needs the layout to
            // already hold at least that many children.
            mSongList.addView(
                    customView,
                    i,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
            );

            // Click listener to play the list from this song
            final int position = i;
            // position is copied per row because the anonymous listener needs a final value.
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Config.mCurrentTitle = mArtist.getArtist();
                    ActivityMain.setSmallPlayer(mSongData, position);
                }
            });

        }

    }

    /**
     * Three cases: an artist with a seventh image gets it as the background and loses the round
     * picture; otherwise, on Honeycomb and later, the main image is used twice; older versions get
     * only the round picture.
     */
    private void setArtistBackGround() {

        if (mArtist.hasImage7()) {
            mArtistImage.setVisibility(View.GONE);
            Picasso.with(mActivity).load(mArtist.getImage7()).into(mArtistBackGround);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            mArtistImage.setVisibility(View.VISIBLE);

            // Set the Layout Parameters for the background image.
            try {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // Raises the background 50 pixels above the top of its parent.
                lp.setMargins(0, -50, 0, 0);
                mArtistBackGround.setLayoutParams(lp);
            } catch (Exception e) {
                // A failure setting the layout is printed and the images below still load.
                e.printStackTrace();
            }

            // The same image goes blurred into the background and circle-cropped into the profile
            // view.
            Picasso.with(mActivity).load(mArtist.getImage()).transform(new BlurTransformation(mActivity)).into(mArtistBackGround);
            Picasso.with(mActivity).load(mArtist.getImage()).transform(new CropCircleTransformation()).placeholder(R.drawable.ic_default_img).into(mArtistImage);

        } else {
            mArtistImage.setVisibility(View.VISIBLE);
            // The background image is left unchanged on these versions.
            Picasso.with(mActivity).load(mArtist.getImage()).transform(new CropCircleTransformation()).placeholder(R.drawable.ic_default_img).into(mArtistImage);
        }

    }

    /**
     * Maps the scroll offset to a fade ratio over the header height, which is the main content's
     * height minus the action bar's. With content 600 and bar 150 the header is 450, so scrollY
     * 225 gives ratio 0.5, alpha 127, and a background shift of 112.5 pixels. The ratio stays 0 at
     * the top or when the header height is not positive, and caps at 1 past the header.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        final int headerHeight = mArtistMainConte.getHeight() - mActionBar.getHeight();

        scrollPosition = artistScrollView.getScrollY();
        float ratio = 0;
        if (scrollPosition > 0 && headerHeight > 0) {
            ratio = (float) Math.min(Math.max(scrollPosition, 0), headerHeight) / headerHeight;
        }
        updateActionBarTransparency(ratio);
        updateParallaxEffect(scrollPosition);

        // While the playback service is set, each scroll step hides the small player and drops the
        // pending show, so it reappears 500 ms after the last step.
        if (Config.serviceIntent != null) {
            ActivityMain.hideSmallPlayer();
            mHandler.removeCallbacks(showSmallPlayer);
            mHandler.postDelayed(showSmallPlayer, 500);
        }

    }

    @Override
    public void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
    }

    @Override
    public void onScrollFinish(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
    }

    private void updateActionBarTransparency(float scrollRatio) {

        // Ratio 0 gives a transparent bar, ratio 1 gives alpha 255, fully opaque.
        int newAlpha = (int) (scrollRatio * 255);
        mActionBarBackgroundDrawable.setAlpha(newAlpha);
        mActionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);

    }

    private void updateParallaxEffect(float scrollY) {
        // setTranslationY exists only from Honeycomb on; the background moves half as far as the
        // content, with the offset truncated to whole pixels first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            float factor = 0.5f;
            int offset = (int) (scrollY) ;
            float imageTranslation = offset * factor;
            mArtistBackGround.setTranslationY(imageTranslation);
        }
    }

    /**
     * Shared by all instances for the delayed song rows and the small-player show; the no-argument
     * Handler constructor binds it to the looper of the thread that first loads this class.
     */
    private final static Handler mHandler = new Handler();

    private static Runnable continueLoadSong = new Runnable() {
        @Override
        public void run() {
            try {
                // Only lists longer than seven have rows left after setSongList(0, 7).
                if (mSongData.size() > 7) {
                    setSongList(7, mSongData.size());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posted by onScrollChanged to bring the small player back once scrolling pauses.
     */
    private static Runnable showSmallPlayer = new Runnable() {
        @Override
        public void run() {
            ActivityMain.showSmallPlayer();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment starts from empty lists, so onActivityCreated fetches its own artist's
        // data instead of drawing whatever the shared lists still held.
        mSongData.clear();
        mAlbumData.clear();
        scrollPosition = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen through Utils.gaSendView under the upper-cased Config.ARTIST name.
        Utils.gaSendView(mActivity, Config.ARTIST.toUpperCase());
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
        // Emptied again when this fragment goes, so the shared lists do not keep its artist's data
        // afterwards.
        mSongData.clear();
        mAlbumData.clear();
        scrollPosition = 0;
        super.onDestroy();
    }

}
