/*
 * Collects static helpers that the app's screens call directly: toolbar styling, popup menus for
 * songs, playlists and albums, saving songs into playlists, sharing, analytics hits, dialogs, and
 * time-based gating of ads and list refreshes. Menu handlers pass work back through ActivityMain's
 * static methods, the stored playlist model and the REST client, then refresh FragmentMyPlaylist
 * so the list shows the change. The gating helpers read a stored expiry timestamp, compare it with
 * now, set a Config flag or return a boolean, and write a new expiry once the old one has passed.
 * Several helpers cast the given Context to Activity or AppCompatActivity, so callers must pass an
 * activity, not an application context.
 */
package com.zentabex.musicarelajante.extras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.zentabex.musicarelajante.ActivityMain;
import com.zentabex.musicarelajante.MainApplication;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.fragments.FragmentMyPlaylist;
import com.zentabex.musicarelajante.model.Playlist;
import com.zentabex.musicarelajante.pojo.Album;
import com.zentabex.musicarelajante.pojo.DataSongs;
import com.zentabex.musicarelajante.pojo.Song;
import com.zentabex.musicarelajante.rest.RestAuthClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds no state of its own; the only shared state it touches is static fields on Config and the
 * stored preferences.
 */
public class Utils {
    public static boolean isConnectedToInternet(Context mContext) {
        // Delegates the check to CheckInternetConnection, building a new helper on each call.
        CheckInternetConnection cd = new CheckInternetConnection(mContext);
        return cd.isConnectingToInternet();
    }

    // get actionBar past Honeycomb Version
    public static float GetActionBarHeight(Context mContext) {
        // obtainStyledAttributes needs an array, and the branch below uses the framework attribute
        // on API 11 and up and the app's own attribute on older releases.
        final int attr[] = new int[]{android.R.attr.actionBarSize};
        if (Build.VERSION.SDK_INT >= 11)
            attr[0] = android.R.attr.actionBarSize;
        else
            attr[0] = R.attr.actionBarSize;
        TypedArray ta = mContext.getTheme().obtainStyledAttributes(attr);
        // Reads the resolved size in pixels, or 0 if the theme does not define it; recycle must
        // come after the read, because the TypedArray goes back to a pool and must not be used
        // afterwards.
        final float actionBarHeight = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
        return actionBarHeight;
    }


    /**
     * Resolves the string resource and applies the drawer-icon style; SetActionBarBackStyle does
     * the same with the left-arrow icon.
     */
    public static void SetActionBarStyleAndTitle(Context mContext, int resource) {
        SetActionBarStyleAndTitle(mContext, mContext.getResources().getString(resource));
    }

    public static void SetActionBarStyleAndTitle(Context mContext, String title) {
        SetActionBarStyle(mContext, title, R.drawable.ic_ab_drawer);
    }

    public static void SetActionBarBackStyle(Context mContext, int resource) {
        SetActionBarBackStyle(mContext, mContext.getResources().getString(resource));
    }

    public static void SetActionBarBackStyle(Context mContext, String title) {
        SetActionBarStyle(mContext, title, R.drawable.ic_arrow_left);
    }


    /**
     * Shared body of the dark-title variants. It requires an AppCompatActivity whose layout has a
     * toolbar with id toolbar and whose support action bar has been set; otherwise the cast fails
     * or a null is dereferenced.
     */
    public static void SetActionBarStyle(Context mContext, String title, int resource) {

        Toolbar mToolbar = (Toolbar) ((AppCompatActivity) mContext).findViewById(R.id.toolbar);

        mToolbar.setNavigationIcon(resource);
        mToolbar.setTitleTextColor(mContext.getResources().getColor(R.color.color_800));


        Drawable mActionBarBackgroundDrawable = mToolbar.getBackground();
        // 255 is the top of the 0 to 255 alpha range, so the toolbar background is made fully
        // opaque before it becomes the action bar background.
        mActionBarBackgroundDrawable.setAlpha(255);

        ((AppCompatActivity) mContext).getSupportActionBar().setBackgroundDrawable(
                mActionBarBackgroundDrawable);
        ((AppCompatActivity) mContext).getSupportActionBar().setTitle(title);

        // Also swaps the search icon through ActivityMain's static method, so this style always
        // comes with the grey search icon.
        ActivityMain.changeSearchIcon(R.drawable.ic_search_grey600_24dp);
    }

