// Plain stand-in for the display-ad SDK's post-video layout (no registry serves the SDK), written
// from the native video renderer: the layer laid over the video once it has ended (empty and hidden
// here; the call-to-action flag is kept) and the listener that hears of its buttons.
package com.callara.displaysdk.uicomponent.postvideolayout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SASPostVideoLayout {
    public final boolean isCallToActionEnabled;
    private final FrameLayout postVideoLayout;
    private SASPostVideoLayoutController$SASPostVideoLayoutControllerListener listener;

    public SASPostVideoLayout(Context context, boolean isCallToActionEnabled) {
        this.isCallToActionEnabled = isCallToActionEnabled;
        postVideoLayout = new FrameLayout(context);
        postVideoLayout.setVisibility(View.GONE);
    }

    public View getPostVideoLayout() {
        return postVideoLayout;
    }

    public void setPostVideoLayoutControllerListener(SASPostVideoLayoutController$SASPostVideoLayoutControllerListener listener) {
        this.listener = listener;
    }
}
