/*
 * Shows either songs or artists carried in its arguments. newInstance stores a type flag and a
 * copied list in the Bundle; onCreateView reads them back into mSongData or mArtistData by that
 * flag, and onActivityCreated sets the title, toolbar and RecyclerView adapter for the chosen
 * kind. Views are found through the activity, so the fragment's layout must already be in the
 * activity's hierarchy by onActivityCreated.
 */
package com.zentabex.musicarelajante.fragments;

import android.os.Bundle;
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

import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.adapters.AdapterSearchArtistItem;
import com.zentabex.musicarelajante.adapters.AdapterSongRow;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.Artist;
import com.zentabex.musicarelajante.pojo.Song;

import java.util.ArrayList;

/**
 * Every song or every artist a search found ("see more" on the search screen). The list comes in
 * the arguments, so nothing is requested here.
 */
public class FragmentSearchDetail extends Fragment {

    private static final String ARGUMENTS_KEY_TYPE = "arguments_key_type";
    private static final String ARGUMENTS_KEY_DATA = "arguments_key_data";

    /**
     * List types: FragmentSearch passes "1" with the artists.
     */
    private static final String TYPE_SONGS = "0";
    private static final String TYPE_ARTISTS = "1";

    private FragmentActivity mActivity;
    private String mType;
    /**
     * Both start empty; only the list named by the type is replaced from the arguments.
     */
    private ArrayList<Song> mSongData = new ArrayList<>();
    private ArrayList<Artist> mArtistData = new ArrayList<>();

    public FragmentSearchDetail() {}

    public static FragmentSearchDetail newInstance(ArrayList<Song> songs) {
        FragmentSearchDetail fragment = new FragmentSearchDetail();
        Bundle args = new Bundle();
        args.putString(ARGUMENTS_KEY_TYPE, TYPE_SONGS);
        // A copy: FragmentSearch clears its own list when it is destroyed, and the player keeps
        // the list a song was played from.
        args.putSerializable(ARGUMENTS_KEY_DATA, new ArrayList<Song>(songs));
        fragment.setArguments(args);
        return fragment;
    }

    public static FragmentSearchDetail newInstance(String type, ArrayList<Artist> artists) {
        FragmentSearchDetail fragment = new FragmentSearchDetail();
        Bundle args = new Bundle();
        args.putString(ARGUMENTS_KEY_TYPE, type);
        // Copied like the song list, so later changes to the caller's list do not reach this
        // screen.
        args.putSerializable(ARGUMENTS_KEY_DATA, new ArrayList<Artist>(artists));
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is no layout to inflate into, so no view is returned.
        if (container == null) {
            return null;
        }

        Bundle args = getArguments();
        // Read here, so the arguments are read again each time the view is recreated, such as on
        // returning from the back stack.
        mType = args.getString(ARGUMENTS_KEY_TYPE);
        // Any type other than "1", including null, is handled as songs.
        if (TYPE_ARTISTS.equals(mType)) {
            mArtistData = (ArrayList<Artist>) args.getSerializable(ARGUMENTS_KEY_DATA);
        } else {
            mSongData = (ArrayList<Song>) args.getSerializable(ARGUMENTS_KEY_DATA);
        }

        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_search_detail, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set on every activity creation, so coming back from the back stack marks this screen
        // current again.
        Config.CURRENT_FRAGMENT = Config.SEARCH_DETAIL;

        boolean isArtists = TYPE_ARTISTS.equals(mType);

        Utils.SetActionBarWhiteStyleAndTitle(mActivity, isArtists ? R.string.screens_artists : R.string.screens_songs);
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();

        // Opened from the search results on the back stack, so the navigation icon goes back.
        Toolbar mToolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_left_white);

        RecyclerView mDetailList = (RecyclerView) mActivity.findViewById(R.id.rv_search_detail_list);
        mDetailList.setHasFixedSize(true);
        mDetailList.setLayoutManager(new LinearLayoutManager(mActivity));

        if (isArtists) {
            mDetailList.setAdapter(new AdapterSearchArtistItem(mArtistData, mActivity));
        } else {
            // Row type 0, unlike FragmentSongList's type 1, which shows the album under each
            // title.
            mDetailList.setAdapter(new AdapterSongRow(mActivity, mSongData, 0));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported on every start, so returning to this screen reports it again.
        Utils.gaSendView(mActivity, Config.SEARCH_DETAIL.toUpperCase());
    }
}
