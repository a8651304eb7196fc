// Plain stand-in for the display-ad SDK's full screen button (no registry serves the SDK), written
// from its callers, the VPAID renderer and its button factory: a button that shows the words "Full
// screen" and, on each tap, tells its listener whether the ad is to go full screen or leave it.
package com.callara.displaysdk.uicomponent.fullscreenbutton;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SASFullscreenButton {
    private final Button button;
    private boolean isFullscreen;
    private Function1<? super Boolean, Unit> listener;

    public SASFullscreenButton(Context context) {
        button = new Button(context);
        button.setText("Full screen");
        button.setOnClickListener(view -> {
            isFullscreen = !isFullscreen;
            if (listener != null) {
                listener.invoke(isFullscreen);
            }
        });
    }

    public void setFullscreenControllerListener(Function1<? super Boolean, Unit> listener) {
        this.listener = listener;
    }

    public View getFullscreenButtonView() {
        return button;
    }
}
