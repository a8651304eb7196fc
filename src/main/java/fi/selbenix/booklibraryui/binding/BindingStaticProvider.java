/*
 * Static adapter methods push colors and typefaces onto Android and Material views. Each forwards
 * to one platform setter or a ViewsKt helper, or wraps a single int color with
 * ColorStateList.valueOf. Only the typeface path does more than forward: it walks the navigation
 * view's whole child tree.
 */
package fi.selbenix.booklibraryui.binding;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.ViewGroupKt;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import fi.selbenix.common.extensions.ViewsKt;

import java.util.Iterator;

/**
 * The private constructor makes INSTANCE the sole instance, but every method is static, so callers
 * never need it.
 */
public final class BindingStaticProvider {
    public static final BindingStaticProvider INSTANCE = new BindingStaticProvider();

    private BindingStaticProvider() { }

    public static final void setBottomNavigationViewItemIconTextColor(
            final BottomNavigationView view, final ColorStateList colors) {
        view.setItemTextColor(colors);
    }

    public static final void setBottomNavigationViewItemIconTint(
            final BottomNavigationView view, final ColorStateList colors) {
        view.setItemIconTintList(colors);
    }

    public static final void setDrawableTint(final TextView view, final int colorRGB) {
        ViewsKt.setDrawableTintColorFromInt(view, colorRGB);
    }

    public static final void setImageViewStateTint(final ImageView view, final ColorStateList colorStateList) {
        view.setImageTintList(colorStateList);
    }

    public static final void setImageViewTint(final ImageView view, final int colorRGB) {
        ViewsKt.setTintColorFromInt(view, colorRGB);
    }

    public static final void setProgressBackgroundTint(final ProgressBar progressBar, final int colorRGB) {
        // ColorStateList.valueOf builds a list holding that one color for every state, so pressed
        // or disabled views get no distinct tint; for example 0xFF2196F3 is applied as opaque blue
        // everywhere.
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(colorRGB));
    }

    public static final void setProgressIndeterminateTint(final ProgressBar progressBar, final int colorRGB) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(colorRGB));
    }

    public static final void setRichieBottomNavigationViewTypeface(
            final BottomNavigationView view, final Typeface typeface) {
        // A null typeface leaves every label's current font as it is instead of passing null on to
        // setTypeface.
        if (typeface != null) {
            setTabBarFont(view, typeface);
        }
    }

    // Applies the typeface to every TextView in the view hierarchy.
    private static final void setTabBarFont(final View view, final Typeface typeface) {
        // Recursion is depth-first over children in index order. A ViewGroup returns right after
        // its children, so only TextViews that are not ViewGroups are styled, and other leaf views
        // are skipped.
        if (view instanceof ViewGroup) {
            final Iterator<View> children = ViewGroupKt.iterator((ViewGroup) view);
            while (children.hasNext()) {
                setTabBarFont(children.next(), typeface);
            }
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    public static final void setSeekBarThumbTint(final SeekBar seekBar, final int colorRGB) {
        seekBar.setThumbTintList(ColorStateList.valueOf(colorRGB));
    }

    public static final void setTabIndicatorColor(final TabLayout tabLayout, final int colorRGB) {
        tabLayout.setSelectedTabIndicatorColor(colorRGB);
    }

    public static final void setTabTextColor(final TabLayout tabLayout, final int colorRGB) {
        // With one color for all states, selected and unselected tab labels get the same color.
        tabLayout.setTabTextColors(ColorStateList.valueOf(colorRGB));
    }
}
