/*
 * Holds the app-wide constants and the mutable static state shared across the player: server paths
 * and cache keys, preference keys, broadcast action strings for the service, widget and
 * notification, and the in-memory playlist with its current position. The playlist and position
 * live in static fields and fall back to the TinyDB store, which is created on first use from the
 * application context. getCurrentData and getCurrentPosition read that store whenever memory holds
 * nothing, so dataIsEmpty and the position check may also touch storage.
 */
package com.zentabex.musicarelajante.extras;

import android.content.Context;
import android.content.Intent;

import com.zentabex.musicarelajante.MainApplication;
import com.zentabex.musicarelajante.pojo.Artist;
import com.zentabex.musicarelajante.pojo.Song;

import java.util.ArrayList;

public class Config {

	/**
	 * Starts null and is created by the first getPreference call, so read it only through that
	 * method.
	 */
	private static TinyDB Preference = null;

	public static final String BASE_PREFERENCE = "com.zentabex.musicarelajante.prefference.data";
	public static final String BASE_PACKAGE_NAME = "com.zentabex.musicarelajante.";
	public static final String BASE_URL = "http://api.calmsounds.example/";
	public static final String PLAYER_BASE_SERVICE = "com.zentabex.musicarelajante.";
	public static final String CDN_DOMAIN = "http://cdn.calmsounds.example/artists/";
	public static final String DOMAIN = "http://www.calmsounds.example";
	public static final int timeToLoadAd = 2000;
	public static String PackageName;
	public static String DeviceId;
	public static int deviceWidth;
	public static int deviceHeight;
	public static int deviceDensityDpi;
	public static final int MinWidthDevice = 480;
	/**
	 * NotificationHandler.create resets this to 2.
	 */
	public static int imageToLoad = 2;
	public static boolean isMainLayout = false;

	/**
	 * Path suffixes without a host; the entries built from BASE_URL are instead full prefixes
	 * ending in an open query parameter, ready for a term or id to be appended.
	 */
	public static final String TOP_ARTISTS_URL     = "/artists.json";
	public static final String ARTIST_URL          = "/artist.json";
	public static final String ALBUMS_URL          = "/albums.json";
	public static final String ALBUMS_DETAIL_URL   = "/album-songs.json";
	public static final String ARTISTS_DETAIL_URL  = "/artist-songs.json";
	public static final String SEARCH_SONGS_URL    = BASE_URL + "search.json?q=";
	public static final String TOP_SONGS_URL       = "/top.json";
	public static final String SONG_DETAIL_URL     = "/song-detail.json";    
	public static final String SEARCH_ARTISTS_URL  = BASE_URL + "artists-search.json?q=";
	public static final String FULL_SEARCH         = "/full-search.json";
	public static final String SEARCH_MUSIC        = "/music-search.json";

	public static final String TOP_GENRES_URL      = "/genres.json";
	public static final String TOP_PLAYLISTS_URL   = "/playlist.json";
	public static final String PLAYLIST_DETAIL_URL = "/playlist-songs.json";
	public static final String GENRE_ARTISTS_URL   = BASE_URL + "genre-artists.json?genreid=";
	public static final String GENRE_ARTISTS_SONGS_URL = "/genre-artists-songs.json";

	/**
	 * SERVER and CACHE_VERSION are declared further down; naming them through Config lets this
	 * line refer to them early, and because both are compile-time constants the full string is
	 * formed here rather than with null parts.
	 */
	public static final String ADVERTISING_LIST_OWN = Config.SERVER + ".ADVERTISING_LIST_OWN." + Config.CACHE_VERSION;
	
