/*
 * Shows a full-screen message made of an image, two texts and a button, set up only from fragment
 * arguments. newInstance stores the type as an int and, optionally, a title, subtitle and URL.
 * onCreateView reads them back, and onActivityCreated finds the views and fills them by type. Only
 * NEED_UPGRADE is filled in, with its texts and a button that opens the URL through an ACTION_VIEW
 * intent; any other type leaves the layout as inflated.
 */
package com.zentabex.musicarelajante.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.model.MessageImportantType;

public class FragmentMessageImportant extends Fragment {

    private static final String ARGUMENTS_TYPE = "ARGUMENTS_TYPE";
    private static final String ARGUMENT_TITLE = "ARGUMENT_TITLE";
    private static final String ARGUMENT_SUBTITLE = "ARGUMENT_SUBTITLE";
    private static final String ARGUMENT_URL = "ARGUMENT_URL";
    public MessageImportantType mType;
    private String mTitle;
    private String mSubTitle;
    private String mUrl;
    private AppCompatActivity mMainActivity;
    private ImageView mImage;
    private TextView mMessage;
    private TextView mSubMessage;
    public Button mBtn;

    /**
     * Stores only the type, so the title, subtitle and URL read back later are null.
     */
    public static FragmentMessageImportant newInstance(MessageImportantType type) {
        FragmentMessageImportant fragment = new FragmentMessageImportant();

        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENTS_TYPE, type.toInt());
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Used when the message needs its own texts and a link, as NEED_UPGRADE does.
     */
    public static FragmentMessageImportant newInstance(MessageImportantType type, String title, String subTitle, String url) {
        FragmentMessageImportant fragment = new FragmentMessageImportant();

        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENTS_TYPE, type.toInt());
        arguments.putString(ARGUMENT_TITLE, title);
        arguments.putString(ARGUMENT_SUBTITLE, subTitle);
        arguments.putString(ARGUMENT_URL, url);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        mMainActivity = (AppCompatActivity) getActivity();
        // The stored int is used as an index into values(), so toInt() must match the constant's
        // position in the enum.
        mType = MessageImportantType.values()[getArguments().getInt(ARGUMENTS_TYPE)];
        mTitle = getArguments().getString(ARGUMENT_TITLE);
        mSubTitle = getArguments().getString(ARGUMENT_SUBTITLE);
        mUrl = getArguments().getString(ARGUMENT_URL);

        return inflater.inflate(R.layout.fragment_message_important, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are looked up through the activity, and they can only be found there once this
        // fragment's view has been attached.
        mImage = (ImageView) mMainActivity.findViewById(R.id.iv_message);
        mMessage = (TextView) mMainActivity.findViewById(R.id.tv_message_main);
        mSubMessage = (TextView) mMainActivity.findViewById(R.id.tv_sub_message);
        mBtn = (Button) mMainActivity.findViewById(R.id.btn_try_again);

        setUpActionBar();

        // Only NEED_UPGRADE has a case, and any other type falls through with nothing filled in.
        switch (mType) {
            case NEED_UPGRADE:
                needUpgrade();
                break;
        }
    }

    private void setUpActionBar() {

    }

    /**
     * Fills the upgrade image, both texts and the button label, and makes the button open mUrl in
     * a browser.
     */
    private void needUpgrade() {
        mImage.setImageDrawable(ContextCompat.getDrawable(mMainActivity, R.drawable.img_upgrade));
        mMessage.setText(mTitle);
        mSubMessage.setText(mSubTitle);
        mBtn.setVisibility(View.VISIBLE);
        mBtn.setText(mMainActivity.getResources().getString(R.string.upgrade));
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                mMainActivity.startActivity(browserIntent);
            }
        });
        this.showButton();
    }


    /**
     * mBtn is only set in onActivityCreated, so calling this any earlier would fail on a null
     * button.
     */
    public void showButton() {
        mBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
