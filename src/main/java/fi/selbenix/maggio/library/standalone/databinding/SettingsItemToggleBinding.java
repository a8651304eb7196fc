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
import fi.selbenix.maggio.library.ui.view.MultiToggle;

/** A view binding for the {@code settings_item_toggle.xml} layout resource. */
public final class SettingsItemToggleBinding implements ViewBinding {
    /** Root layout of the view, {@code FrameLayout}. */
    @NonNull private final FrameLayout rootView;

    /** The {@code TextView} with ID {@code settings_item_toggle_description}. */
    @NonNull public final TextView settingsItemToggleDescription;

    /** The {@code TextView} with ID {@code settings_item_toggle_title}. */
    @NonNull public final TextView settingsItemToggleTitle;

    /** The {@code MultiToggle} with ID {@code settings_item_toggle_toggle}. */
    @NonNull public final MultiToggle settingsItemToggleToggle;

    /** Returns the root view of this binding, which is also the {@code FrameLayout} in {@code settings_item_toggle.xml}. */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /** Calls {@link #inflate(LayoutInflater, ViewGroup, boolean)} with {@code parent = null} and {@code attachToParent = false}. */
    @NonNull
    public static SettingsItemToggleBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /** Calls {@link LayoutInflater#inflate(int, ViewGroup, boolean)} with {@code R.layout.settings_item_toggle} as the layout resource ID. */
    @NonNull
    public static SettingsItemToggleBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                                    @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating without attaching returns the FrameLayout root that bind casts. The parent,
        // when given, still supplies layout parameters.
        final View view = layoutInflater.inflate(R.layout.settings_item_toggle, parent, false);
        // Passing true for attachToParent with a null parent throws NullPointerException here,
        // before any binding exists.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Generate a {@code SettingsItemToggleBinding} from a view.
     *
     * The view must have the layout of the resource {@code R.layout.settings_item_toggle}.
     *
     * @throws NullPointerException if a required view is missing from the view hierarchy.
     */
    @NonNull
    public static SettingsItemToggleBinding bind(@NonNull final View view) {
        // The description, title and toggle are looked up in that order. The first one missing
        // throws, and viewId is reassigned each time so the error names that ID.
        int viewId;
        viewId = R.id.settings_item_toggle_description;
        final View settingsItemToggleDescriptionView = ViewBindings.findChildViewById(view, viewId);
        if (settingsItemToggleDescriptionView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(viewId));
        }

        TextView settingsItemToggleDescription = (TextView)settingsItemToggleDescriptionView;

        viewId = R.id.settings_item_toggle_title;
        final View settingsItemToggleTitleView = ViewBindings.findChildViewById(view, viewId);
        if (settingsItemToggleTitleView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(viewId));
        }

        TextView settingsItemToggleTitle = (TextView)settingsItemToggleTitleView;

        viewId = R.id.settings_item_toggle_toggle;
        final View settingsItemToggleToggleView = ViewBindings.findChildViewById(view, viewId);
        if (settingsItemToggleToggleView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(viewId));
        }

        // The layout must declare MultiToggle or a subclass for this ID, otherwise the cast throws
        // ClassCastException.
        MultiToggle settingsItemToggleToggle = (MultiToggle)settingsItemToggleToggleView;

        // The field order follows the constructor: description, then title, then toggle. Swapping
        // the two TextView arguments would still compile.
        return new SettingsItemToggleBinding((FrameLayout)view, settingsItemToggleDescription, settingsItemToggleTitle, settingsItemToggleToggle);
    }

    private SettingsItemToggleBinding(@NonNull final FrameLayout rootView,
            @NonNull final TextView settingsItemToggleDescription,
            @NonNull final TextView settingsItemToggleTitle,
            @NonNull final MultiToggle settingsItemToggleToggle) {
        this.rootView = rootView;
        this.settingsItemToggleDescription = settingsItemToggleDescription;
        this.settingsItemToggleTitle = settingsItemToggleTitle;
        this.settingsItemToggleToggle = settingsItemToggleToggle;
    }
}
