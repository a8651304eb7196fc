package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

/** A view binding for the {@code springboard_editorial_products_header.xml} layout resource. */
public final class SpringboardEditorialProductsHeaderBinding implements ViewBinding {
    /** Root layout of the view, {@code FrameLayout}. */
    @NonNull private final FrameLayout rootView;

    /** The {@code TextView} with ID {@code title}. */
    @NonNull public final TextView title;

    /** Returns the root view of this binding, which is also the {@code FrameLayout} in {@code springboard_editorial_products_header.xml}. */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /** Calls {@link #inflate(LayoutInflater, ViewGroup, boolean)} with {@code parent = null} and {@code attachToParent = false}. */
    @NonNull
    public static SpringboardEditorialProductsHeaderBinding inflate(
            @NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /** Calls {@link LayoutInflater#inflate(int, ViewGroup, boolean)} with {@code R.layout.springboard_editorial_products_header} as the layout resource ID. */
    @NonNull
    public static SpringboardEditorialProductsHeaderBinding inflate(
            @NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup parent,
            final boolean attachToParent) {
        // Inflating without attaching returns the FrameLayout root itself, which is what bind
        // expects to receive.
        final View view = layoutInflater.inflate(R.layout.springboard_editorial_products_header, parent, false);
        // Passing true for attachToParent requires a non-null parent, since addView is called on
        // it directly.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Generate a {@code SpringboardEditorialProductsHeaderBinding} from a view.
     *
     * The view must have the layout of the resource {@code R.layout.springboard_editorial_products_header}.
     *
     * @throws NullPointerException if a required view is missing from the view hierarchy.
     */
    @NonNull
    public static SpringboardEditorialProductsHeaderBinding bind(@NonNull final View view) {
        // Only the title child is required. If it is missing, the exception message names the ID
        // through getResourceName.
        int viewId;
        viewId = R.id.title;
        final View titleView = ViewBindings.findChildViewById(view, viewId);
        if (titleView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(viewId));
        }

        // The title must be a TextView or a subclass, or the cast throws ClassCastException.
        TextView title = (TextView)titleView;

        // The root must be a FrameLayout. The child lookup runs before this cast, so a missing
        // title is reported before a wrong root type.
        return new SpringboardEditorialProductsHeaderBinding((FrameLayout)view, title);
    }

    private SpringboardEditorialProductsHeaderBinding(@NonNull final FrameLayout rootView,
            @NonNull final TextView title) {
        this.rootView = rootView;
        this.title = title;
    }
}
