/*
 * Holds the resource ids of a native ad layout and of the views inside it for the title, body,
 * call to action, advertiser, rating, icon, main media and customer feedback. It inflates that
 * layout lazily and keeps the result in layoutView, so every call after the first returns the same
 * tree, whatever context is passed.
 */
package com.callara.displaysdk.ad.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public final class SASNativeAdViewBinder {

    public final Integer layoutId;
    /**
     * Starts as null and is filled by the first getLayout call, so the binder owns a single view
     * tree.
     */
    public ViewGroup layoutView;
    public final Integer titleTextViewId;
    public final Integer bodyTextViewId;
    public final Integer callToActionButtonId;
    public final Integer advertiserTextViewId;
    public final Integer ratingBarId;
    public final Integer iconContainerViewGroupId;
    public final Integer mainViewContainerViewGroupId;
    public final Integer customerFeedbackContainerViewId;

    public SASNativeAdViewBinder(
            Integer layoutId,

            Integer titleTextViewId,
            Integer bodyTextViewId,

            Integer callToActionButtonId,
            Integer advertiserTextViewId,

            Integer ratingBarId,

            Integer iconContainerViewGroupId,
            Integer mainViewContainerViewGroupId,
            Integer customerFeedbackContainerViewId
    ) {
        this.layoutId = layoutId;
        layoutView = null;

        this.titleTextViewId = titleTextViewId;
        this.bodyTextViewId = bodyTextViewId;

        this.callToActionButtonId = callToActionButtonId;
        this.advertiserTextViewId = advertiserTextViewId;

        this.ratingBarId = ratingBarId;

        this.iconContainerViewGroupId = iconContainerViewGroupId;
        this.mainViewContainerViewGroupId = mainViewContainerViewGroupId;
        this.customerFeedbackContainerViewId = customerFeedbackContainerViewId;
    }

    // Inflates the layout once and reuses it afterwards
    public final ViewGroup getLayout$smart_display_sdk_prodRelease(Context context) {
        // Throws NullPointerException on a null context before any inflation or caching happens.
        context.getClass();

        // Inflates with no parent and without attaching to one; layoutId must be non-null and the
        // layout's root must be a ViewGroup, or the cast throws.
        return layoutView == null
                ? layoutView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId.intValue(), null, false)
                : layoutView;
    }
}