    public static void SetActionBarWhiteStyleAndTitle(Context mContext, int resource) {
        SetActionBarWhiteStyleAndTitle(mContext, mContext.getResources().getString(resource));
    }

    /**
     * Same steps as SetActionBarStyle, but with the white drawer icon and the light title color,
     * and it leaves the search icon unchanged.
     */
    public static void SetActionBarWhiteStyleAndTitle(Context mContext, String title) {

        Toolbar mToolbar = (Toolbar) ((AppCompatActivity) mContext).findViewById(R.id.toolbar);

        mToolbar.setNavigationIcon(R.drawable.ic_ab_drawer_white);
        mToolbar.setTitleTextColor(mContext.getResources().getColor(R.color.color_1000w));


        Drawable mActionBarBackgroundDrawable = mToolbar.getBackground();
        mActionBarBackgroundDrawable.setAlpha(255);

        ((AppCompatActivity) mContext).getSupportActionBar().setBackgroundDrawable(
                mActionBarBackgroundDrawable);
        ((AppCompatActivity) mContext).getSupportActionBar().setTitle(title);

    }

    /**
     * Rewrites the size suffix in an image URL to select another variant. It returns an empty
     * string for a null or empty input or for any size other than 1, 2, 3, 5 or 7. Each case swaps
     * only one specific source suffix: for example, size 5 on "a-3.jpg" returns it unchanged,
     * because only "-1.jpg" is replaced.
     */
    public static String ReplaceImage(String image, int replace) {

        String urlImage = "";

        // image size suffixes
        String replace1 = "-1.jpg";
        String replace2 = "-2.jpg";
        String replace3 = "-3.jpg";
        String replace5 = "-5.jpg";
        String replace7 = "-7.jpg";

        if (ValidateString(image)) {

            switch (replace) {
                case 1:
                    urlImage = image.replace(replace3, replace1);
                    break;
                case 2:
                    // Size 2 accepts either a -3 or a -1 source: "cover-3.jpg" becomes
                    // "cover-2.jpg" after the first replace, and the second replace then finds
                    // nothing to change.
                    String aux = image.replace(replace3, replace2);
                    urlImage = aux.replace(replace1, replace2);


                    break;
                case 3:
                    urlImage = image.replace(replace1, replace3);
                    break;

                case 5:
                    urlImage = image.replace(replace1, replace5);
                    break;
                case 7:
                    urlImage = image.replace(replace1, replace7);
                    break;

                default:
                    break;
            }


        }

        return urlImage;
    }


    /**
     * True only for a non-null string of length one or more; whitespace-only strings pass.
     */
    public static boolean ValidateString(String myString) {
        if (myString == null || myString.length() <= 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Formats a count of seconds as mm:ss with zero padding. For example, 125 gives min 2 and sec
     * 5, so "02:05", and 45 gives "00:45". Minutes are not capped at 59 and can grow past two
     * digits: 6000 gives "100:00".
     */
    public static String getTotalDuration(int duration) {

        String secPrefix;
        String minPrefix;
        int min = 0,
                sec;

        if (duration < 60) {
            sec = duration;
        } else {
            min = (duration / 60);
            sec = (duration % 60);
        }

        secPrefix = (sec < 10) ? "0" : "";
        minPrefix = (min < 10) ? "0" : "";
        return minPrefix + min + ":" + secPrefix + sec;
    }


    /**
     * Integer division drops the remainder, so 1999 ms gives 1.
     */
    public static int toSeconds(int milisec) {
        return milisec / 1000;
    }

    public static void showMenuOptionsSong(final Context context, View v, final Song song) {
        showMenuOptionsSong(context, v, song, true);
    }

    /**
     * Builds the per-song popup from menu_song. When showFirst is false, the item at index 0 is
     * hidden, so this depends on that item's position in the menu resource.
     */
    public static void showMenuOptionsSong(final Context context, View v, final Song song, boolean showFirst) {

        PopupMenu popup = new PopupMenu(context, v);


        popup.getMenuInflater().inflate(R.menu.menu_song, popup.getMenu());


        if (!showFirst) {
            popup.getMenu().getItem(0).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                boolean eventHandled = false;
                // Returning true tells PopupMenu the click was consumed; an unknown id falls
                // through and returns false.
                switch (item.getItemId()) {


                    case R.id.menu_add_playlist:
                        ActivityMain.showMyPlaylist(song);
                        eventHandled = true;
                        break;

                    case R.id.menu_show_lyrics:

                        ActivityMain.showLyrics(song);
                        eventHandled = true;
                        break;

                    case R.id.menu_shared_song:
                        // ShareLink puts the site base in front of the song's url, so url is used
                        // as a path suffix.
                        ShareLink(context, song.getUrl());
                        eventHandled = true;
                        break;

                    default:
                        break;


                }
                return eventHandled;

            }
        });
        popup.show();

    }


