/*
 * Styling helpers for a Material bottom navigation bar, plus default colour and size constants.
 * One helper gives the bar and its menu group the same minimum height, and another applies a
 * typeface and sp text size to every TextView under a view. The third builds the bar background:
 * either a plain filled MaterialShapeDrawable, or a drawable that fills its bounds and then paints
 * a thin strip in a separate colour along the top edge. None of the helpers keeps state, so they
 * can be called in any order.
 */
package fi.selbenix.maggio.library.ui.config;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.shape.MaterialShapeDrawable;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.appconfig.ColorGroup;


public final class BottomTabBarConfigurationKt {

    private static final boolean DEFAULT_HIDE_TITLES = false;
    static final ColorGroup DEFAULT_ACTIVE_COLOR = new ColorGroup(0xFF3399FF);
    static final ColorGroup DEFAULT_INACTIVE_COLOR = new ColorGroup(0xFF999999);
    static final ColorGroup DEFAULT_BACKGROUND_COLOR = ColorGroup.Companion.getDefaultBackground();
    private static final float DEFAULT_FONT_SIZE = 11f;
    private static final int MEDIUM_WINDOW_MIN_WIDTH_DP = 600;
    private static final float SEPARATOR_THICKNESS_DP = 1f;
    private static final int RIPPLE_ALPHA = 26; // 10%

    /**
     * Both the bar and the menu view group that holds the items get the same floor, so neither can
     * lay out shorter than the requested pixel height.
     */
    static final void setMinimumHeights(NavigationBarView tabBar, int pixels) {
        tabBar.setMinimumHeight(pixels);
        tabBar.getMenuViewGroup().setMinimumHeight(pixels);
    }

    /**
     * Walks the view tree depth first and styles only leaf TextViews. A ViewGroup is checked
     * first, so a container is recursed into but never styled itself, and views that are neither
     * type are skipped.
     */
    static final void setTabBarFont(View view, Typeface typeface, float textSizeSp) {
        if (view instanceof ViewGroup) {
            final int count = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = ((ViewGroup) view).getChildAt(i);
                setTabBarFont(child, typeface, textSizeSp);
            }
        } else if (view instanceof TextView) {
            final TextView tv = (TextView) view;
            tv.setTypeface(typeface);
            // The size is given in sp, so a value such as 11f follows the user's font scale
            // setting rather than being a fixed pixel size.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
    }

    /**
     * A null separatorColor returns a plain shape filled with color. Any non-null value returns
     * the local subclass below, which draws the separator.
     */
    static final Drawable standardBackground(Context context, int color, Integer separatorColor) {
        if (separatorColor == null) {
            // If no separator, use the default MaterialShapeDrawable
            final MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable();
            final ColorStateList colorStateList = ColorStateList.valueOf(color);
            materialShapeDrawable.setFillColor(colorStateList);
            return materialShapeDrawable;
        }

        // Computed once here and captured by the local class; draw adds it to bounds.top as the
        // strip height in pixels.
        final float separatorThickness = Helpers.convertDpToPixels(context, SEPARATOR_THICKNESS_DP);

        // For separators, create a custom drawable
        class BackgroundWithSeparator extends MaterialShapeDrawable {
            /**
             * Both paints take their colours from the enclosing method's arguments in the instance
             * initializer, once, when the drawable is created.
             */
            final Paint backgroundPaint = new Paint();
            final Paint separatorPaint = new Paint();

            {
                backgroundPaint.setColor(color);
                // Unboxing separatorColor cannot fail here, because the null case already returned
                // above.
                separatorPaint.setColor(separatorColor);
            }

            /**
             * Overriding draw replaces all of the superclass painting, so no shape or corner
             * rendering happens. The background rectangle fills the bounds and the separator is
             * painted over its top. For example, bounds (0, 0, 1080, 168) and a thickness of 3
             * give a separator from y 0 to 3 across the full width.
             */
            @Override
            public void draw(Canvas canvas) {
                final Rect bounds = getBounds();
                canvas.drawRect(bounds, backgroundPaint);

                // Draw separator at the top
                canvas.drawRect(
                    bounds.left,
                    bounds.top,
                    bounds.right,
                    bounds.top + separatorThickness,
                    separatorPaint
                );
            }
        }

        return new BackgroundWithSeparator();
    }
}
