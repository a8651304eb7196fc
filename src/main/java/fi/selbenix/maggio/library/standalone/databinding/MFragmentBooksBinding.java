/*
 * Binds a layout whose only exposed view is its LinearLayout root, so bind does no id lookups and
 * just wraps the root after a null check. Inflation follows the same path as the other bindings:
 * inflate without attaching, then add to the parent if asked.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MFragmentBooksBinding implements ViewBinding {
    private final LinearLayout rootView;

    private MFragmentBooksBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MFragmentBooksBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MFragmentBooksBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.m_fragment_books, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MFragmentBooksBinding bind(View rootView) {
        // Casting null succeeds in Java, so without this check a null root would be stored and
        // later returned by getRoot.
        if (rootView == null) throw new NullPointerException("rootView");
        return new MFragmentBooksBinding((LinearLayout) rootView);
    }
}
