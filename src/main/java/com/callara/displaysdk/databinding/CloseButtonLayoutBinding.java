/*
 * Gives typed access to the three child views of the close button layout, so callers need no
 * lookups of their own. Each inflate overload inflates the layout and hands the root to bind. Bind
 * finds each child by id and builds the binding only when all three are found; otherwise it
 * throws, naming the missing view. The root must be a FrameLayout, because bind casts it to one.
 */
package com.callara.displaysdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.kaleva.android.R;

/**
 * Holds the views of close_button_layout: the countdown label, the close image that replaces it,
 * and the area that takes the taps. All are required.
 */
public final class CloseButtonLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final View clickableArea;

    @NonNull
    public final ImageView closeImageView;

    @NonNull
    public final TextView countdownTextview;

    private CloseButtonLayoutBinding(@NonNull FrameLayout rootView,
            @NonNull View clickableArea,
            @NonNull ImageView closeImageView,
            @NonNull TextView countdownTextview) {
        this.rootView = rootView;
        this.clickableArea = clickableArea;
        this.closeImageView = closeImageView;
        this.countdownTextview = countdownTextview;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CloseButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the view is neither attached nor given layout params
        // from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CloseButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is always inflated unattached and added by hand afterwards. A true
        // attachToParent therefore needs a non-null parent, or addView throws a
        // NullPointerException.
        View root = inflater.inflate(R.layout.close_button_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CloseButtonLayoutBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // A break from this labeled block skips the return and leaves id holding the view that was
        // not found. Lookups run in the order clickable area, close image, countdown, so if two
        // views are missing, the earlier one in that order is reported.
        missingId: {
            id = R.id.clickable_area;
            View clickableArea = ViewBindings.findChildViewById(rootView, id);
            if (clickableArea == null) {
                break missingId;
            }

            id = R.id.close_image_view;
            ImageView closeImageView = ViewBindings.findChildViewById(rootView, id);
            if (closeImageView == null) {
                break missingId;
            }

            id = R.id.countdown_textview;
            TextView countdownTextview = ViewBindings.findChildViewById(rootView, id);
            if (countdownTextview == null) {
                break missingId;
            }

            // Throws a ClassCastException if the layout's root is not a FrameLayout.
            return new CloseButtonLayoutBinding((FrameLayout) rootView, clickableArea, closeImageView, countdownTextview);
        }
        // Turns the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
