/*
 * Turns an m_fragment_settings_page view tree into typed references to its LinearLayout root and
 * four named views. Both inflate overloads pass the inflated tree to bind. bind finds each view by
 * id below the root, and either constructs the binding or throws naming the view it could not
 * find. Each call gives a new binding, since none is cached.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

/**
 * Holds the views of m_fragment_settings_page: the toolbar with its close button, the settings
 * list and the busy indicator shown in its place. All are required.
 */
public final class MFragmentSettingsPageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar settingsBusyView;

    @NonNull
    public final Button settingsCloseButton;

    @NonNull
    public final RecyclerView settingsRecyclerView;

    @NonNull
    public final LinearLayout settingsToolbar;

    /**
     * Private, so every instance comes from bind with all four views already found.
     */
    private MFragmentSettingsPageBinding(@NonNull LinearLayout rootView,
            @NonNull ProgressBar settingsBusyView,
            @NonNull Button settingsCloseButton,
            @NonNull RecyclerView settingsRecyclerView,
            @NonNull LinearLayout settingsToolbar) {
        this.rootView = rootView;
        this.settingsBusyView = settingsBusyView;
        this.settingsCloseButton = settingsCloseButton;
        this.settingsRecyclerView = settingsRecyclerView;
        this.settingsToolbar = settingsToolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MFragmentSettingsPageBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and attachToParent false, leaving the root detached for the
        // caller to place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MFragmentSettingsPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false keeps root the layout's root, so bind can cast it. The
        // manual addView below needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.m_fragment_settings_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MFragmentSettingsPageBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the first missing view can be reported.
        int id;
        // A failed lookup breaks out of this block past the return, to the throw, with id naming
        // the failed lookup.
        missingId: {
            // Lookups go in field order: busy view, close button, list, toolbar. Example: if the
            // busy view and list are both missing, the busy view is the one reported.
            id = R.id.settings_busy_view;
            ProgressBar settingsBusyView = ViewBindings.findChildViewById(rootView, id);
            if (settingsBusyView == null) {
                break missingId;
            }

            id = R.id.settings_close_button;
            Button settingsCloseButton = ViewBindings.findChildViewById(rootView, id);
            if (settingsCloseButton == null) {
                break missingId;
            }

            id = R.id.settings_recycler_view;
            RecyclerView settingsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (settingsRecyclerView == null) {
                break missingId;
            }

            id = R.id.settings_toolbar;
            LinearLayout settingsToolbar = ViewBindings.findChildViewById(rootView, id);
            if (settingsToolbar == null) {
                break missingId;
            }

            // Reached only when all four views were found. The cast needs the layout's root to be
            // a LinearLayout or throws ClassCastException.
            return new MFragmentSettingsPageBinding((LinearLayout) rootView, settingsBusyView, settingsCloseButton, settingsRecyclerView, settingsToolbar);
        }
        // getResourceName gives the id's resource name, so the message names the view, for example
        // the settings recycler view, rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
