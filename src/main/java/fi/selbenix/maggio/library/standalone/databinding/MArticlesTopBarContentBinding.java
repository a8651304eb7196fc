/*
 * View binding for the article top bar layout. inflate builds the view tree from
 * m_articles_top_bar_content, and bind resolves the back, close, share and title children in that
 * order, then wraps them together with the root. The root LinearLayout also serves as
 * mArticlesTopBarContainer, so both fields hold the same object. Any missing child ends binding
 * with a NullPointerException naming that child's resource.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.selbenix.maggio.library.standalone.R;

import androidx.viewbinding.ViewBindings;

public final class MArticlesTopBarContentBinding {
    private final LinearLayout rootView;
    /**
     * Same instance as rootView, set from the cast root in bind rather than looked up.
     */
    public final LinearLayout mArticlesTopBarContainer;
    public final ImageButton mArticlesTopScrollBarBackButton;
    public final Button mArticlesTopScrollBarCloseButton;
    public final ImageButton mArticlesTopScrollBarShareArticleButton;
    public final TextView mArticlesTopScrollBarTitle;

    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Returns the root widened to View.
     */
    public View getRoot_2() {
        return getRoot();
    }

    public static MArticlesTopBarContentBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MArticlesTopBarContentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot is false, so the parent supplies layout parameters only. The optional
        // addView below does the attaching, and passing z as true with a null viewGroup fails
        // there.
        View inflate = layoutInflater.inflate(R.layout.m_articles_top_bar_content, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    private MArticlesTopBarContentBinding(LinearLayout linearLayout, LinearLayout linearLayout2, ImageButton imageButton, Button button, ImageButton imageButton2, TextView textView) {
        this.rootView = linearLayout;
        this.mArticlesTopBarContainer = linearLayout2;
        this.mArticlesTopScrollBarBackButton = imageButton;
        this.mArticlesTopScrollBarCloseButton = button;
        this.mArticlesTopScrollBarShareArticleButton = imageButton2;
        this.mArticlesTopScrollBarTitle = textView;
    }

    public static MArticlesTopBarContentBinding bind(View view) {
        // The root must be a LinearLayout; any other type fails here with ClassCastException
        // before any child lookup.
        LinearLayout linearLayout = (LinearLayout) view;
        // Lookups run back, close, share, then title. The first one missing decides which id is
        // reported, even if later ones are also absent.
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, R.id.m_articles_top_scroll_bar_back_button);
        if (imageButton != null) {
            Button button = (Button) ViewBindings.findChildViewById(view, R.id.m_articles_top_scroll_bar_close_button);
            if (button != null) {
                ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(view, R.id.m_articles_top_scroll_bar_share_article_button);
                if (imageButton2 != null) {
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.m_articles_top_scroll_bar_title);
                    if (textView != null) {
                        // linearLayout is passed twice, filling both rootView and
                        // mArticlesTopBarContainer.
                        return new MArticlesTopBarContentBinding(linearLayout, linearLayout, imageButton, button, imageButton2, textView);
                    }
                    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.m_articles_top_scroll_bar_title)));
                }
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.m_articles_top_scroll_bar_share_article_button)));
            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.m_articles_top_scroll_bar_close_button)));
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.m_articles_top_scroll_bar_back_button)));
    }
}
