/*
 * Shows the list of genres in a vertical list. onCreateView captures the activity, and
 * onActivityCreated styles the action bar and sets up the list. It then shows the static
 * mCategoryData if it holds anything, or calls GetCategories to fill it from the preference cache
 * or the REST service, and SetCategoryAdapter binds it. Config.isMainLayout is true while this
 * screen is resumed and false once it pauses.
 */
package com.zentabex.musicarelajante.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.adapters.AdapterCategoryItem;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.DataGenres;
import com.zentabex.musicarelajante.pojo.Genre;
import com.zentabex.musicarelajante.rest.RestAuthClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentGenreList extends Fragment {

    private static FragmentActivity mActivity;
    private static AdapterCategoryItem mAdapter;
    /**
     * Never cleared in this class, so after one load the genres are reused by every later
     * instance.
     */
    private static ArrayList<Genre> mCategoryData = new ArrayList<>();
    private static RecyclerView mCategoryList;
    /**
     * Public and static, created in onActivityCreated and set to null in onDestroyView.
     */
    public static ProgressDialog mProgressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_genre_list, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = Config.GENRE_LIST;
        // Set while this screen is active (again in onResume) and cleared in onPause.
        Config.isMainLayout = true;
        Utils.SetActionBarWhiteStyleAndTitle(mActivity, R.string.categories);
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        mCategoryList = (RecyclerView) mActivity.findViewById(R.id.rv_category_list);
        mCategoryList.setHasFixedSize(true);
        mCategoryList.setLayoutManager(new LinearLayoutManager(mActivity));
        mCategoryList.setAdapter(new AdapterCategoryItem());

        // A load that returns zero genres leaves the list empty, so the next visit loads again.
        if (mCategoryData.size() == 0) {
            GetCategories();
        } else {
            SetCategoryAdapter();
        }

        // Shown on every onActivityCreated while Config.Upgrade stays true.
        if (Config.Upgrade) {
            Utils.ShowUpgradeDialog(mActivity);
        }

    }


    /**
     * Uses the cached JSON unless it is empty or Config.GetExpireList is set; a REST reply is
     * written back under the same key.
     */
    public void GetCategories() {
        mProgressDialog.show();
        String dataList = Config.getPreference().getString("/genres.json");
        if (!dataList.equals("") && !Config.GetExpireList) {
            // The cache holds a plain array of Genre, because success stores mCategoryData and not
            // the DataGenres wrapper.
            Type type = new TypeToken<ArrayList<Genre>>() {
            }.getType();
            mCategoryData = new Gson().fromJson(dataList, type);
            SetCategoryAdapter();
            mProgressDialog.dismiss();
        } else {
            RestAuthClient.getApiService().GetGenres(new Callback<DataGenres>() {
                @Override
                public void success(DataGenres dataGenres, Response response) {
                    // A reply for a screen already left (or an activity already gone) is dropped;
                    // a screen shown again loads again.
                    if (!isAdded()) return;
                    // The list reference from the reply replaces the static list instead of being
                    // copied into it.
                    mCategoryData = dataGenres.genres;
                    SetCategoryAdapter();
                    mProgressDialog.dismiss();
                    String stringList = new Gson().toJson(mCategoryData);
                    Config.getPreference().putString("/genres.json", stringList);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    mProgressDialog.dismiss();
                    Toast.makeText(mActivity, "Genre List: " + mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Static, so it relies on mActivity and mCategoryList still being set; each call builds a new
     * adapter over the current mCategoryData.
     */
    public static void SetCategoryAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new AdapterCategoryItem(mActivity, mCategoryData, R.layout.custom_category_row);
                mCategoryList.setAdapter(mAdapter);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view named by the upper-cased GENRE_LIST constant on each start.
        Utils.gaSendView(mActivity, Config.GENRE_LIST.toUpperCase());
    }


    @Override
    public void onResume() {
        Config.isMainLayout = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        Config.isMainLayout = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The loading dialog goes with the screen, and the activity, its views and the dialog are
        // let go until the next view sets them again.
        mProgressDialog.dismiss();
        mActivity = null;
        mAdapter = null;
        mCategoryList = null;
        mProgressDialog = null;
        super.onDestroyView();
    }
}