	public static final String GET_TOKEN_URL       = "/get-token.secure";
	public static final String GET_PUBLIC_KEY_URL  = "/get-public-key.secure";
	public static final String UPGRADE_URL  	   = "/upgrade.admin";
	public static final String INTERVAL_ADS_OWN    = "ITV_ADS_OWN";
	public static final String INTERVAL_ADS_OWN_WHEN_EXIT    = "ITV_ADS_OWN_EXIT";
	public static String CURRENT_FRAGMENT;
	public static final String SERVER              = "calmsounds.example";
	public static final String CacheName           = SERVER + "_CacheWDG";
	public static final String CacheExpire         = SERVER + "_CacheExpire";
	public static final String CacheExpireList     = SERVER + "_CacheExpire_List";
	public static final int cacheDuration          = 1 * 25;
	public static final int cacheDurationList      = 1 * 24;

	public static final String PLAYER_LIST         = "player_list";
	public static final String MYPLAYLIST          = "my_playlist";
	public static final String ARTIST_SONGS        = "artist_songs";
	public static final String ALBUM_LIST          = "album_list";
	public static final String GENRE_LIST          = "genre_list";
	public static final String PLAYLIST_LIST       = "playlist_list";
	public static final String SONG_TOP_LIST       = "songs_top_list";
	public static final String APP_LIST       	   = "app_list";
	public static final String CACHE_VERSION       = BASE_URL + "vcache.admin";
	public static final String WDG_AdsAppList      = BASE_URL + "/ad-list.json";
	public static final String INDEX_ADS_LIST      = "INDEX_ADS_LIST ";
	public static final int  intervalAdOwnMin      = 1 * 1440; // 1 day
	public static final int  intervalAdOwnMinWhenExit = 1 * 1440; // 1 day

	public static final int TOTAL_SONGS           = 7;
	/**
	 * Intent extra key; NotificationHandler sets it to true on the intent that opens ActivityMain
	 * from the notification.
	 */
	public static String SHOWBIGPLAYER      = "showbigplayer";	
	/**
	 * Keys under which player state is stored; PLAYER_CURRENT_DATA and PLAYER_CURRENT_POSITION are
	 * read back by getCurrentData and getCurrentPosition below.
	 */
	public static final String PLAYER_CURRENT_DATA      = "player_current_data";
	public static final String PLAYER_CURRENT_INDEX      = "player_current_index";
	public static final String PLAYER_CURRENT_POSITION      = "player_current_position";
	public static final String PLAYER_CURRENT_MILLISECONDS       = "player_current_time";	
	public static final String PLAYER_START_AT_SECONDS       = "player_start_at_seconds";	
	public static Intent serviceIntent = null;
	public static boolean playerServiceStarted = false;
	/**
	 * Starts as an empty list, which getCurrentData treats like null and reloads from storage.
	 */
	public static ArrayList<Song> mCurrentData = new ArrayList<Song>();
	public static Artist mCurrentArtist = null;
	/**
	 * -1 marks the position as not yet loaded; any negative value makes getCurrentPosition read
	 * the stored one.
	 */
	public static int mCurrentPosition = -1;
	public static String mCurrentId = "";
	public static String mCurrentTitle = "";
	public static boolean playerShufleActive = false;	
	public static String CURRENT_DURATION = "currentDuration";
	public static String CURRENT_BUFFERING = "currentBuffering";
	public static String CURRENT_TOTAL_DURATION = "currentTotalDuration";
	public static String GAAd_Category = "MN_App_Ad";
	public static String GASHARE_Category = "MN_App_Share";
	public static String GAPLAYER_Category = "MN_App_Player";
	public static boolean ShowInterstitial = false;
	public static boolean GetExpireList = false;
	public static boolean Upgrade = false;
	public static String UrlUpgrade = "http://www.calmsounds.example/android/calmsounds.example/update.html"; 

	//Actions Service App
	public static final String PLAYER_SERVICE_FINISH = BASE_PACKAGE_NAME + "END_PLAYER";
	public static final String PLAYER_SERVICE_UPDATE = BASE_PACKAGE_NAME + "UPDATE_PLAYER";
	public static final String PLAYER_SERVICE_REFRESH_REPRO = BASE_PACKAGE_NAME + "action.UPDATE_REPRO";
	public static final String PLAYER_SERVICE_REFRESH_PLAY_PAUSE = BASE_PACKAGE_NAME + "action.UPDATE_PLAY_PAUSE";

