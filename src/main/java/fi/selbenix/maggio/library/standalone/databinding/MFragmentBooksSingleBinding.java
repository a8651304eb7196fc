/*
 * Wraps an inflated m_fragment_books_single tree and exposes only its root as a FrameLayout.
 * Callers get an instance solely through inflate, which looks up no child views.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

/**
 * Binds m_fragment_books_single; its callers use only the FrameLayout root.
 */
public final class MFragmentBooksSingleBinding implements ViewBinding {
    private final FrameLayout rootView;

    private MFragmentBooksSingleBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static MFragmentBooksSingleBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches, so root is the layout's root and not parent, which the cast
        // relies on. A true attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.m_fragment_books_single, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new MFragmentBooksSingleBinding((FrameLayout) root);
    }
}
