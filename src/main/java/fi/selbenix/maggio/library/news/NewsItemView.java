/*
 * A plain frame layout that reports the reuse identifier "newsitem" and keeps all of its state
 * when prepared for reuse, since prepareForReuse does nothing.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.widget.FrameLayout;

public final class NewsItemView extends FrameLayout implements ReusableObject {

    public NewsItemView(Context context) {
        super(context);
    }

    @Override
    public String getReuseIdentifier() {
        return "newsitem";
    }

    @Override
    public void prepareForReuse() {
    }
}
