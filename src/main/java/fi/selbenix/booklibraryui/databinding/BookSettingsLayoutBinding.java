/*
 * Wraps the book settings layout with plain view binding, with no observation or rebind step.
 * inflate creates the view tree and hands it to bind. bind looks up five child views by id and
 * builds the instance only when all five exist; otherwise it throws, naming the first missing id.
 * The root must be a LinearLayout, and getRoot returns it.
 */
package fi.selbenix.booklibraryui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.booklibraryui.R;

public final class BookSettingsLayoutBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final LinearLayout fontSizeButtonContainer;
    public final HorizontalScrollView fontSizeButtonScrollView;
    public final TextView fontSizeLabel;
    public final LinearLayout themeButtonContainer;
    public final TextView themesLabel;

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    private BookSettingsLayoutBinding(LinearLayout linearLayout, LinearLayout linearLayout2, HorizontalScrollView horizontalScrollView, TextView textView, LinearLayout linearLayout3, TextView textView2) {
        this.rootView = linearLayout;
        this.fontSizeButtonContainer = linearLayout2;
        this.fontSizeButtonScrollView = horizontalScrollView;
        this.fontSizeLabel = textView;
        this.themeButtonContainer = linearLayout3;
        this.themesLabel = textView2;
    }

    public static BookSettingsLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static BookSettingsLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflates with attachToRoot false, so the parent only supplies layout params, and
        // attaches by hand below. This means viewGroup must be non-null when z is true.
        View inflate = layoutInflater.inflate(R.layout.book_settings_layout, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Lookups run in field order and stop at the first null. If fontSizeLabel is absent, i still
     * holds R.id.fontSizeLabel, the two later lookups never run and the exception names
     * fontSizeLabel. The cast of view itself throws ClassCastException if the root is not a
     * LinearLayout.
     */
    public static BookSettingsLayoutBinding bind(View view) {
        // i tracks the id of the view currently being looked up, for the error message
        int i = R.id.fontSizeButtonContainer;
        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.fontSizeButtonContainer);
        if (linearLayout != null) {
            i = R.id.fontSizeButtonScrollView;
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) ViewBindings.findChildViewById(view, R.id.fontSizeButtonScrollView);
            if (horizontalScrollView != null) {
                i = R.id.fontSizeLabel;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.fontSizeLabel);
                if (textView != null) {
                    i = R.id.themeButtonContainer;
                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.themeButtonContainer);
                    if (linearLayout2 != null) {
                        i = R.id.themesLabel;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.themesLabel);
                        if (textView2 != null) {
                            return new BookSettingsLayoutBinding((LinearLayout) view, linearLayout, horizontalScrollView, textView, linearLayout2, textView2);
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, and i is that lookup's id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
