/*
 * Contract for a holder of an ad view: loading or preloading with completion callbacks, appear and
 * disappear events, and disposal.
 */
package fi.selbenix.common;

import android.view.View;

import kotlin.jvm.functions.Function0;

public interface AdViewContainer {
    void didAppear();
    void didDisappear();
    void dispose();
    View getView();
    void load(Function0 completion);
    void preload(Function0 completion);
}