    /**
     * Popup for a stored playlist that offers delete and rename, each confirmed through an
     * AlertDialog.
     */
    public static void showMenuOptionsPlaylist(final Context context, View v, final Playlist playlist) {

        PopupMenu popup = new PopupMenu(context, v);


        popup.getMenuInflater().inflate(R.menu.menu_playlist, popup.getMenu());


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                boolean eventHandled = false;
                switch (item.getItemId()) {

                    case R.id.menu_playlist_delete:

                        // Any exception while building or showing the dialog is shown in a toast,
                        // and the click still counts as handled.
                        try {

                            AlertDialog.Builder alert = new AlertDialog.Builder(context);

                            alert.setTitle(context.getResources().getString(R.string.app_name));
                            alert.setMessage(context.getResources().getString(R.string.message_delete_playlist));


                            alert.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Songs are deleted before their playlist, so no song row is
                                    // left referring to a removed playlist id. Both deletes run
                                    // inside the dialog's click handler on the UI thread.
                                    new Delete().from(com.zentabex.musicarelajante.model.Song.class).where("Playlist = ?", playlist.getId()).execute();
                                    new Delete().from(Playlist.class).where("Id = ?", playlist.getId()).execute();
                                    Toast.makeText(context, context.getResources().getString(R.string.playlist_removed), Toast.LENGTH_SHORT).show();
                                    // Reloads the list through FragmentMyPlaylist's static method
                                    // so the removed playlist disappears from view.
                                    FragmentMyPlaylist.getMyPlaylist();

                                }
                            });

