/*
 * Shows the app's own full-screen ads on top of an activity's content view. initialize binds a
 * single shared instance to the activity, refreshes the static ad list from the API and caches it
 * in preferences. show falls back to that cache, checks the interval, picks the ad at the stored
 * rotation index and inflates the layer. Closing the layer removes it and calls the listener.
 * dispose removes any layer and drops the instance, so the activity is no longer held.
 */
package com.zentabex.musicarelajante.advertising;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zentabex.musicarelajante.R;
import com.zentabex.musicarelajante.extras.Config;
import com.zentabex.musicarelajante.extras.Utils;
import com.zentabex.musicarelajante.pojo.AdvertisingOwnData;
import com.zentabex.musicarelajante.rest.RestClient;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Full-screen layer with the app's own ads (GetWDGAds). The ads are kept in memory and cached in
 * preferences under Config.ADVERTISING_LIST_OWN, so a later start can show them before the API
 * answers. Each shown ad advances the index stored under Config.INDEX_ADS_LIST, so the ads rotate.
 */
public class AdsOwnLayer {

    public interface OnClosedListener {
        void onClosedAds();
    }

    /**
     * Only one instance exists at a time; with replaces it whenever the activity differs.
     */
    private static AdsOwnLayer mInstance = null;
    /**
     * Static, so the ads outlive any instance and survive dispose.
     */
    private static ArrayList<AdvertisingOwnData.Ad> mAds = new ArrayList<>();

    private final Activity mActivity;
    private OnClosedListener mListener;
    /**
     * Non-null while a layer is on screen, which makes show refuse to stack a second one.
     */
    private View mLayer;

    private AdsOwnLayer(Activity activity) {
        mActivity = activity;
    }

    /**
     * Binds the layer to the activity and loads the ads from the API. A failed request keeps the
     * cached ads.
     */
    public static void initialize(Activity activity) {
        with(activity);

        // The callback only updates the shared list and the cache; it never shows an ad by itself.
        RestClient.getApiService().GetWDGAds(new Callback<AdvertisingOwnData>() {
            @Override
            public void success(AdvertisingOwnData data, Response response) {
                // A null result list leaves both the in-memory list and the cache as they were.
                if (data.getResults() != null) {
                    mAds = data.getResults();
                    Config.getPreference().putListObject(Config.ADVERTISING_LIST_OWN, mAds);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * The instance bound to this activity; a different activity gets a new one.
     */
    public static AdsOwnLayer with(Activity activity) {
        // Compared by identity, so a recreated activity gets a fresh instance without the earlier
        // listener.
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new AdsOwnLayer(activity);
        }
        return mInstance;
    }

    public AdsOwnLayer setOnClosedListener(OnClosedListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Shows the next ad when own ads are available and the interval has passed (whenExit picks
     * the interval of closing the app). Returns false, showing nothing, otherwise.
     */
    public boolean show(boolean whenExit) {
        // These checks run before setExpireAds, so a refused call does not start a new interval.
        if (!Config.availableOwnAds || mLayer != null) {
            return false;
        }
        if (mAds.isEmpty()) {
            mAds = Config.getPreference().getListObject(Config.ADVERTISING_LIST_OWN, AdvertisingOwnData.Ad.class);
            if (mAds.isEmpty()) {
                return false;
            }
        }

        // setExpireAds answers whether the interval has passed and, if so, starts the next one.
        String expireKey = whenExit ? Config.INTERVAL_ADS_OWN_WHEN_EXIT : Config.INTERVAL_ADS_OWN;
        int interval = whenExit ? Config.intervalAdOwnMinWhenExit : Config.intervalAdOwnMin;
        if (!Utils.setExpireAds(mActivity, expireKey, interval)) {
            return false;
        }

        int index = Config.getPreference().getInt(Config.INDEX_ADS_LIST, 0);
        // The stored index can exceed a shorter list fetched later. For example, a stored 5 with 3
        // ads restarts at 0.
        if (index >= mAds.size()) {
            index = 0;
        }
        final AdvertisingOwnData.Ad ad = mAds.get(index);
        // Stores the next index modulo the size, so with 3 ads the shown indices run 0, 1, 2, 0.
        Config.getPreference().putInt(Config.INDEX_ADS_LIST, (index + 1) % mAds.size());

        final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // Inflated against the content view to get layout params, but attached only at the end,
        // after its views are filled.
        mLayer = LayoutInflater.from(mActivity).inflate(R.layout.ads_own_layer, content, false);

        ((TextView) mLayer.findViewById(R.id.ads_own_title)).setText(ad.getTitle());

        ImageView image = (ImageView) mLayer.findViewById(R.id.ads_own_image);
        Picasso.with(mActivity).load(ad.getImage()).placeholder(R.drawable.img_default).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the ad's URL in whatever app handles ACTION_VIEW.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl())));
            }
        });

        mLayer.findViewById(R.id.ads_own_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removed before the listener runs, so a listener that calls show is not refused
                // because of this layer.
                remove();
                if (mListener != null) {
                    mListener.onClosedAds();
                }
            }
        });

        content.addView(mLayer);
        return true;
    }

    /**
     * Removes a shown layer and releases the activity. The loaded ads stay for the next one.
     */
    public static void dispose() {
        if (mInstance != null) {
            mInstance.remove();
            // Clearing the listener and the instance releases the last references to the activity.
            mInstance.mListener = null;
            mInstance = null;
        }
    }

    private void remove() {
        if (mLayer != null) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
            mLayer = null;
        }
    }
}
