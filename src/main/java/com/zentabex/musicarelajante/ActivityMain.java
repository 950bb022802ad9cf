/*
 * Runs the app's main screen. It swaps content fragments into main_layout and drives a sliding
 * panel that holds a small and a big player, plus three overlay panels: the current queue, saved
 * playlists and lyrics. The widgets and player state sit in static fields, so other classes can
 * call static methods such as setSmallPlayer, showMyPlaylist and showLyrics; these read and write
 * shared Config fields like mCurrentData, mCurrentPosition and mCurrentId. A song selection runs
 * from setSmallPlayer through delayed Runnables on a static Handler, then either an interstitial
 * ad (whose close starts playback) or startPlaying, which hands the index and list to
 * PlayerService. PlayerService progress comes back through broadcast receivers that refresh both
 * players. onCreate must run before any static helper, because it assigns mActivity and every
 * widget those helpers touch.
 */
package com.zentabex.musicarelajante;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.zentabex.musicarelajante.adapters.AdapterMyPlaylistRow;
import com.zentabex.musicarelajante.adapters.AdapterPlayerPlaylistItem;
import com.zentabex.musicarelajante.advertising.AdsOwnLayer;
import com.zentabex.musicarelajante.anim.SlidingUpPanelResizeAnimation;
import com.zentabex.musicarelajante.auth.Auth;
import com.zentabex.musicarelajante.callbacks.NavigationDrawerCallbacks;
import com.zentabex.musicarelajante.extras.BlurTransformation;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.NetworkStateChanged;
import com.zentabex.musicarelajante.extras.SlidingPanel;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.fragments.FragmentApps;
import com.zentabex.musicarelajante.fragments.FragmentArtist;
import com.zentabex.musicarelajante.fragments.FragmentDrawer;
import com.zentabex.musicarelajante.fragments.FragmentGenreList;
import com.zentabex.musicarelajante.fragments.FragmentHome;
import com.zentabex.musicarelajante.fragments.FragmentMessageImportant;
import com.zentabex.musicarelajante.fragments.FragmentMyPlaylist;
import com.zentabex.musicarelajante.fragments.FragmentNoInternet;
import com.zentabex.musicarelajante.fragments.FragmentPlaylistList;
import com.zentabex.musicarelajante.fragments.FragmentSearch;
import com.zentabex.musicarelajante.model.MessageImportantType;
import com.zentabex.musicarelajante.model.Playlist;
import com.zentabex.musicarelajante.pojo.Artist;
import com.zentabex.musicarelajante.pojo.DataArtist;
import com.zentabex.musicarelajante.pojo.DataSongs;
import com.zentabex.musicarelajante.pojo.NeedUpgrade;
import com.zentabex.musicarelajante.pojo.Song;
import com.zentabex.musicarelajante.rest.RestAuthClient;
import com.zentabex.musicarelajante.rest.RestClient;
import com.zentabex.musicarelajante.services.PlayerService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Main activity and static hub for the player UI. It implements NavigationDrawerCallbacks so
 * drawer taps reach onNavigationDrawerItemSelected, and AdsOwnLayer.OnClosedListener so closing
 * the own-ad layer finishes the activity through onClosedAds.
 */
