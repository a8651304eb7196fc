/*
 * Resizes a view group by editing its existing layout params; a null width or height leaves that
 * dimension unchanged.
 */
package com.callara.displaysdk.util.extension;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * @hide
 */
public abstract class ViewGroupExtensionsKt {

    public static final void setLayerSize(@NonNull ViewGroup viewGroup, @Nullable Integer width, @Nullable Integer height) {
        // The view must already have layout params, since they are edited in place.
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        if (width != null) {
            layoutParams.width = width.intValue();
        }
        if (height != null) {
            layoutParams.height = height.intValue();
        }
        // Setting the params back makes the view use the new size.
        viewGroup.setLayoutParams(layoutParams);
    }
}
