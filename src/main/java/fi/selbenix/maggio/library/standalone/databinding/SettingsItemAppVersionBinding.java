package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

/** A view binding for the {@code settings_item_app_version.xml} layout resource. */
public final class SettingsItemAppVersionBinding implements ViewBinding {
    /** Root layout of the view, {@code TextView}. */
    @NonNull private final TextView rootView;

    /** The {@code TextView} with ID {@code app_version_text_view}. */
    @NonNull public final TextView appVersionTextView;

    /** Returns the root view of this binding, which is also the {@code TextView} in {@code settings_item_app_version.xml}. */
    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    /** Calls {@link #inflate(LayoutInflater, ViewGroup, boolean)} with {@code parent = null} and {@code attachToParent = false}. */
    @NonNull
    public static SettingsItemAppVersionBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /** Calls {@link LayoutInflater#inflate(int, ViewGroup, boolean)} with {@code R.layout.settings_item_app_version} as the layout resource ID. */
    @NonNull
    public static SettingsItemAppVersionBinding inflate(@NonNull final LayoutInflater layoutInflater,
                                                        @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating without attaching returns the TextView root itself, which bind then casts.
        // Passing true for attachToParent requires a non-null parent.
        final View view = layoutInflater.inflate(R.layout.settings_item_app_version, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Generate a {@code SettingsItemAppVersionBinding} from a view.
     *
     * The view must have the layout of the resource {@code R.layout.settings_item_app_version}.
     *
     * @throws NullPointerException if the view is null.
     */
    @NonNull
    public static SettingsItemAppVersionBinding bind(@NonNull final View view) {
        // This layout has no child lookups. The only failure checked here is a null view, which is
        // reported under the name rootView.
        if (view == null) throw new NullPointerException("rootView");

        // The root is itself the app_version_text_view, so appVersionTextView and rootView hold
        // the same TextView. Any other view type makes this cast throw ClassCastException.
        TextView appVersionTextView = (TextView)view;

        return new SettingsItemAppVersionBinding((TextView)view, appVersionTextView);
    }

    private SettingsItemAppVersionBinding(@NonNull final TextView rootView,
            @NonNull final TextView appVersionTextView) {
        this.rootView = rootView;
        this.appVersionTextView = appVersionTextView;
    }
}