                            // The cancel handler is empty, so the dialog just closes.
                            alert.setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });

                            alert.show();
                            eventHandled = true;

                        } catch (Exception e) {
                            Toast.makeText(context, "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
                            eventHandled = true;
                        }
                        break;
                    case R.id.menu_playlist_update:

                        try {

                            AlertDialog.Builder alert = new AlertDialog.Builder(context);

                            alert.setTitle(context.getResources().getString(R.string.app_name));
                            alert.setMessage(context.getResources().getString(R.string.message_update_playlist));

// Set an EditText view to get user input
                            final EditText input = new EditText(context);


                            alert.setView(input);


                            alert.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String value = input.getText().toString();

                                    // An empty name is ignored without a message; a name made only
                                    // of spaces is saved.
                                    if (!value.equals("")) {
                                        // Loads the row by id and changes only its name before
                                        // saving, not the passed playlist object.
                                        Playlist tPlaylist = Playlist.load(Playlist.class, playlist.getId());
                                        tPlaylist.name = value;
                                        tPlaylist.save();
                                        Toast.makeText(context, "Playlist Updated", Toast.LENGTH_SHORT).show();
                                        FragmentMyPlaylist.getMyPlaylist();
                                    }

                                }
                            });

                            alert.setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });

                            alert.show();

                            eventHandled = true;
                        } catch (Exception e) {
                            Toast.makeText(context, "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
                            eventHandled = true;
                        }
                        break;

                    default:
                        break;

                }
                return eventHandled;

            }
        });
        popup.show();

    }


    public static void showMenuOptionsAlbum(final Context context, View v, final Album album) {

        PopupMenu popup = new PopupMenu(context, v);


        popup.getMenuInflater().inflate(R.menu.menu_album, popup.getMenu());


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                boolean eventHandled = false;
                switch (item.getItemId()) {


                    case R.id.menu_add_album_to_playlist:

                        // Fetches the album's songs asynchronously. Retrofit calls success or
                        // failure later, so eventHandled is already true before any result
                        // arrives.
                        RestAuthClient.getApiService().GetAlbumDetailSongs(album.getId(), new Callback<DataSongs>() {
                            @Override
                            public void success(DataSongs data, Response response) {

                                ArrayList<Song> mSongData = data.getResults();
                                // Passes the whole result list to the list overload of
                                // showMyPlaylist.
                                ActivityMain.showMyPlaylist(mSongData);


                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(context, "Album Song: " + context.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                            }
                        });

                        eventHandled = true;
                        break;


                    default:
                        break;


                }
                return eventHandled;

            }
        });
        popup.show();

    }


    /**
     * Convenience overload that always shows the confirmation toast.
     */
    public static void AddSongToPlaylist(Context context, Playlist playlist, Song song) {
        AddSongToPlaylist(context, playlist, song, true);
    }

    /**
     * Copies each field of the network song into a new stored song row linked to the playlist,
     * then increments the playlist's stored song count. No check for an existing copy is made, so
     * adding the same song twice creates two rows and raises the count by two.
     */
    public static void AddSongToPlaylist(Context context, Playlist playlist, Song song, Boolean showMessage) {

        com.zentabex.musicarelajante.model.Song tSong = new com.zentabex.musicarelajante.model.Song();
        tSong.songId = song.getId();
        tSong.album = song.getAlbum();
        tSong.artist = song.getArtist();
        tSong.duration = song.getDuration();
        tSong.image1 = song.image1;
        tSong.mp3 = song.getMp3();
        tSong.song = song.getSong();
        tSong.url = song.url;
        tSong.playlist = playlist;
        tSong.save();

        // The count is read from the row loaded by id, not from the passed playlist object.
        Playlist tPlaylist = Playlist.load(Playlist.class, playlist.getId());
        tPlaylist.totalSongs = tPlaylist.totalSongs + 1;
        tPlaylist.save();

        if (showMessage) {
            Toast.makeText(context, context.getResources().getString(R.string.message_add_2), Toast.LENGTH_SHORT).show();
        }
    }


    public static void ShareLink(Context context, String link) {

        // A null link shares only the site base; otherwise link is appended as is, so it needs a
        // leading slash to form a path.
        String linkToShare = "http://www.app-website.example" + ((link == null) ? "" : link);

        Intent sintent = new Intent(android.content.Intent.ACTION_SEND);
        sintent.setType("text/plain");
        sintent.putExtra(android.content.Intent.EXTRA_TEXT, linkToShare);
        sintent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_title));

        // Wraps the send intent in a chooser so the user picks the target app, then logs the full
        // shared link as an analytics event in the share category.
        context.startActivity(Intent.createChooser(sintent, context.getResources().getString(R.string.share)));
        gaSendEvent(context, linkToShare, Config.GASHARE_Category);
    }


    /**
     * Records a screen view on the app tracker. Any exception, including the ClassCastException
     * from a context that is not an Activity, is caught and only printed, so an analytics failure
     * does not reach the caller.
     */
    public static void gaSendView(Context context, String screen) {

        try {
            Tracker t = ((MainApplication) ((Activity) context).getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

            t.setScreenName(screen);
            t.send(new HitBuilders.AppViewBuilder().build());

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends an event with the given category and action, using the same tracker lookup and error
     * handling as gaSendView.
     */
    public static void gaSendEvent(Context context, String eventName, String categoryName) {

        try {
            Tracker t = ((MainApplication) ((Activity) context).getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

            t.send(new HitBuilders.EventBuilder()
                    .setCategory(categoryName)
                    .setAction(eventName)
                    .build());

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Tests for the package by looking it up: getPackageInfo throws NameNotFoundException when the
     * package is absent, and that is the only path that sets found to false.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        boolean found = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }


    /**
     * Builds a default ad request with no targeting options set.
     */
    public static AdRequest newAdRequest() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        return adRequestBuilder.build();
    }


    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, always
     * 32 characters long. The empty string comes back only if MD5 is unavailable.
     */
    final public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps a negative byte into 0 to 255, so byte -1 becomes 255 and
                // prints as ff; the loop below pads values under 16, so 10 becomes 0a.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }


    /**
     * Sets Config.ShowInterstitial to true only when a stored expiry has passed, and then moves
     * the expiry 25 minutes ahead. On the first run it only stores an expiry and leaves the flag
     * false, so the first interstitial waits 25 minutes.
     */
    public static void getExpireInterstitialAd(Context context) {
        Config.ShowInterstitial = false;
        SharedPreferences settings = context.getSharedPreferences("musicarelajanteonline.com_CacheWDG", 0);
        final String NAME_EXPIRE = "musicarelajanteonline.com_CacheExpire";
        final String _expireDate = settings.getString(NAME_EXPIRE, null);
        if (_expireDate == null) {
            setExpireInterstitialAd(context);
        } else {
            try {

                Calendar _calendar = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Formatting and parsing the current time gives both dates the same one-second
                // precision and local time zone before they are compared.
                String _currentDate = df.format(_calendar.getTime());

                Date _currentD = df.parse(_currentDate);
                Date _expireD = df.parse(_expireDate);

                // The comparison is strictly less than, so at the same second the flag stays
                // false.
                if (_expireD.getTime() < _currentD.getTime()) {
                    Config.ShowInterstitial = true;
                    setExpireInterstitialAd(context);
                }

            } catch (Exception e) {
                // A stored value that cannot be parsed leaves the flag false and is not rewritten,
                // so every later call takes this same path.
                e.printStackTrace();
                Config.ShowInterstitial = false;
            }


        }
    }

    /**
     * Stores now plus 25 minutes as text in the same format the reader parses; apply writes the
     * change asynchronously.
     */
    public static void setExpireInterstitialAd(Context context) {
        SharedPreferences settings = context.getSharedPreferences("musicarelajanteonline.com_CacheWDG", 0);
        final String NAME_EXPIRE = "musicarelajanteonline.com_CacheExpire";
        Calendar _calendar = Calendar.getInstance();
        _calendar.add(Calendar.MINUTE, 25);

        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String _expireDate = df1.format(_calendar.getTime());


        SharedPreferences.Editor editor = settings.edit();
        editor.putString(NAME_EXPIRE, _expireDate);

        editor.apply();
    }


    /**
     * OK opens Config.UrlUpgrade through ACTION_VIEW; cancel only closes the dialog.
     */
    public static void ShowUpgradeDialog(final Context context) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(context.getResources().getString(R.string.app_name));
        alert.setMessage(context.getResources().getString(R.string.upgrade_app)); //message

        alert.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.UrlUpgrade));
                context.startActivity(browserIntent);

            }
        });

        alert.setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();

    }


    /**
     * Variant with a caller-supplied message and URL. setCancelable(false) means back or an
     * outside tap cannot dismiss it, so the user must choose one of the two buttons.
     */
    public static void ShowUpgradeDialog(final Context context, String urlMessage, final String urlString) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setCancelable(false);

        alert.setTitle(context.getResources().getString(R.string.app_name));
        alert.setMessage(urlMessage);

        alert.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                context.startActivity(browserIntent);

            }
        });


        alert.setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();

    }


    /**
     * Makes a blocking GET request, so it must run off the main thread, where Android raises
     * NetworkOnMainThreadException. It returns true only for status 200; any other code, including
     * a redirect, or any exception gives false.
     */
    public static boolean existsApiUrl(String URLName) {
        boolean result = false;

        try {
            // setFollowRedirects is static, so it applies to every HttpURLConnection opened later
            // in the process, not only this one.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod("GET");
            if (con.getResponseCode() == 200) {
                result = true;
            }
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Same scheme as setExpireInterstitialAd, but with its own key and a 24-hour window.
     */
    public static void setExpireList(Context context) {
        SharedPreferences settings = context.getSharedPreferences("musicarelajanteonline.com_CacheWDG", 0);
        final String NAME_EXPIRE = "musicarelajanteonline.com_CacheExpire_List";
        Calendar _calendar = Calendar.getInstance();
        _calendar.add(Calendar.HOUR, 24);

        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String _expireDate = df1.format(_calendar.getTime());


        SharedPreferences.Editor editor = settings.edit();
        editor.putString(NAME_EXPIRE, _expireDate);

        editor.apply();
    }


    /**
     * Sets Config.GetExpireList to true at most once per 24-hour window, using the same
     * parse-and-compare steps as getExpireInterstitialAd. The first run stores an expiry and
     * leaves the flag false.
     */
    public static void getExpireList(Context context) {
        Config.GetExpireList = false;
        SharedPreferences settings = context.getSharedPreferences("musicarelajanteonline.com_CacheWDG", 0);
        final String NAME_EXPIRE = "musicarelajanteonline.com_CacheExpire_List";
        final String _expireDate = settings.getString(NAME_EXPIRE, null);
        if (_expireDate == null) {
            setExpireList(context);
        } else {
            try {

                Calendar _calendar = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String _currentDate = df.format(_calendar.getTime());

                Date _currentD = df.parse(_currentDate);
                Date _expireD = df.parse(_expireDate);

                if (_expireD.getTime() < _currentD.getTime()) {
                    Config.GetExpireList = true;
                    setExpireList(context);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Config.GetExpireList = false;
            }


        }
    }


    /**
     * Both checks and renews: it returns true when no expiry is stored under the given key or the
     * stored one has passed, and in both cases saves now plus minExpire minutes. For example, with
     * minExpire 10 the first call returns true, and the next true comes only after ten minutes
     * have passed.
     */
    public static boolean setExpireAds(Context mContext, String NAME_EXPIRE, int minExpire) {

        boolean mShow = false;

        final String _expireDate = PreferencesDB.own(mContext).getString(NAME_EXPIRE);

        // An empty stored value counts as no expiry and goes to the else branch.
        if (!_expireDate.equals("") && _expireDate.length() != 0) {

            try {

                Calendar _calendar = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String _currentDate = df.format(_calendar.getTime());

                Date _currentD = df.parse(_currentDate);
                Date _expireD = df.parse(_expireDate);

                if (_expireD.getTime() < _currentD.getTime()) {
                    mShow = true;
                    saveExpireAds(mContext, NAME_EXPIRE, minExpire);
                }

            } catch (Exception e) {
                // An unparsable stored value returns false and is not replaced.
                e.printStackTrace();
                mShow = false;
            }
        } else {
            mShow = true;
            saveExpireAds(mContext, NAME_EXPIRE, minExpire);
        }

        return mShow;

    }


    /**
     * Writes now plus minExpire minutes under the caller's key through PreferencesDB, not through
     * the named preferences file that the fixed-key helpers above use.
     */
    private static void saveExpireAds(Context mContext, String NAME_EXPIRE, int minExpire) {

        Calendar _calendar = Calendar.getInstance();
        _calendar.add(Calendar.MINUTE, minExpire);

        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String _expireDate = df1.format(_calendar.getTime());


        PreferencesDB.own(mContext).putString(NAME_EXPIRE, _expireDate);

    }


    /**
     * Reads the whole stream as text in the platform default charset and ends every line,
     * including the last, with the system line separator. Neither this method nor the reader
     * closes the stream, so closing it is the caller's job.
     */
    public static String fromStream(InputStream in) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);
        }
        return out.toString();
    }
}
