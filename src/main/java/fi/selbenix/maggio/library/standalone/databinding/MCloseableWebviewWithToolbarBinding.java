/*
 * Binds a LinearLayout-rooted layout holding a close Button and an appcompat Toolbar. Both inflate
 * overloads produce the root through the three-argument one, which optionally attaches it to the
 * parent. bind resolves both required children by id and either returns the binding or throws with
 * the resource name of the first view that is absent.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MCloseableWebviewWithToolbarBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button mCloseableWebviewCloseButton;

    public final Toolbar mCloseableWebviewToolbar;

    private MCloseableWebviewWithToolbarBinding(LinearLayout rootView,
                                                Button mCloseableWebviewCloseButton,
                                                Toolbar mCloseableWebviewToolbar) {
        this.rootView = rootView;
        this.mCloseableWebviewCloseButton = mCloseableWebviewCloseButton;
        this.mCloseableWebviewToolbar = mCloseableWebviewToolbar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater has no container to resolve the root's layout attributes
     * against, so the caller supplies layout params when adding the root elsewhere.
     */
    public static MCloseableWebviewWithToolbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MCloseableWebviewWithToolbarBinding inflate(LayoutInflater inflater,
                                                              ViewGroup parent,
                                                              boolean attachToParent) {
        View root = inflater.inflate(R.layout.m_closeable_webview_with_toolbar, parent, false);
        // attachToParent true needs a non-null parent. The root is added before bind runs, so if a
        // child is missing the exception is thrown with the root already inside the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MCloseableWebviewWithToolbarBinding bind(View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name.
        int id;
        // The button is checked before the toolbar, so when both are absent the message names the
        // close button's id.
        missingId: {
            id = R.id.m_closeable_webview_close_button;
            Button mCloseableWebviewCloseButton = ViewBindings.findChildViewById(rootView, id);
            if (mCloseableWebviewCloseButton == null) {
                break missingId;
            }

            id = R.id.m_closeable_webview_toolbar;
            Toolbar mCloseableWebviewToolbar = ViewBindings.findChildViewById(rootView, id);
            if (mCloseableWebviewToolbar == null) {
                break missingId;
            }

            // The root must be a LinearLayout; any other type fails here with ClassCastException
            // after both lookups have succeeded.
            return new MCloseableWebviewWithToolbarBinding((LinearLayout) rootView,
                    mCloseableWebviewCloseButton, mCloseableWebviewToolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: "
                .concat(missingId));
    }
}
