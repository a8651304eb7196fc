/*
 * View binding for the editorial pick layout, pairing an image and a name label under a
 * LinearLayout root. inflate creates the view tree, and bind checks that both children exist
 * before building the instance.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MEditorialPickBinding {
    private final LinearLayout rootView;
    public final ImageView mImage;
    public final TextView mName;

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public View getRoot_2() {
        // Same object as getRoot, typed as View.
        return getRoot();
    }

    public static MEditorialPickBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MEditorialPickBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The parent is passed only for layout parameters. When z is true the view is added
        // afterwards, so a null viewGroup with z true fails at addView.
        View inflate = layoutInflater.inflate(R.layout.m_editorial_pick, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    private MEditorialPickBinding(LinearLayout linearLayout, ImageView imageView, TextView textView) {
        this.rootView = linearLayout;
        this.mImage = imageView;
        this.mName = textView;
    }

    public static MEditorialPickBinding bind(View view) {
        // m_image is checked before m_name, so if both are missing the exception names m_image.
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.m_image);
        if (imageView != null) {
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.m_name);
            if (textView != null) {
                // The cast requires the given view to be a LinearLayout.
                return new MEditorialPickBinding((LinearLayout) view, imageView, textView);
            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.m_name)));
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.m_image)));
    }
}
