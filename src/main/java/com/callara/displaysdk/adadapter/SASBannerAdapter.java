package com.callara.displaysdk.adadapter;

import android.view.View;

import java.util.Map;

/**
 * Banner adapter that exposes the ad view and accepts runtime information updates.
 */
public interface SASBannerAdapter extends SASAdAdapter {

    /**
     * <br>Returns the main {@link View} of the ad.
     *
     * @return The main {@link View} of the ad.
     */
    View getBannerView();

    /**
     * <br>This is called when runtime information has changed.
     *
     * @param runtimeInfo The runtime information Map.
     */
    void onRuntimeInfoChange(Map runtimeInfo);
}
