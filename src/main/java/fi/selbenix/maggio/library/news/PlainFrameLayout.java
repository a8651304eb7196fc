/*
 * A FrameLayout subclass whose type lets News3000ViewPool recognize its own layouts.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.widget.FrameLayout;

public final class PlainFrameLayout extends FrameLayout {
    public PlainFrameLayout(Context context) {
        super(context);
    }
}
