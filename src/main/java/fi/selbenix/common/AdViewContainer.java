package fi.selbenix.common;

import android.view.View;

import unnamed.rr4;

/**
 * Callbacks for one ad view's visibility and lifetime; load and preload each take a completion
 * callback.
 */
public interface AdViewContainer {
    void didAppear();
    void didDisappear();
    void dispose();
    View getView();
    void load(rr4 completion);
    void preload(rr4 completion);
}
