/*
 * Contract for an adapter that loads a single ad and then describes it through getAdInfo. loadAd
 * is a Kotlin suspend function as seen from Java: the trailing Continuation receives its
 * completion, and the call may return before loading ends. The lifecycle controller and onDestroy
 * give the adapter its controller and a point to release what it holds.
 */
package com.callara.displaysdk.adadapter;

import android.content.Context;

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController;
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController;
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager;
import com.callara.displaysdk.exception.SASInvalidAdException;
import com.callara.displaysdk.exception.SASInvalidNativeAdViewBinderException;
import com.callara.displaysdk.exception.SASInvalidParallaxAdException;
import com.callara.displaysdk.model.SASAd;
import com.callara.displaysdk.model.SASAdAdapterCustomizationFactories;
import com.callara.displaysdk.model.SASAdInfo;
import com.callara.displaysdk.model.SASContextInfo;
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SASAdAdapter {

    /**
     * Returns the {@link SASAdInfo} describing the ad.
     *
     * @return {@link SASAdInfo}
     */
    SASAdInfo getAdInfo();

    /**
     * May return the coroutine suspension marker and resume cont later; an unusable ad, native
     * view binder or parallax ad is reported through the declared exceptions.
     */
    Object loadAd(
            Context context,
            SASAd ad,
            SASRemoteLoggerManager remoteLoggerManager,
            SCSOpenMeasurementManager ompManager,
            SCSCustomerFeedbackController customerFeedbackController,
            SASContextInfo contextInfo,
            SASAdAdapterCustomizationFactories customizationFactories,
            Continuation<? super Unit> cont) throws SASInvalidAdException, SASInvalidNativeAdViewBinderException, SASInvalidParallaxAdException;

    /**
     * Receives the controller that drives this ad's lifecycle.
     */
    void onAdLifecycleConfigured(
            SASAdLifecycleController adLifecycleController
    );

    /**
     * <br>Clean any object to avoid leaks.
     */
    void onDestroy();
}
