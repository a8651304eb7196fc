/*
 * A RelativeLayout that inflates the customer feedback button layout into itself and sizes itself
 * to wrap its content. It hands out itself as its view, and it forwards click listeners to the
 * inflated child whose id is clickable_area.
 */
package com.callara.displaysdk.uicomponent.customerfeedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.kaleva.android.R;

@SuppressWarnings("ConstantConditions")
public final class SASCustomerFeedbackButtonView extends RelativeLayout {

    @NonNull
    public final SASCustomerFeedbackButtonView view;

    public SASCustomerFeedbackButtonView(@NonNull final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sas_customer_feedback_button_layout, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The field holds this same instance, so getView returns the layout itself.
        view = this;
    }

    @NonNull
    public View getView() {
        return view;
    }

    /**
     * Set the listener of the click area.
     *
     * @param clickListener listener to bind
     */
    public void setClickListener(@Nullable final OnClickListener clickListener) {
        // The child is looked up on every call. If the layout has no clickable_area, the listener
        // is silently not set. Passing null clears any listener set earlier.
        final View clickableArea = findViewById(R.id.clickable_area);
        if (clickableArea != null) {
            clickableArea.setOnClickListener(clickListener);
        }
    }

}
