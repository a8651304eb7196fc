/*
 * A FrameLayout holding a single TextView, made with the same context and exposed through getLabel
 * so callers can style and fill it.
 */
package fi.selbenix.maggio.library.news;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class LabelWrapper extends FrameLayout {
    private final TextView label;

    public LabelWrapper(Context context) {
        super(context);
        this.label = new TextView(context);
        addView(this.label);
    }

    public final TextView getLabel() {
        return this.label;
    }
}