public class ActivityMain extends AppCompatActivity implements NavigationDrawerCallbacks, AdsOwnLayer.OnClosedListener {
    /**
     * One static Handler shared by every delayed step of the activity: the auth wait, own ads,
     * song selection and big-player next. Because it is static it outlives a single activity
     * instance, so onDestroy clears all of its callbacks.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Replaced on each onCreate. iniPlaySong, iniBigPlayerPlay and both next and selection paths
     * read it, so it must be assigned before any song is selected.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * Songs to add in batch mode. showMyPlaylist(ArrayList) sets it, and the new-playlist dialog
     * reads it only while mByBatch is true.
     */
    public static ArrayList<Song> mCurrentDataSong;
    public static LinearLayout mSmallPlayer;
    public static SlidingUpPanelLayout mSlidingLayout;
    /**
     * True after the list overload of showMyPlaylist and false after the single-song overload. It
     * decides whether the new-playlist dialog adds mCurrentDataSong or mCurrentSong.
     */
    public static Boolean mByBatch = false;
    /**
     * The most recently created instance. It serves as the Context for every static helper and is
     * assigned first thing in onCreate.
     */
    private static Activity mActivity;
    private static ProgressDialog mProgressDialog;
    private static Animation animShow, animHide;
    private static ImageView mPlayerImage, mPlayerPlaylistClose;
    private static ImageView mPauseSong;
    private static TextView mSongName;
    private static TextView mArtistName;
    private static TextView mPlayerDuration;
    private static ProgressBar mLoadingSong;
    private static EditText mSearchField;
    private static SeekBar mBigPlayerProgress;
    private static ProgressBar mBigPlayerLoading;
    private static ImageView mBigPlayerImage, mBackgroundPlayer;
    private static TextView mBigPlayerCurrentTime, mBigPlayerTotalTime;
    private static TextView mBigPlayerTitle, mBigPlayerSong, mBigPlayerArtist, mMessageEmpty;
    private static ImageView mBigPlayerPause;
    private static RecyclerView mPlayerPlaylistView, mMyPlayListView;
    private static Menu menuToolbar;
    /**
     * mSong is the song currently shown in both players; setupUISmallPlayer sets it, and the big
     * player's add-to-playlist and menu buttons use it. mCurrentSong is the single song last
     * passed to showMyPlaylist.
     */
    private static Song mSong, mCurrentSong;
    private static SlidingPanel mPanelLyrics, mPanelMyPlaylist, mPanelPlayerPlaylist;
    /**
     * isSelectSong is true from a selection until startPlaying or a no-op reselection, and while
     * it is set the update receiver keeps the loading spinners. isBigPlayer marks a pending ad as
     * started by the big player's next button, so the ad close skips ahead instead of calling
     * startPlaying. needUpgrade is set by a forced upgrade; it blocks navigation and stops
     * onDestroy from unregistering twice.
     */
    private static boolean isSelectSong = false, isBigPlayer = false, needUpgrade = false;
    /**
     * Set when an interstitial closes. toggleImagePlayPause then skips exactly one icon refresh
     * and clears it again, and onPause also clears it.
     */
    private static Boolean mIsCloseAd = false;
    /**
     * Final step of the big player's next button, run 2000 ms after the tap. Playback is paused
     * before the ad shows, and the skip to the next song happens in onAdClosed because isBigPlayer
     * is true. Without a loaded ad it skips to the next song itself and ends the big-player ad
     * mode, as onAdClosed does.
     */
    private static Runnable iniBigPlayerPlay = new Runnable() {
        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            // Dismisses the dialog that the next button showed before posting this step.
            mProgressDialog.dismiss();
            if (mInterstitialAd.isLoaded() && Config.ShowInterstitial) {
                PlayerService.pause();
                mInterstitialAd.show();

                // Cleared so the following selections skip the ad until the flag becomes true
                // again.
                Config.ShowInterstitial = false;
            } else {
                PlayerService.next();
                ActivityMain.setupUISmallPlayer();
                isBigPlayer = false;
            }
        }
    };
    /**
     * Shows the loading dialog one second into a selection. setSmallPlayer posts it only when an
     * ad may be shown, and each new selection removes it.
     */
    private static Runnable iniLoadSong = new Runnable() {
        @Override
        public void run() {
            mProgressDialog.show();
        }
    };
    /**
     * Final step of a song selection, run Config.timeToLoadAd after setSmallPlayer(int). With a
     * loaded ad and the flag set, it shows the ad and lets onAdClosed start playback; otherwise it
     * starts the service directly.
     */
    private static Runnable iniPlaySong = new Runnable() {
        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            // The dialog is dismissed even if iniLoadSong never showed it, which is the case when
            // no ad was expected.
            mProgressDialog.dismiss();
            if (mInterstitialAd.isLoaded() && Config.ShowInterstitial) {
                mInterstitialAd.show();

                Config.ShowInterstitial = false;
            } else {
                startPlaying();
            }
        }
    };
    private FragmentDrawer mFragmentDrawer;
    /**
     * Re-runs initializeLoadMain. While Auth.authenticated is false it is reposted every 1000 ms;
     * a forced upgrade removes it.
     */
    private Runnable runInitializeLoadMain = new Runnable() {
        @Override
        public void run() {
            initializeLoadMain();
        }
    };
    private AdView mAdView;
    private ImageView mBigPlayerShuffle;
    private AudioManager mAudioManager;
    private ImageView mMyPlaylistClose, mLyricsClose;
    /**
     * Tracks whether onResume registered the three receivers, so onPause unregisters them only
     * once per resume.
     */
    private boolean mBroadcastIsRegistered;
    /**
     * Applies PlayerService progress broadcasts to both players. The current position passes
     * through Utils.toSeconds before it reaches the seek bar, while the total and buffering values
     * are set as received. The seek listener multiplies progress by 1000 when the user seeks.
     */
    private BroadcastReceiver broadcastUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates are ignored while not playing, so a paused player keeps its last shown time.
            if (intent != null && PlayerService.isPlaying) {
                int currentDuration = intent.getIntExtra(Config.CURRENT_DURATION, 0);
                int totalDuration = intent.getIntExtra(Config.CURRENT_TOTAL_DURATION, 0);
                int currentBuffering = intent.getIntExtra(Config.CURRENT_BUFFERING, 0);

                // Swaps the spinners for the pause icon on the first update past 1000 while the
                // spinner still shows. The !isSelectSong check stops a late update from the
                // previous song from clearing the spinner of a freshly selected one; for example,
                // an update with 1500 after startPlaying hides the spinner.
                if (currentDuration > 1000 && mLoadingSong.getVisibility() == View.VISIBLE && !isSelectSong) {
                    mLoadingSong.setVisibility(View.GONE);
                    mBigPlayerLoading.setVisibility(View.GONE);

                    mPauseSong.setImageResource(R.drawable.ic_player_pause);
                    mBigPlayerPause.setImageResource(R.drawable.ic_big_player_pause);

                    mPauseSong.setVisibility(View.VISIBLE);
                }

                // Builds the small player's "current - total" label from the same two values that
                // feed the big player's seek bar and time labels.
                String time = Utils.getTotalDuration(Utils.toSeconds(currentDuration)) + " - " + Utils.getTotalDuration(totalDuration);
                mPlayerDuration.setText(time);

                mBigPlayerProgress.setMax(totalDuration);
                mBigPlayerProgress.setProgress(Utils.toSeconds(currentDuration));
                // The secondary progress bar shows the buffered part using the raw buffering
                // extra.
                mBigPlayerProgress.setSecondaryProgress(currentBuffering);

                mBigPlayerCurrentTime.setText(Utils.getTotalDuration(Utils.toSeconds(currentDuration)));
                mBigPlayerTotalTime.setText(Utils.getTotalDuration(totalDuration));
            }
        }
    };
    /**
     * Runs when the service signals a finished song. The lyrics panel belongs to the old song, so
     * it is closed. The spinners replace the pause icon until the update receiver sees the next
     * song progressing, and the players are redrawn from the current Config position.
     */
    private BroadcastReceiver broadcastFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (mPanelLyrics.getVisibility() == View.VISIBLE)
                    mLyricsClose.performClick();

                mPauseSong.setVisibility(View.GONE);

                mLoadingSong.setVisibility(View.VISIBLE);
                mBigPlayerLoading.setVisibility(View.VISIBLE);

                ActivityMain.setupUISmallPlayer();
            }
        }
    };
    /**
     * Registered in onCreate and kept until onDestroy or a forced upgrade. It redraws both players
     * from Config.mCurrentData and Config.mCurrentPosition.
     */
    private BroadcastReceiver broadcastRefreshReproReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityMain.setupUISmallPlayer();
        }
    };
    /**
     * Registered for the activity's whole life, like the refresh receiver above; it syncs the play
     * and pause icons with the service state.
     */
    private BroadcastReceiver broadcastRefreshPlayPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityMain.toggleImagePlayPause(intent);
        }
    };
    /**
     * Turns CONNECTIVITY_ACTION broadcasts into NetworkStateChanged events on the default
     * EventBus, which onEventMainThread handles while the activity is started.
     */
    private BroadcastReceiver broadcastNetWorkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    // getExtras() may return null, and the resulting exception is caught below and
                    // treated as offline.
                    NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);

                    // Every state other than CONNECTED, including CONNECTING, counts as offline.
                    if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED)
                        EventBus.getDefault().post(new NetworkStateChanged(true));
                    else
                        EventBus.getDefault().post(new NetworkStateChanged(false));
                }
            } catch (Exception e) {
                // Any failure while reading the network info is reported as a lost connection.
                e.printStackTrace();
                EventBus.getDefault().post(new NetworkStateChanged(false));
            }
        }
    };
    /**
     * Posted by initialize 500 ms after onCreate when the device is online.
     */
    private Runnable runLaunchLoadMain = new Runnable() {
        @Override
        public void run() {
            launchLoadMain();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Set before anything else, because the ProgressDialog, initSmallPlayer's showSmallPlayer
        // call and every static helper use it as their Context.
        mActivity = this;

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        // The drawer fragment is declared in the layout, and setup ties it to the DrawerLayout so
        // openDrawer and closeDrawer work later.
        mFragmentDrawer = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        mFragmentDrawer.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer));

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(ContextCompat.getColor(mActivity, R.color.color_1000w));

        //Setup Toolbar
        setSupportActionBar(mToolbar);

        // Shows Home, shows the no-internet screen, or starts polling for authentication; the
        // fragment commit happens asynchronously.
        initializeLoadMain();

        animShow = AnimationUtils.loadAnimation(this, R.anim.panel_up);
        animHide = AnimationUtils.loadAnimation(this, R.anim.panel_down);

        mSearchField = (EditText) findViewById(R.id.et_search_field);
        mSearchField.setHintTextColor(getResources().getColor(R.color.color_200));
        // Only the keyboard's search action is handled and consumed. Any other action returns
        // false and keeps its default behavior. An empty query shows a hint toast instead of
        // opening the search screen.
        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = mSearchField.getText().toString();

                    if (!query.equals("")) {
                        Fragment fragment = FragmentSearch.newInstance(query);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.main_layout, fragment).commit();
                    } else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.search_message), Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
                return false;
            }
        });

        mBackgroundPlayer = (ImageView) findViewById(R.id.iv_background_player);
        mSmallPlayer = (LinearLayout) findViewById(R.id.ly_small_player);

        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mSlidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Past half the slide the small bar is hidden so it doesn't overlap the big
                // player; for example, 0.6 hides it and 0.5 shows it.
                if (slideOffset > 0.5) {
                    mSmallPlayer.setVisibility(View.GONE);
                } else {
                    mSmallPlayer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
                // When collapsing while offline, the whole panel is removed by giving it zero
                // height.
                if (!Utils.isConnectedToInternet(mActivity)) {
                    ActivityMain.hideSmallPlayer();
                }

                // Big-player ad mode always ends when the panel collapses.
                isBigPlayer = false;
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i("LOG", "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.i("LOG", "onPanelHidden");
                // The app hides the player by its height only. A slide that settles below the
                // collapsed place (height given back meanwhile) is collapsed again once idle.
                panel.post(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                });
            }
        });

        // The players must be initialised after mSlidingLayout is set, because initSmallPlayer may
        // call showSmallPlayer. The small player's pause button reads mBigPlayerPause, which is
        // assigned only in initBigPlayer but is used only on a click.
        initSmallPlayer();
        initBigPlayer();
        initMyPlaylistLayout();
        initPlayerPlaylist();

        // The panel starts with zero height and grows only through showSmallPlayer once a song
        // list is set.
        ActivityMain.hideSmallPlayer();

        // Unlike the three receivers in onResume, these two stay registered while the activity is
        // paused.
        registerReceiver(broadcastRefreshReproReceiver, new IntentFilter(Config.PLAYER_SERVICE_REFRESH_REPRO));
        registerReceiver(broadcastRefreshPlayPauseReceiver, new IntentFilter(Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE));

        // The interstitial is set up at every creation, since the play steps read it; offline its
        // request fails and a later selection asks again. Own ads are only set up when the
        // device is online at creation time.
        {
            //Ads Interstitial
            mInterstitialAd = new InterstitialAd(mActivity);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));
            // Needs mInterstitialAd assigned on the line above, because requestNewInterstitial
            // reads the static field.
            requestNewInterstitial();

            // When the ad closes, a new one is requested and the deferred action resumes: the
            // big-player path skips to the next song, and any other path starts the selected song.
            // mIsCloseAd then suppresses the next play/pause icon refresh.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();

                    if (isBigPlayer) {
                        PlayerService.next();
                        ActivityMain.setupUISmallPlayer();
                    } else {
                        startPlaying();
                    }

                    isBigPlayer = false;
                    mIsCloseAd = true;
                }
            });

            // initialize only schedules launchLoadMain, which sets up own ads when authenticated
            // at that moment.
            if (Utils.isConnectedToInternet(mActivity))
                initialize();
        }

        // Runs asynchronously; a forced answer may arrive after Home has already been shown and
        // will replace it.
        verifyUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so network events reach onEventMainThread only
        // while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putAll(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * A failed check is ignored and the app carries on. A forced upgrade replaces the content and
     * sets needUpgrade, which blocks menu and drawer navigation. It also stops the wait for Home,
     * unregisters the two receivers from onCreate and releases the player. A non-forced upgrade
     * only shows a dialog.
     */
    private void verifyUpdate() {
        RestClient.getApiService().GetNeedUpgrade(new Callback<NeedUpgrade>() {
            @Override
            public void success(NeedUpgrade needUpgrade, Response response) {

                try {
                    // A null body or upgrade false leaves the app untouched.
                    if (needUpgrade != null && needUpgrade.upgrade) {
                        if (needUpgrade.force) {

                            // The blocking screen is built from the server's title, explanation
                            // and url.
                            Fragment fragment = FragmentMessageImportant.newInstance(MessageImportantType.NEED_UPGRADE, needUpgrade.title, needUpgrade.explanation, needUpgrade.url);
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.main_layout, fragment).commit();

                            ActivityMain.needUpgrade = true;
                            mHandler.removeCallbacks(runInitializeLoadMain);

                            // Unregistered here, which is why onDestroy skips them when
                            // needUpgrade is true.
                            ActivityMain.this.unregisterReceiver(broadcastRefreshReproReceiver);
                            ActivityMain.this.unregisterReceiver(broadcastRefreshPlayPauseReceiver);

                            // A failure to release the player is logged and does not stop the
                            // upgrade screen.
                            try {
                                PlayerService.externalRelease();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // The optional upgrade only shows a dialog, and navigation stays open.
                            Utils.ShowUpgradeDialog(ActivityMain.this, needUpgrade.message, needUpgrade.url);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Chooses the start content. When online and authenticated it shows Home and loads the banner.
     * When online but not yet authenticated it retries every 1000 ms through
     * runInitializeLoadMain. When offline it shows FragmentNoInternet under the tag "NO_INTERNET",
     * which onEventMainThread later looks up.
     */
    public void initializeLoadMain() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (Utils.isConnectedToInternet(mActivity)) {
            if (Auth.authenticated) {
                Fragment fragment = new FragmentHome();
                fragmentManager.beginTransaction().replace(R.id.main_layout, fragment).commit();

                // The banner is looked up and loaded only on the Home path, so mAdView stays null
                // otherwise, and onResume and onPause check for that.
                mAdView = (AdView) mActivity.findViewById(R.id.admob_banner);

                AdRequest adRequest = Utils.newAdRequest();

                mAdView.loadAd(adRequest);
            } else {
                mHandler.postDelayed(runInitializeLoadMain, 1000);
            }
        } else {
            Fragment fragment = new FragmentNoInternet();
            fragmentManager.beginTransaction().replace(R.id.main_layout, fragment, "NO_INTERNET").commit();
        }
    }

    /**
     * Starts loading a fresh interstitial. It needs onCreate to have assigned mInterstitialAd;
     * callers use it after a close and whenever an ad is wanted but not yet loaded.
     */
    public static void requestNewInterstitial() {
        AdRequest adRequest = Utils.newAdRequest();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Sets up the queue panel. It starts hidden and is opened by the player's show-playlist
     * button.
     */
    private void initPlayerPlaylist() {
        mPanelPlayerPlaylist = (SlidingPanel) findViewById(R.id.sp_player_playlist);
        mPanelPlayerPlaylist.setVisibility(View.GONE);

        mPlayerPlaylistView = (RecyclerView) findViewById(R.id.rv_player_playlist_list);
        mPlayerPlaylistView.setLayoutManager(new LinearLayoutManager(mActivity));
        mPlayerPlaylistView.setHasFixedSize(true);

        final TextView mPlayerPlaylistTitle = (TextView) findViewById(R.id.tv_player_playlist_title);

        mPlayerPlaylistClose = (ImageView) findViewById(R.id.ib_player_playlist_close);
        mPlayerPlaylistClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.hidePlayerPlaylist();
            }
        });

        ImageView mShowPlaylist = (ImageView) findViewById(R.id.iv_show_playlist);
        mShowPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel opens even with no data. In that case the title and adapter from the
                // previous opening stay in place.
                mPanelPlayerPlaylist.setVisibility(View.VISIBLE);
                mPanelPlayerPlaylist.startAnimation(animShow);

                if (Config.mCurrentData != null && Config.mCurrentData.size() > 0) {
                    mPlayerPlaylistTitle.setText(Config.mCurrentTitle);

                    // A new adapter is built on every opening from Config.mCurrentData and
                    // Config.mCurrentPosition, so the queue always reflects the latest selection.
                    AdapterPlayerPlaylistItem adapter = new AdapterPlayerPlaylistItem(mActivity, Config.mCurrentData, Config.mCurrentPosition);
                    mPlayerPlaylistView.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * Starts the slide-down animation and then sets GONE; the back button and the close icon both
     * use it.
     */
    public static void hidePlayerPlaylist() {
        mPanelPlayerPlaylist.startAnimation(animHide);
        mPanelPlayerPlaylist.setVisibility(View.GONE);
    }

    /**
     * Sets up the saved-playlists panel: close button, add button and the list. The list adapter
     * is filled later by showMyPlaylist.
     */
    private void initMyPlaylistLayout() {
        mPanelMyPlaylist = (SlidingPanel) findViewById(R.id.sp_myplaylist);
        mPanelMyPlaylist.setVisibility(View.GONE);

        mMyPlaylistClose = (ImageView) findViewById(R.id.ib_myplaylist_close);
        mMyPlaylistClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.hideMyPlayList();
            }
        });

        ImageView mMyPlaylistAdd = (ImageView) findViewById(R.id.iv_myplaylist_add);
        mMyPlaylistAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a name for a new playlist. With a non-empty name the playlist row is
                // saved, the songs are added and the panel closes; with an empty name nothing is
                // saved.
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

                alert.setTitle(mActivity.getResources().getString(R.string.app_name));
                alert.setMessage(mActivity.getResources().getString(R.string.message_add_playlist_2));

                final EditText input = new EditText(mActivity);

                alert.setView(input);

                alert.setPositiveButton(mActivity.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();

                        if (!value.equals("")) {
                            Playlist playlist = new Playlist();
                            playlist.name = value;
                            playlist.save();

                            // In batch mode every song is added with the extra false argument and
                            // one toast reports the count. For example, 12 songs lead to 12
                            // AddSongToPlaylist calls and a toast formatted with 12.
                            if (mByBatch) {
                                for (int i = 0; i < mCurrentDataSong.size(); i++) {
                                    Utils.AddSongToPlaylist(mActivity, playlist, mCurrentDataSong.get(i), false);
                                }
                                Toast.makeText(mActivity, String.format(mActivity.getResources().getString(R.string.message_add_3), mCurrentDataSong.size()), Toast.LENGTH_SHORT).show();
                            } else {
                                Utils.AddSongToPlaylist(mActivity, playlist, mCurrentSong);
                            }

                            mMyPlaylistClose.performClick();
                        }
                    }
                });

                alert.setNegativeButton(mActivity.getResources().getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancelado.
                            }
                        });

                alert.show();
            }
        });

        // The fixed-size hint tells the RecyclerView that its own size doesn't depend on the
        // adapter contents.
        mMyPlayListView = (RecyclerView) findViewById(R.id.rv_myplaylist);
        mMyPlayListView.setLayoutManager(new LinearLayoutManager(mActivity));
        mMyPlayListView.setHasFixedSize(true);

        mMessageEmpty = (TextView) findViewById(R.id.tv_message_empty);
    }

    /**
     * Starts the slide-down animation, then hides the panel.
     */
    public static void hideMyPlayList() {
        mPanelMyPlaylist.startAnimation(animHide);
        mPanelMyPlaylist.setVisibility(View.GONE);
    }

    /**
     * Opens the saved-playlists panel for one song. It reads every Playlist row through
     * ActiveAndroid, builds an adapter in mode 1 for that song, and shows the empty message only
     * when there are no rows.
     */
    public static void showMyPlaylist(Song song) {
        mByBatch = false;
        mCurrentSong = song;

        mPanelMyPlaylist.setVisibility(View.VISIBLE);
        mPanelMyPlaylist.startAnimation(animShow);

        // Made visible first and hidden again below once at least one playlist exists.
        mMessageEmpty.setVisibility(View.VISIBLE);

        ArrayList<Playlist> mPlaylistData = new ArrayList<>();

        List<Playlist> mList = new Select().from(Playlist.class).execute();

        mPlaylistData.addAll(mList);

        AdapterMyPlaylistRow mAdapter = new AdapterMyPlaylistRow(mActivity, mPlaylistData, 1, mCurrentSong);
        mMyPlayListView.setAdapter(mAdapter);

        if (mPlaylistData.size() > 0) {
            mMessageEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Batch version of showMyPlaylist. It keeps the whole song list for the adapter and for the
     * new-playlist dialog.
     */
    public static void showMyPlaylist(ArrayList<Song> mSongData) {
        mByBatch = true;
        mCurrentDataSong = mSongData;

        mPanelMyPlaylist.setVisibility(View.VISIBLE);
        mPanelMyPlaylist.startAnimation(animShow);

        mMessageEmpty.setVisibility(View.VISIBLE);

        ArrayList<Playlist> mPlaylistData = new ArrayList<>();

        List<Playlist> mList = new Select().from(Playlist.class).execute();

        mPlaylistData.addAll(mList);

        AdapterMyPlaylistRow mAdapter = new AdapterMyPlaylistRow(mActivity, mPlaylistData, 1, mCurrentDataSong);
        mMyPlayListView.setAdapter(mAdapter);

        if (mPlaylistData.size() > 0) {
            mMessageEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the small player's views and its play/pause button.
     */
    private void initSmallPlayer() {
        mSongName = (TextView) findViewById(R.id.tv_player_small_song);
        mArtistName = (TextView) findViewById(R.id.tv_player_small_artist);

        mPlayerImage = (ImageView) findViewById(R.id.iv_player_small_image);

        mLoadingSong = (ProgressBar) findViewById(R.id.pb_loading_song);

        mPauseSong = (ImageView) findViewById(R.id.iv_pause_song);

        mPlayerDuration = (TextView) findViewById(R.id.tv_player_duration);

        mPauseSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the service has a song list. Both players' icons change
                // together so they stay in sync. A user pause also sets pausedByUser on the
                // service.
                if (PlayerService.checkSongsList()) {
                    if (PlayerService.isPlaying) {
                        mPauseSong.setImageResource(R.drawable.ic_player_play);
                        mBigPlayerPause.setImageResource(R.drawable.ic_big_player_play);
                        PlayerService.pause();
                        PlayerService.pausedByUser = true;
                    } else {
                        mPauseSong.setImageResource(R.drawable.ic_player_pause);
                        mBigPlayerPause.setImageResource(R.drawable.ic_big_player_pause);
                        PlayerService.playSong();
                    }
                }
            }
        });

        // If the service is already playing when this instance is created, the panel is grown back
        // to its small height.
        if (PlayerService.isPlaying) {
            ActivityMain.showSmallPlayer();
        }
    }

    /**
     * Binds the big player and wires every one of its controls: artist link, play/pause, next,
     * previous, lyrics close, shuffle, add to playlist, song menu, volume and seek.
     */
    private void initBigPlayer() {
        mBigPlayerLoading = (ProgressBar) findViewById(R.id.pb_big_player_loading);
        mBigPlayerImage = (ImageView) findViewById(R.id.iv_big_player_image);
        mBigPlayerProgress = (SeekBar) findViewById(R.id.sb_big_player_progress);

        mBigPlayerTitle = (TextView) findViewById(R.id.tv_big_player_title);
        mBigPlayerSong = (TextView) findViewById(R.id.tv_big_player_song);
        mBigPlayerArtist = (TextView) findViewById(R.id.tv_big_player_artist);
        mBigPlayerCurrentTime = (TextView) findViewById(R.id.tv_big_player_current_time);
        mBigPlayerTotalTime = (TextView) findViewById(R.id.tv_big_player_total_time);

        mBigPlayerPause = (ImageView) findViewById(R.id.iv_big_player_pause);
        mBigPlayerArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored artist, the artist id comes from the current song, falling back
                // to FragmentArtist.mId.
                if (Config.mCurrentArtist == null) {
                    String artistId = Config.mCurrentData.get(Config.mCurrentPosition).getArtistId();

                    if (artistId == null) {
                        artistId = FragmentArtist.mId;
                    }

                    // If that artist's screen is already current, the player only collapses.
                    if ((Config.CURRENT_FRAGMENT.equals(Config.ARTIST)) && (FragmentArtist.mId.equals(artistId))) {
                        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else {
                        final String url_cache = "/artist.json." + artistId;

                        // The artist JSON is cached in preferences under "/artist.json." plus the
                        // id, for example "/artist.json.42". It is fetched from the server only
                        // when no cached value exists or Config.GetExpireList is set.
                        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {
                            RestAuthClient.getApiService().GetArtist(artistId, new Callback<DataArtist>() {
                                @Override
                                public void success(DataArtist data, Response response) {
                                    Artist artist = data.getResults();
                                    String stringList = new Gson().toJson(data);
                                    // A successful response is cached before the screen opens, so
                                    // the next tap reads it from preferences.
                                    Config.getPreference().putString(url_cache, stringList);

                                    openArtist(artist);
                                    hideBigPlayer();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // On failure the big player stays open and only a toast is
                                    // shown.
                                    Toast.makeText(mActivity, "Artist: " + mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            String dataList = Config.getPreference().getString(url_cache);

                            Type type = new TypeToken<DataArtist>() {
                            }.getType();

                            DataArtist data = new Gson().fromJson(dataList, type);

                            Artist artist = data.getResults();

                            openArtist(artist);
                            hideBigPlayer();
                        }
                    }
                } else {
                    // With a stored artist, the artist screen opens unless an artist screen is
                    // current or FragmentArtist.mId matches the song's artist. The player is
                    // hidden in both cases.
                    if (!((Config.CURRENT_FRAGMENT.equals(Config.ARTIST)) || (FragmentArtist.mId.equals(Config.mCurrentData.get(Config.mCurrentPosition).getArtistId())))) {
                        openArtist(Config.mCurrentArtist);
                    }

                    hideBigPlayer();
                }
            }
        });

        // Same toggle as the small player's button, with the two icons set in the opposite order.
        mBigPlayerPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlayerService.checkSongsList()) {
                    if (PlayerService.isPlaying) {
                        mBigPlayerPause.setImageResource(R.drawable.ic_big_player_play);
                        mPauseSong.setImageResource(R.drawable.ic_player_play);
                        PlayerService.pause();
                        PlayerService.pausedByUser = true;
                    } else {
                        mBigPlayerPause.setImageResource(R.drawable.ic_big_player_pause);
                        mPauseSong.setImageResource(R.drawable.ic_player_pause);
                        PlayerService.playSong();
                    }
                }
            }
        });

        ImageView mBigPlayerNext = (ImageView) findViewById(R.id.iv_big_player_next);
        mBigPlayerNext.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Skipping ahead may show an interstitial first. Utils.getExpireInterstitialAd
                // runs before the flag is read. isBigPlayer makes the ad close call next instead
                // of startPlaying.
                if (PlayerService.checkSongsList()) {
                    //Verify Interstitial Ad
                    Utils.getExpireInterstitialAd(mActivity);

                    isBigPlayer = true;

                    mBigPlayerLoading.setVisibility(View.VISIBLE);
                    mLoadingSong.setVisibility(View.VISIBLE);

                    // When an ad is due, a load is requested if needed, the dialog is shown and
                    // iniBigPlayerPlay is posted Config.timeToLoadAd later; otherwise the service
                    // skips to the next song at once.
                    if (Config.ShowInterstitial) {
                        if (!mInterstitialAd.isLoaded()) {
                            requestNewInterstitial();
                        }

                        mProgressDialog.show();

                        mHandler.postDelayed(iniBigPlayerPlay, Config.timeToLoadAd);
                    } else {
                        PlayerService.next();
                        ActivityMain.setupUISmallPlayer();
                    }
                }
            }
        });

        ImageView mBigPlayerPrevius = (ImageView) findViewById(R.id.iv_big_player_previus);
        mBigPlayerPrevius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back never shows an ad: it shows the spinners, moves the service back one
                // song and redraws.
                if (PlayerService.checkSongsList()) {
                    mBigPlayerLoading.setVisibility(View.VISIBLE);
                    mLoadingSong.setVisibility(View.VISIBLE);
                    PlayerService.previous();
                    ActivityMain.setupUISmallPlayer();
                }
            }
        });

        mPanelLyrics = (SlidingPanel) findViewById(R.id.sp_lyrics);
        mPanelLyrics.setVisibility(View.GONE);

        mLyricsClose = (ImageView) findViewById(R.id.iv_lyrics_close);
        // Only hides the lyrics panel. Its song-id memo stays, so reopening the same song's lyrics
        // skips the download.
        mLyricsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPanelLyrics.startAnimation(animHide);
                mPanelLyrics.setVisibility(View.GONE);
            }
        });

        mBigPlayerShuffle = (ImageView) findViewById(R.id.iv_big_player_shuffle);
        mBigPlayerShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared Config.playerShufleActive flag and swaps the icon to match.
                if (!Config.playerShufleActive) {
                    mBigPlayerShuffle.setImageResource(R.drawable.ic_shuffle_white_on);
                    Config.playerShufleActive = true;
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.shuffle_on), Toast.LENGTH_LONG).show();
                } else {
                    mBigPlayerShuffle.setImageResource(R.drawable.ic_shuffle_white_off);
                    Config.playerShufleActive = false;
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.shuffle_off), Toast.LENGTH_LONG).show();
                }
            }
        });

        ImageView mAddToMyPlaylist = (ImageView) findViewById(R.id.iv_add_to_myplaylist);
        mAddToMyPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses mSong, the song last drawn by setupUISmallPlayer, as the target of the add.
                ActivityMain.showMyPlaylist(mSong);
            }
        });

        ImageView mMenuSong = (ImageView) findViewById(R.id.iv_player_menu_song);
        mMenuSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showMenuOptionsSong(mActivity, v, mSong, false);
            }
        });

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        ImageView mBigPlayerVolume = (ImageView) findViewById(R.id.iv_big_player_volume);
        mBigPlayerVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ADJUST_SAME with FLAG_SHOW_UI brings up the system volume control without
                // changing the level.
                ActivityMain.this.mAudioManager.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            }
        });

        mBigPlayerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, and only while playing, so the receiver's setProgress
                // calls (fromUser false) cause no seek loop. For example, progress 90 seeks to
                // 90000.
                if (PlayerService.isPlaying && fromUser) {
                    PlayerService.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Opens the artist screen on the back stack, so Back returns to the previous screen.
     */
    private void openArtist(Artist artist) {
        FragmentArtist fragmentArtist = FragmentArtist.newInstance(artist);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_layout, fragmentArtist);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows the lyrics panel for a song. The hidden tv_lyrics_song_id view remembers whose lyrics
     * are loaded, so asking again for the same song just reopens the panel. Otherwise it reads the
     * preference cache under "/song-detail.json." plus the id, or fetches when that key is empty
     * or Config.GetExpireList is set.
     */
    public static void showLyrics(Song song) {
        final TextView mLyrics = (TextView) mActivity.findViewById(R.id.tv_lyrics);
        TextView mLyricsArtist = (TextView) mActivity.findViewById(R.id.tv_lyrics_artist);
        TextView mLyricsSong = (TextView) mActivity.findViewById(R.id.tv_lyrics_song);
        TextView mLyricsSongId = (TextView) mActivity.findViewById(R.id.tv_lyrics_song_id);

        // Compares the stored id text with the song id; a match skips loading entirely.
        if (!mLyricsSongId.getText().equals(song.getId())) {
            mProgressDialog.show();

            mLyricsArtist.setText(song.getArtist());
            mLyricsSong.setText("\"" + song.getSong() + "\"");
            // Stored before loading, so a second tap while the request is pending only reopens the
            // panel.
            mLyricsSongId.setText(song.getId());

            final String url_cache = "/song-detail.json." + song.getId();

            if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {
                RestAuthClient.getApiService().GetSongDetail(song.getId(), new Callback<DataSongs>() {
                    @Override
                    public void success(DataSongs data, Response response) {
                        String lyricsConte = "";

                        try {
                            // Takes the first song's lyrics and turns carriage returns into
                            // newlines. A missing song or null lyrics throws here and leaves the
                            // empty string.
                            lyricsConte = data.songs.get(0).getLyrics().replace("\r", "\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The literal text "null" and an empty result both become the no_lyric
                        // message.
                        if (lyricsConte.equals("null") || lyricsConte.length() == 0)
                            lyricsConte = mActivity.getResources().getString(R.string.no_lyric);

                        mLyrics.setText(lyricsConte);

                        mPanelLyrics.setVisibility(View.VISIBLE);
                        mPanelLyrics.startAnimation(animShow);

                        mProgressDialog.dismiss();

                        // The whole response is cached after the panel is shown, so later views of
                        // this song read preferences instead of the network.
                        String stringList = new Gson().toJson(data);
                        Config.getPreference().putString(url_cache, stringList);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mLyrics.setText(mActivity.getResources().getString(R.string.no_lyric));
                        // Forgotten, so opening the lyrics again asks once more.
                        mLyricsSongId.setText("");
                        mProgressDialog.dismiss();
                    }
                });
            } else {
                String dataList = Config.getPreference().getString(url_cache);

                Type type = new TypeToken<DataSongs>() {
                }.getType();

                // Parses the cached JSON back into DataSongs, then follows the same extraction and
                // fallback as the network path.
                DataSongs data = new Gson().fromJson(dataList, type);

                String lyricsConte = "";

                try {
                    lyricsConte = data.songs.get(0).getLyrics().replace("\r", "\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (lyricsConte.equals("null") || lyricsConte.length() == 0)
                    lyricsConte = mActivity.getResources().getString(R.string.no_lyric);

                mLyrics.setText(lyricsConte);

                mPanelLyrics.setVisibility(View.VISIBLE);
                mPanelLyrics.startAnimation(animShow);

                mProgressDialog.dismiss();
            }
        } else {
            // Same song as last time, so the already filled panel is only shown again.
            mPanelLyrics.setVisibility(View.VISIBLE);
            mPanelLyrics.startAnimation(animShow);
        }
    }

    /**
     * Makes a song list current together with its artist, grows the panel and selects the
     * position. An empty list changes nothing. A null list, or an invalid position reached inside
     * setSmallPlayer(int), throws and is only logged.
     */
    public static void setSmallPlayer(ArrayList<Song> mArrayList, int position, Artist artist) {
        try {
            if (mArrayList.size() > 0) {
                Config.mCurrentData = mArrayList;
                Config.mCurrentArtist = artist;
                ActivityMain.showSmallPlayer();
                ActivityMain.setSmallPlayer(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the overload above but leaves Config.mCurrentArtist unchanged. On any exception the
     * panel is hidden.
     */
    public static void setSmallPlayer(ArrayList<Song> mArrayList, int position) {
        try {
            if (mArrayList.size() > 0) {
                Config.mCurrentData = mArrayList;
                ActivityMain.showSmallPlayer();
                ActivityMain.setSmallPlayer(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityMain.hideSmallPlayer();
        }
    }

    /**
     * Central song selection. It stores the position, redraws both players and cancels steps left
     * over from an earlier selection, so with rapid taps only the last one plays. Choosing the
     * song whose id equals Config.mCurrentId does nothing more. Otherwise it stops playback, shows
     * the spinners, optionally prepares an ad and posts iniPlaySong after Config.timeToLoadAd.
     */
    public static void setSmallPlayer(int position) {
        isSelectSong = true;

        Config.mCurrentPosition = position;
        ActivityMain.setupUISmallPlayer();

        // For example, tapping song A and then song B before the delay ends removes A's pending
        // steps, and only B starts.
        mHandler.removeCallbacks(iniLoadSong);
        mHandler.removeCallbacks(iniPlaySong);

        // The position must index Config.mCurrentData, or get throws to the overload's catch.
        if (!Config.mCurrentId.equals(Config.mCurrentData.get(position).getId())) {
            // Runs before Config.ShowInterstitial is read below.
            Utils.getExpireInterstitialAd(mActivity);

            mPauseSong.setVisibility(View.GONE);

            mLoadingSong.setVisibility(View.VISIBLE);
            mBigPlayerLoading.setVisibility(View.VISIBLE);

            if (PlayerService.isPlaying)
                PlayerService.stop();

            // When an ad is due, a load is requested if none is ready, and the loading dialog
            // appears after 1000 ms.
            if (Config.ShowInterstitial) {
                if (!mInterstitialAd.isLoaded()) {
                    requestNewInterstitial();
                }
                mHandler.postDelayed(iniLoadSong, 1000);
            }

            mHandler.postDelayed(iniPlaySong, Config.timeToLoadAd);
        } else {
            // Reselecting the current song clears the flag at once, so the update receiver can
            // hide the spinners.
            isSelectSong = false;
        }
    }

    /**
     * Empties and hides the search box and closes the keyboard; a failure to close the keyboard is
     * only logged.
     */
    public static void hideSearchField() {
        ActivityMain.mSearchField.setText("");
        ActivityMain.mSearchField.setVisibility(View.GONE);

        try {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ActivityMain.mSearchField.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the search box, focuses it and asks for the keyboard implicitly; errors are logged.
     */
    public static void showSearchField() {
        ActivityMain.mSearchField.setVisibility(View.VISIBLE);
        ActivityMain.mSearchField.requestFocus();

        try {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(ActivityMain.mSearchField, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A zero panel height hides both the small bar and the big player.
     */
    public static void hideSmallPlayer() {
        mSlidingLayout.setPanelHeight(0);
    }

    /**
     * Grows the panel to min_small_player_height with a 250 ms animation. It does this only when
     * the height is zero or less, so calls while the bar already shows don't restart the
     * animation.
     */
    public static void showSmallPlayer() {
        if (mSlidingLayout.getPanelHeight() <= 0) {
            final int slideablePanelHeight = (int) mActivity.getResources().getDimension(R.dimen.min_small_player_height);

            final int animationDuration = 250;

            SlidingUpPanelResizeAnimation animation = new SlidingUpPanelResizeAnimation(mSlidingLayout, slideablePanelHeight, animationDuration);
            mSlidingLayout.startAnimation(animation);
        }
    }

    /**
     * Removes the panel height and collapses it, leaving no player on screen.
     */
    public static void hideBigPlayer() {
        mSlidingLayout.setPanelHeight(0);
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Opens the full player; onResume uses it when the intent asks for the big player.
     */
    public static void showBigPlayer() {
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Fills both players from Config.mCurrentData at Config.mCurrentPosition and resets the times
     * and progress. When the list is empty or the position is past its end, it hides the panel
     * instead; this happens after onDestroy has cleared the list.
     */
    private static void setupUISmallPlayer() {
        if (Config.mCurrentData.size() > 0 && Config.mCurrentPosition < Config.mCurrentData.size()) {
            mSong = Config.mCurrentData.get(Config.mCurrentPosition);

            //Small Player
            mSongName.setText(mSong.getSong());
            mArtistName.setText(mSong.getArtist());

            // Picasso shows a placeholder until the song image arrives, with separate placeholders
            // for the small and big images.
            Picasso.with(mActivity).load(mSong.getImage()).placeholder(R.drawable.ic_default_img_1)
                    .into(mPlayerImage);

            mPlayerDuration.setText("00:00 - 00:00");

            Picasso.with(mActivity).load(mSong.getImage()).placeholder(R.drawable.ic_default_img)
                    .into(mBigPlayerImage);

            mBigPlayerTitle.setText(Config.mCurrentTitle);
            mBigPlayerSong.setText(mSong.getSong());
            mBigPlayerArtist.setText(mSong.getArtist());

            mBigPlayerProgress.setProgress(0);

            try {
                // The seek maximum comes from the song's duration text. Text that doesn't parse
                // leaves the previous maximum in place until the first update broadcast sets it.
                mBigPlayerProgress.setMax(Integer.parseInt(mSong.getDuration()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            mBigPlayerProgress.setSecondaryProgress(0);

            mBigPlayerCurrentTime.setText("00:00");
            mBigPlayerTotalTime.setText("00:00");

            // The blurred background is loaded only on Honeycomb or newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mBackgroundPlayer.setVisibility(View.VISIBLE);

                Picasso.with(mActivity).load(mSong.getImage()).transform(new BlurTransformation(mActivity))
                        .into(mBackgroundPlayer);
            }
        } else {
            ActivityMain.hideSmallPlayer();
        }
    }

    /**
     * Starts PlayerService with a new Intent that carries the current index and the whole current
     * list, and keeps that intent in Config so it can be stopped later. Clearing isSelectSong lets
     * the update receiver swap the spinners for the pause icon.
     */
    public static void startPlaying() {
        Config.serviceIntent = null;
        Config.serviceIntent = new Intent(mActivity.getApplicationContext(), PlayerService.class);

        Config.serviceIntent.putExtra(Config.PLAYER_CURRENT_INDEX, Config.mCurrentPosition);
        Config.serviceIntent.putExtra(Config.PLAYER_LIST, Config.mCurrentData);

        mActivity.startService(Config.serviceIntent);

        ActivityMain.isSelectSong = false;
    }

    /**
     * Sets the play or pause icons from the service state. The refresh right after an interstitial
     * closes is skipped once, and mIsCloseAd is reset. A null intent always shows the play icons.
     */
    private static void toggleImagePlayPause(Intent intent) {
        if (ActivityMain.mIsCloseAd) {
            ActivityMain.mIsCloseAd = false;
        } else {
            if (intent != null && PlayerService.isPlaying) {
                mPauseSong.setImageResource(R.drawable.ic_player_pause);
                mBigPlayerPause.setImageResource(R.drawable.ic_big_player_pause);
            } else {
                mPauseSong.setImageResource(R.drawable.ic_player_play);
                mBigPlayerPause.setImageResource(R.drawable.ic_big_player_play);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that onResume reads the SHOWBIGPLAYER extra from the latest intent.
        setIntent(intent);
    }

    @Override
    protected void onResume() {

        // Runs before the receivers are registered, so the icons match the service state at once.
        toggleImagePlayPause(getIntent());

        super.onResume();
        // These three receivers are active only between onResume and onPause, so the screen
        // doesn't update progress or react to network changes while it is in the background.
        registerReceiver(broadcastUpdateReceiver, new IntentFilter(Config.PLAYER_SERVICE_UPDATE));
        registerReceiver(broadcastFinishReceiver, new IntentFilter(Config.PLAYER_SERVICE_FINISH));
        registerReceiver(broadcastNetWorkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mBroadcastIsRegistered = true;

        Intent intent = getIntent();
        boolean showBigPlayer = intent != null && intent.getBooleanExtra(Config.SHOWBIGPLAYER, false);

        // Redraws the players from Config, which may have changed while the activity was paused.
        setupUISmallPlayer();

        if (showBigPlayer)
            showBigPlayer();

        if (mAdView != null)
            mAdView.resume();

        MainApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        // The flag keeps unregistering paired with the registration in onResume.
        if (mBroadcastIsRegistered) {
            unregisterReceiver(broadcastUpdateReceiver);
            unregisterReceiver(broadcastFinishReceiver);
            unregisterReceiver(broadcastNetWorkReceiver);
            mBroadcastIsRegistered = false;
        }

        // Removes a loading dialog that may still be open, so it doesn't outlive the paused
        // screen.
        mProgressDialog.dismiss();

        if (mAdView != null)
            mAdView.pause();

        super.onPause();

        MainApplication.activityPaused();

        // Clears the one-shot skip so the next resume refresh sets the icons.
        mIsCloseAd = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Kept so changeSearchIcon can reach the search item later.
        menuToolbar = menu;

        return true;
    }

    /**
     * Replaces the icon of the first menu item. Before onCreateOptionsMenu runs, menuToolbar is
     * null and nothing happens.
     */
    public static void changeSearchIcon(int icon) {
        if (menuToolbar != null)
            menuToolbar.getItem(0).setIcon(mActivity.getResources().getDrawable(icon));
    }

    /**
     * Menu handling is ignored while a forced upgrade is shown. On the main layout, any item but
     * search opens the drawer. When offline, the close dialog is offered. Search uses the visible,
     * non-empty query; with a visible empty box it shows a toast; with a hidden box it opens an
     * empty search. Any other item acts as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!needUpgrade) {
            int id = item.getItemId();

            if (Config.isMainLayout && id != R.id.item_search) {
                mFragmentDrawer.openDrawer();
                return true;
            } else {
                if (!Utils.isConnectedToInternet(mActivity)) {

                    CloseApp();
                    return true;
                }

                switch (id) {
                    case R.id.item_search:
                        String query = ActivityMain.mSearchField.getText().toString();

                        Fragment fragment;

                        if (!query.equals("") && ActivityMain.mSearchField.getVisibility() == View.VISIBLE) {
                            fragment = FragmentSearch.newInstance(query);
                        } else {
                            fragment = FragmentSearch.newInstance("");
                        }

                        if (query.equals("") && ActivityMain.mSearchField.getVisibility() == View.VISIBLE) {
                            Toast.makeText(mActivity, "Ingresa un Artista o una Cancion para buscar.", Toast.LENGTH_SHORT).show();
                        } else {
                            FragmentTransaction transaction = ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.main_layout, fragment);
                            transaction.commit();
                        }

                        break;

                    default:
                        onBackPressed();
                        break;
                }
            }
        }

        // Every path, including the handled ones, still calls the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps drawer positions 0 to 5 to screens, and 6 asks to close the app; any other position
     * does nothing. The search box is hidden first in every case, even during a forced upgrade.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        ActivityMain.mSearchField.setVisibility(View.GONE);

        if (!needUpgrade) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = FragmentSearch.newInstance("");
                    break;
                case 1:
                    fragment = new FragmentHome();
                    break;
                case 2:
                    fragment = new FragmentMyPlaylist();
                    break;
                case 3:
                    fragment = new FragmentGenreList();
                    break;
                case 4:
                    fragment = new FragmentPlaylistList();
                    break;
                case 5:
                    fragment = FragmentApps.newInstance();
                    break;
                case 6:
                    CloseApp();
                    break;
                default:
                    break;
            }

            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();

                if (Utils.isConnectedToInternet(mActivity)) {
                    // An open big player is collapsed so the new screen can be seen.
                    if (mSlidingLayout != null && (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                            || mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }

                    fragmentManager.beginTransaction().replace(R.id.main_layout, fragment).commit();
                } else {
                    // Offline, the chosen screen is not shown; the no-internet screen replaces the
                    // content under its tag.
                    fragmentManager.beginTransaction().attach(fragment).replace(R.id.main_layout, new FragmentNoInternet(), "NO_INTERNET").commit();
                }

                // Runs the commit at once, so the new fragment is in place when this method
                // returns.
                getSupportFragmentManager().executePendingTransactions();

            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Back closes the topmost layer first: offline close dialog, drawer, queue panel, saved
     * playlists, lyrics and then the expanded player. After those layers, off the main layout it
     * uses the default back, on the main layout away from Home it returns to Home, and on Home it
     * asks to close. For example, with lyrics open over an expanded player, the first Back closes
     * the lyrics and the second collapses the player.
     */
    @Override
    public void onBackPressed() {
        if (!Utils.isConnectedToInternet(mActivity)) {
            CloseApp();
        } else if (mFragmentDrawer.isDrawerOpen()) {
            mFragmentDrawer.closeDrawer();
        } else if (mPanelPlayerPlaylist != null && mPanelPlayerPlaylist.getVisibility() == View.VISIBLE) {
            mPlayerPlaylistClose.performClick();
        } else if (mPanelMyPlaylist != null && mPanelMyPlaylist.getVisibility() == View.VISIBLE) {
            mMyPlaylistClose.performClick();
        } else if (mPanelLyrics != null && mPanelLyrics.getVisibility() == View.VISIBLE) {
            mLyricsClose.performClick();
        } else if (mSlidingLayout != null && (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            // Collapsing over Home marks the main layout again, so the menu opens the drawer.
            if (Config.CURRENT_FRAGMENT.equals(Config.HOME))
                Config.isMainLayout = true;
        } else if (!Config.isMainLayout) {
            super.onBackPressed();
        } else if (!Config.CURRENT_FRAGMENT.equals(Config.HOME)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = new FragmentHome();
            fragmentManager.beginTransaction().replace(R.id.main_layout, fragment).commit();
        } else {
            CloseApp();
        }
    }

    /**
     * Tries to show the own-ad layer. If it is shown, finishing waits for onClosedAds; if not, the
     * panel is hidden and the activity finishes at once.
     */
    public void CloseActivity() {
        boolean showed = AdsOwnLayer.with(this).setOnClosedListener(this).show(true);

        if (!showed) {
            ActivityMain.hideSmallPlayer();
            mActivity.finish();
        }
    }

    /**
     * EventBus delivers this on the main thread because of the method name. Offline, it pauses
     * playback, shows play icons, collapses the big player or hides the small one, and shows the
     * no-internet screen. Online, it only reveals that screen's button when the screen is visible.
     */
    public void onEventMainThread(NetworkStateChanged event) {

        if (!event.isInternetConnected()) {
            if (PlayerService.isPlaying)
                PlayerService.pause();

            mBigPlayerPause.setImageResource(R.drawable.ic_big_player_play);
            mPauseSong.setImageResource(R.drawable.ic_player_play);

            // An expanded player is only collapsed here; onPanelCollapsed then hides it, since it
            // checks the connection.
            if (mSlidingLayout != null && (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (mSlidingLayout != null && mSlidingLayout.getPanelHeight() > 0) {
                ActivityMain.hideSmallPlayer();
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = new FragmentNoInternet();
            fragmentManager.beginTransaction().replace(R.id.main_layout, fragment, "NO_INTERNET").commit();
        } else {
            FragmentNoInternet myFragment = (FragmentNoInternet) getSupportFragmentManager().findFragmentByTag("NO_INTERNET");
            if (myFragment != null && myFragment.isVisible()) {
                FragmentNoInternet.showButton();
            }
        }
    }

    @Override
    public void onStop() {
        // Stops event delivery while the activity is not started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Every pending step of this activity (auth wait, own ads, song selection, big-player
        // next) is removed here.
        mHandler.removeCallbacksAndMessages(null);

        // A forced upgrade has already unregistered these receivers
        if (!needUpgrade) {
            // These two were registered in onCreate; the three from onResume have already been
            // removed in onPause.
            unregisterReceiver(broadcastRefreshReproReceiver);
            unregisterReceiver(broadcastRefreshPlayPauseReceiver);
        }

        PlayerService.externalRelease();

        AdsOwnLayer.dispose();

        // Stops the service started by startPlaying, if any.
        if (Config.serviceIntent != null) {
            mActivity.stopService(Config.serviceIntent);
        }

        Config.playerServiceStarted = false;

        Config.serviceIntent = null;
        // Resetting the current id to empty makes the next selection always differ, so it always
        // starts playback. Clearing the shared list makes setupUISmallPlayer hide the panel.
        Config.mCurrentId = "";
        Config.mCurrentPosition = -1;

        Config.mCurrentData.clear();

        finish();
        super.onDestroy();
    }

    @Override
    public void onClosedAds() {
        // Own ad closed after the user confirmed leaving, so the activity finishes now.
        ActivityMain.hideSmallPlayer();
        mActivity.finish();
    }

    /**
     * Asks before leaving. OK stops the service only when it was started and its intent exists,
     * clears both service flags and goes on to CloseActivity; Cancel does nothing.
     */
    public void CloseApp() {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

        alert.setTitle(mActivity.getResources().getString(R.string.app_name));
        alert.setMessage(mActivity.getResources().getString(R.string.close_message));

        alert.setPositiveButton(mActivity.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (Config.serviceIntent != null && Config.playerServiceStarted) {
                    mActivity.stopService(Config.serviceIntent);
                }

                Config.playerServiceStarted = false;
                Config.serviceIntent = null;

                CloseActivity();
            }
        });

        alert.setNegativeButton(mActivity.getResources().getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelado.
                    }
                });

        alert.show();
    }

    /**
     * Defers own-ad setup by 500 ms; onDestroy removes it if it is still pending.
     */
    private void initialize() {
        mHandler.postDelayed(runLaunchLoadMain, 500);
    }

    /**
     * Own ads are set up only if authentication has finished by then, and there is no retry.
     */
    private void launchLoadMain() {
        if (Auth.authenticated) {
            AdsOwnLayer.initialize(this);
        }
    }
}
