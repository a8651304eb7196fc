/*
 * Binds the splash-style launch layout: a FrameLayout root that doubles as mSplashBackgroundView,
 * with a connection-error TextView, a ProgressBar, a bottom content LinearLayout and a logo image.
 * The inflate overloads lead into one that inflates without attaching, optionally adds the root to
 * the parent and calls bind. bind checks the four child ids in order and casts the root only after
 * the first two lookups succeed. So a layout missing either early view reports that id rather than
 * failing on the cast.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MCustomActivityLaunchBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final TextView launchActivityConnectionError;

    public final ProgressBar launchActivityProgressBar;

    /**
     * Always the root view itself, which bind passes twice.
     */
    public final FrameLayout mSplashBackgroundView;

    public final LinearLayout mSplashBottomContent;

    public final AppCompatImageView mSplashLogoImageView;

    private MCustomActivityLaunchBinding(FrameLayout rootView,
                                         TextView launchActivityConnectionError,
                                         ProgressBar launchActivityProgressBar,
                                         FrameLayout mSplashBackgroundView,
                                         LinearLayout mSplashBottomContent,
                                         AppCompatImageView mSplashLogoImageView) {
        this.rootView = rootView;
        this.launchActivityConnectionError = launchActivityConnectionError;
        this.launchActivityProgressBar = launchActivityProgressBar;
        this.mSplashBackgroundView = mSplashBackgroundView;
        this.mSplashBottomContent = mSplashBottomContent;
        this.mSplashLogoImageView = mSplashLogoImageView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static MCustomActivityLaunchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MCustomActivityLaunchBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                       boolean attachToParent) {
        // Passing false keeps the inflated FrameLayout as the return value, so bind receives the
        // layout root rather than the parent.
        View root = inflater.inflate(R.layout.m_custom_activity_launch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MCustomActivityLaunchBinding bind(View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name.
        int id;
        missingId: {
            // The connection error and progress bar ids share names with the plain launch layout
            // binding, so both classes expose the same two field names for them.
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

            // The root is cast rather than looked up because findChildViewById searches only
            // beneath rootView; a root that is not a FrameLayout throws ClassCastException here.
            FrameLayout rootView2 = (FrameLayout) rootView;
            id = R.id.m_splash_bottom_content;
            LinearLayout mSplashBottomContent = ViewBindings.findChildViewById(rootView, id);
            if (mSplashBottomContent == null) {
                break missingId;
            }

            id = R.id.m_splash_logo_image_view;
            AppCompatImageView mSplashLogoImageView = ViewBindings.findChildViewById(rootView, id);
            if (mSplashLogoImageView == null) {
                break missingId;
            }

            // rootView2 and the cast rootView are the same object, and fill both the root and
            // mSplashBackgroundView.
            return new MCustomActivityLaunchBinding((FrameLayout) rootView,
                    launchActivityConnectionError, launchActivityProgressBar, rootView2,
                    mSplashBottomContent, mSplashLogoImageView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: "
                .concat(missingId));
    }
}
