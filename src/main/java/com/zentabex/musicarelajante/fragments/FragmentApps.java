/*
 * Lists other apps fetched from the server. onActivityCreated sets the action bar title, prepares
 * a spinner dialog and the list, then fills the list either from mAppData, if it already holds
 * apps, or by calling getAppList, which requests them and installs an AdapterApp on the UI thread.
 * mAppData is public and static and is not cleared here, so once filled it serves later instances
 * without a new request. Nothing is written to preferences in this screen, unlike the album
 * screens.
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
import com.zentabex.musicarelajante.adapters.AdapterApp;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.App;
import com.zentabex.musicarelajante.pojo.DataApps;
import com.zentabex.musicarelajante.rest.RestClient;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentApps extends Fragment {

    /**
     * Static so setAppListAdapter, which is static, can reach the activity.
     */
    private static FragmentActivity mActivity;

    private static RecyclerView mAppList;
    private static AdapterApp mAdapter;

    public static ProgressDialog mProgressDialog;

    /**
     * Kept across instances; a non-empty list makes onActivityCreated skip the request.
     */
    public static ArrayList<App> mAppData = new ArrayList<>();

    public FragmentApps() {}

    /**
     * The arguments bundle is empty, as this screen needs no input.
     */
    public static FragmentApps newInstance() {
        FragmentApps fragment = new FragmentApps();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            // With no parent container nothing is inflated and mActivity is not updated.
            return null;
        }

        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_apps, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = Config.APP_LIST;
        // Sets the shared layout flag to true for this screen as well as recording it as current.
        Config.isMainLayout = true;

        Utils.SetActionBarWhiteStyleAndTitle(mActivity, R.string.more_apps);
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        mAppList = (RecyclerView) mActivity.findViewById(R.id.rv_apps_list);
        mAppList.setHasFixedSize(true);
        mAppList.setLayoutManager(new LinearLayoutManager(mActivity));
        // An empty AdapterApp stands in until the apps arrive.
        mAppList.setAdapter(new AdapterApp());

        // Apps loaded by an earlier instance are shown at once and the dialog is never opened.
        if(mAppData.size() > 0) {
            setAppListAdapter();
        }
        else {
            getAppList();
        }

        // When Config.Upgrade is set, the upgrade dialog is shown on every setup of this screen.
        if(Config.Upgrade) {
            Utils.ShowUpgradeDialog(mActivity);
        }
    }

    public void getAppList() {
        mProgressDialog.show();

        RestClient.getApiService().GetMoreApps(new Callback<DataApps>() {
            @Override
            public void success(DataApps data, Response response) {
                // A reply for a screen already left (or an activity already gone) is dropped;
                // a screen shown again loads again.
                if (!isAdded()) return;
                // The activity is passed so the reply can be turned into the app list.
                mAppData = data.getResults(mActivity);
                setAppListAdapter();
                mProgressDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                mProgressDialog.dismiss();
                Toast.makeText(mActivity, "Applist: "+mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void setAppListAdapter() {
        // Wrapped in runOnUiThread so both onActivityCreated and the network callback can call it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new AdapterApp(mActivity, mAppData);
                mAppList.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the screen name, upper-cased, through Utils.gaSendView each time the fragment
        // starts.
        Utils.gaSendView(mActivity, Config.APP_LIST.toUpperCase());
    }

    @Override
    public void onDestroyView() {
        // The loading dialog goes with the screen; a reply that comes later is dropped.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }
}
