/*
 * Shows a no-connection screen whose retry button stays hidden until the static showButton makes
 * it visible. Pressing the button replaces whatever is in the main layout with a new FragmentHome.
 * The activity and button are held in static fields, so showButton works only after
 * onActivityCreated has run. The screen sets Config.CURRENT_FRAGMENT and keeps Config.isMainLayout
 * true while resumed and false while paused.
 */
package com.zentabex.musicarelajante.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;

public class FragmentNoInternet extends Fragment {

    private static FragmentActivity mActivity;
    public static Button mTryAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(container == null) {
            return null;
        } else {
            mActivity = getActivity();
            return inflater.inflate(R.layout.fragment_no_internet, container, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = Config.OTHER;
        Config.isMainLayout = true;
        Utils.SetActionBarWhiteStyleAndTitle(mActivity, R.string.app_name);
        final ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();

        mTryAgain = (Button) mActivity.findViewById(R.id.btn_try_again);
        // The button starts hidden, so retry cannot be pressed before showButton is called.
        mTryAgain.setVisibility(View.GONE);
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                Fragment fragment = new FragmentHome();
                // A fresh FragmentHome each time; the transaction is not added to the back stack,
                // so Back does not return here.
                fragmentManager.beginTransaction().replace(R.id.main_layout, fragment).commit();
            }
        });
    }

    public static void showButton() {
        // Needs mTryAgain to have been set by onActivityCreated.
        mTryAgain.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        Config.isMainLayout = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cleared while paused; onResume sets it back.
        Config.isMainLayout = false;
        super.onPause();
    }

}