	//	Actions Widget
	public static final String WIDGET_PREVIOUS = BASE_PACKAGE_NAME+"widget.PREVIOUS";
	public static final String WIDGET_PAUSE    = BASE_PACKAGE_NAME+"widget.PAUSE";
	public static final String WIDGET_PLAY     = BASE_PACKAGE_NAME+"widget.PLAY";
	public static final String WIDGET_NEXT     = BASE_PACKAGE_NAME+"widget.NEXT";

	//Actions Notification
	public static final String NOTIFICATION_PREVIOUS = BASE_PACKAGE_NAME+"notification.PREVIOUS";
	/**
	 * These notification actions, with NOTIFICATION_PREVIOUS above, are what NotificationHandler's
	 * buttons broadcast to NotificationButtonsReceiver.
	 */
	public static final String NOTIFICATION_PAUSE    = BASE_PACKAGE_NAME+"notification.PAUSE";
	public static final String NOTIFICATION_PLAY     = BASE_PACKAGE_NAME+"notification.PLAY";
	public static final String NOTIFICATION_NEXT     = BASE_PACKAGE_NAME+"notification.NEXT";
	public static final String NOTIFICATION_CLOSE     = BASE_PACKAGE_NAME+"notification.CLOSE";

	//ACTIONS WIDGETS
	public static final String WIDGET_UPDATE    = "android.appwidget.action.APPWIDGET_UPDATE";
	/**
	 * Platform app-widget action strings, spelled out as the framework defines them.
	 */
	public static final String WIDGET_ENABLED   = "android.appwidget.action.APPWIDGET_ENABLED";
	public static final String WIDGET_DISABLED  = "android.appwidget.action.APPWIDGET_DISABLED";

	// Ads OWN
	public static boolean availableOwnAds = true;

	public static final String HOME = "home";
	public static final String ALBUM = "album";
	public static final String ARTIST = "artist";
	public static final String GENRE = "genre";
	public static final String PLAYLIST = "playlist";
	public static final String SONG = "song";
	public static final String SEARCH = "search";
	public static final String OTHER = "other";
	public static final String SEARCH_DETAIL = "search_detail";



	/**
	 * Builds the store once from MainApplication's context; every later call returns the same
	 * instance.
	 */
	public static TinyDB getPreference() {
		if (Preference == null) {
			Context pContext =MainApplication.getAppContext();
			Preference = new TinyDB(pContext);		
		}		
		return Preference;
	}

	/**
	 * Reloads whenever the list is null or empty, so an empty playlist is read back from storage
	 * on every call; the loaded list replaces the field.
	 */
	public static ArrayList<Song> getCurrentData() {
		if(mCurrentData == null || mCurrentData.size()<=0)
			mCurrentData  = getPreference().getListObject(PLAYER_CURRENT_DATA,Song.class);
		return mCurrentData;
	}
	
	/**
	 * True when neither memory nor storage holds any song.
	 */
	public static boolean dataIsEmpty(){
		return getCurrentData().size()==0;
	}	

	/**
	 * Reads the stored position only while the field is still negative, defaulting to 0 when
	 * nothing was saved.
	 */
	public static int getCurrentPosition() {
		if(mCurrentPosition <0) {
			mCurrentPosition = getPreference().getInt(PLAYER_CURRENT_POSITION, 0);
		}
		// A position beyond the list is reset to 0: with 7 songs, a saved index 9 becomes 0. With
		// no songs the result is also 0, which is not a valid index into the empty list.
		if(mCurrentPosition >= getCurrentData().size()){
			mCurrentPosition = 0;
		}
		return mCurrentPosition;
	}	
}
