/*
 * Binds a layout whose root is a LinearLayout holding a connection-error TextView and a
 * ProgressBar, and exposes both as public fields. Both inflate overloads go through the
 * three-argument form, which inflates the layout and hands its root to bind. bind looks up each
 * required child by id, then either builds the binding or throws naming the first id it could not
 * find.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MActivityLaunchBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView launchActivityConnectionError;

    public final ProgressBar launchActivityProgressBar;

    private MActivityLaunchBinding(LinearLayout rootView, TextView launchActivityConnectionError,
                                   ProgressBar launchActivityProgressBar) {
        this.rootView = rootView;
        this.launchActivityConnectionError = launchActivityConnectionError;
        this.launchActivityProgressBar = launchActivityProgressBar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MActivityLaunchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MActivityLaunchBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
        // Passing false makes the inflater return the layout root, which is what bind needs; with
        // true it would return the parent instead. The parent is still used to build the root's
        // layout params.
        View root = inflater.inflate(R.layout.m_activity_launch, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MActivityLaunchBinding bind(View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name.
        int id;
        // Each failed lookup breaks out of this block, which skips the return and reaches the
        // throw with id still set to the lookup that failed.
        missingId: {
            id = R.id.launch_activity_connection_error;
            TextView launchActivityConnectionError = ViewBindings.findChildViewById(rootView, id);
            if (launchActivityConnectionError == null) {
                break missingId;
            }

            id = R.id.launch_activity_progress_bar;
            ProgressBar launchActivityProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (launchActivityProgressBar == null) {
                break missingId;
            }

            return new MActivityLaunchBinding((LinearLayout) rootView, launchActivityConnectionError,
                    launchActivityProgressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: "
                .concat(missingId));
    }
}
