package com.callara.displaysdk.adlifecycle;

import android.view.View;

/**
 * Receives click, expand, close and unload requests for an ad view.
 */
public interface SASAdViewController {

    void onAdClicked();

    void expandAdView(boolean isMraid);

    void closeAdView(boolean isMraid);

    /**
     * Unload the given ad view.
     *
     * @param adView the view of the ad to unload.
     */
    void unloadAd(View adView);

}
