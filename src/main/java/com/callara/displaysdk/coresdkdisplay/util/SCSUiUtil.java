/*
 * Pads a view so its content clears the insets and the bottom-right rounded screen corner,
 * according to the screen region the view occupies. A window-insets listener is installed through
 * ViewCompat. On each insets dispatch it checks a caller-supplied predicate, computes padding for
 * each edge, and sets only the edges that the Position names. When the predicate returns false,
 * all padding is reset to zero.
 */
package com.callara.displaysdk.coresdkdisplay.util;

import android.os.Build;
import android.view.Display;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;

public abstract class SCSUiUtil {

    public enum Position {
        TOP,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM,
        BOTTOM_RIGHT,
        FULLSCREEN
    }

    /** Insets are always applied. */
    public static void setOnApplyWindowInsetsListener(final View view, final Position uiPosition) {
        setOnApplyWindowInsetsListener(view, uiPosition, () -> true);
    }

    /**
     * The predicate runs on every insets dispatch, not once, so padding follows its current
     * answer.
     */
    public static void setOnApplyWindowInsetsListener(final View view, final Position uiPosition, final Function0<Boolean> shouldApplyInsets) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (view2, insets) -> {
            applyWindowInsets(shouldApplyInsets, uiPosition, view2, insets);
            return insets; // insets are passed on unconsumed
        });
    }

    private static void applyWindowInsets(
            Function0 function0,
            Position uiPosition,
            View view,
            WindowInsetsCompat windowInsets) {
        boolean booleanValue = ((Boolean) function0.invoke()).booleanValue();
        if (booleanValue) {
            // Insets from the first mask count on every edge. Those from the second mask count on
            // the bottom always, and on the other edges only in landscape.
            Insets cutoutInsets = windowInsets.getInsets(128);
            Insets insets = windowInsets.getInsets(519);
            boolean isLandscape = false;
            WindowInsets rootWindowInsets;
            RoundedCorner roundedCorner;
            int i9 = Build.VERSION.SDK_INT;
            // Rotations 1 and 3 count as landscape. A view whose display is null is treated as
            // portrait.
            if (i9 >= 30) {
                Display display = view.getDisplay();
                Integer rotation = display != null ? display.getRotation() : null;
                if ((rotation != null && rotation.intValue() == 1) || (rotation != null && rotation.intValue() == 3)) {
                    isLandscape = true;
                }
            } else {
                isLandscape = view.getContext().getResources().getConfiguration().orientation == 2;
            }
            // Bottom-right rounded corner radius: applied horizontally in landscape, vertically otherwise
            int horizontalRadius;
            int verticalRadius;
            // RoundedCorner exists only from API 31. Earlier versions, and views without root
            // insets, get a radius of 0.
            if (i9 >= 31) {
                rootWindowInsets = view.getRootWindowInsets();
                roundedCorner = rootWindowInsets != null ? rootWindowInsets.getRoundedCorner(2) : null;
                if (isLandscape) {
                    horizontalRadius = roundedCorner != null ? roundedCorner.getRadius() : 0;
                    verticalRadius = 0;
                } else {
                    verticalRadius = roundedCorner != null ? roundedCorner.getRadius() : 0;
                    horizontalRadius = 0;
                }
            } else {
                horizontalRadius = 0;
                verticalRadius = 0;
            }
            // Each edge takes the larger of its inset sum and the corner radius, not their total.
            // In portrait, with a bottom cutout of 0, a second-mask bottom of 48 and a radius of
            // 60, paddingBottom = max(0 + 48, 60) = 60.
            int paddingLeft = Math.max(cutoutInsets.left + (isLandscape ? insets.left : 0), horizontalRadius);
            int paddingTop = Math.max(cutoutInsets.top + (isLandscape ? insets.top : 0), verticalRadius);
            int paddingRight = Math.max(cutoutInsets.right + (isLandscape ? insets.right : 0), horizontalRadius);
            int paddingBottom = Math.max(cutoutInsets.bottom + insets.bottom, verticalRadius);
            // Each position replaces only the edges that face its screen borders and keeps the
            // view's current padding on the rest.
            if (uiPosition == Position.TOP) {
                view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
                return;
            }
            if (uiPosition == Position.TOP_LEFT) {
                view.setPadding(paddingLeft, paddingTop, view.getPaddingRight(), view.getPaddingBottom());
                return;
            }
            if (uiPosition == Position.TOP_RIGHT) {
                view.setPadding(view.getPaddingLeft(), paddingTop, paddingRight, view.getPaddingBottom());
                return;
            }
            if (uiPosition == Position.BOTTOM) {
                view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
                return;
            }
            if (uiPosition == Position.BOTTOM_RIGHT) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), paddingRight, paddingBottom);
                return;
            }
            if (uiPosition == Position.FULLSCREEN) {
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                return;
            }
            // Reached for a null position or for any Position value that has no branch above.
            throw new NoWhenBranchMatchedException();
        }
        // A false predicate clears all four paddings, including any padding the view already had.
        view.setPadding(0, 0, 0, 0);
    }
}
