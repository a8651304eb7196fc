/*
 * View binding for the legal information screen layout. inflate creates the layout, then bind
 * looks up the single required TextView and wraps it with the LinearLayout root, failing at once
 * if that view is absent.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MActivityLegalInformationBinding {
    private final LinearLayout rootView;
    public final TextView legalInformationTextView;

    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Returns the same root as getRoot, typed as a plain View.
     */
    public View getRoot_2() {
        return getRoot();
    }

    public static MActivityLegalInformationBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MActivityLegalInformationBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The view is inflated without attaching, so the parent only supplies layout parameters.
        // When z is true it is attached below, which then requires a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.m_activity_legal_information, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    private MActivityLegalInformationBinding(LinearLayout linearLayout, TextView textView) {
        this.rootView = linearLayout;
        this.legalInformationTextView = textView;
    }

    public static MActivityLegalInformationBinding bind(View view) {
        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.legalInformationTextView);
        if (textView != null) {
            return new MActivityLegalInformationBinding((LinearLayout) view, textView);
        }
        // The message ends with the full resource name of the missing id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.legalInformationTextView)));
    }
}
