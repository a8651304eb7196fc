package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

/** A view binding for the {@code settings_item_button.xml} layout resource. */
public final class SettingsItemButtonBinding implements ViewBinding {
    /** Root layout of the view, {@code LinearLayout}. */
    @NonNull private final LinearLayout rootView;

    /** The {@code Button} with ID {@code button}. */
    @NonNull public final Button button;

    /** The {@code TextView} with ID {@code cancel_button}. */
    @NonNull public final TextView cancelButton;

    /** The {@code ProgressBar} with ID {@code progress_bar}. */
    @NonNull public final ProgressBar progressBar;

    /** The {@code LinearLayout} with ID {@code progress_container}. */
    @NonNull public final LinearLayout progressContainer;

    /** Returns the root view of this binding, which is also the {@code LinearLayout} in {@code settings_item_button.xml}. */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Calls {@link #inflate(LayoutInflater, ViewGroup, boolean)} with {@code parent = null} and {@code attachToParent = false}. */
    @NonNull
    public static SettingsItemButtonBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /** Calls {@link LayoutInflater#inflate(int, ViewGroup, boolean)} with {@code R.layout.settings_item_button} as the layout resource ID. */
    @NonNull
    public static SettingsItemButtonBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                                    @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating without attaching hands bind the LinearLayout root rather than the parent.
        // Passing true for attachToParent requires a non-null parent for addView.
        final View view = layoutInflater.inflate(R.layout.settings_item_button, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Generate a {@code SettingsItemButtonBinding} from a view.
     *
     * The view must have the layout of the resource {@code R.layout.settings_item_button}.
     *
     * @throws NullPointerException if a required view is missing from the view hierarchy.
     */
    @NonNull
    public static SettingsItemButtonBinding bind(@NonNull final View view) {
        // The checks run in the order button, cancel_button, progress_bar, progress_container. The
        // first absent ID throws, and the later IDs are not looked up. viewId is reassigned before
        // each lookup so the message names the missing one.
        int viewId;
        viewId = R.id.button;
        final View buttonView = ViewBindings.findChildViewById(view, viewId);
        if (buttonView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(viewId));
        }

        Button button = (Button)buttonView;

        viewId = R.id.cancel_button;
        final View cancelButtonView = ViewBindings.findChildViewById(view, viewId);
        if (cancelButtonView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(viewId));
        }

        // cancel_button is bound as a TextView, so any TextView subclass declared in the layout
        // satisfies the cast.
        TextView cancelButton = (TextView)cancelButtonView;

        viewId = R.id.progress_bar;
        final View progressBarView = ViewBindings.findChildViewById(view, viewId);
        if (progressBarView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(viewId));
        }

        ProgressBar progressBar = (ProgressBar)progressBarView;

        viewId = R.id.progress_container;
        final View progressContainerView = ViewBindings.findChildViewById(view, viewId);
        if (progressContainerView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(viewId));
        }

        // progress_container must be a LinearLayout below the root. findChildViewById never
        // matches the root view itself.
        LinearLayout progressContainer = (LinearLayout)progressContainerView;

        // The root must be a LinearLayout, otherwise this cast throws ClassCastException after all
        // child lookups have succeeded.
        return new SettingsItemButtonBinding((LinearLayout)view, button, cancelButton, progressBar, progressContainer);
    }

    private SettingsItemButtonBinding(@NonNull final LinearLayout rootView,
            @NonNull final Button button,
            @NonNull final TextView cancelButton,
            @NonNull final ProgressBar progressBar,
            @NonNull final LinearLayout progressContainer) {
        this.rootView = rootView;
        this.button = button;
        this.cancelButton = cancelButton;
        this.progressBar = progressBar;
        this.progressContainer = progressContainer;
    }
}
