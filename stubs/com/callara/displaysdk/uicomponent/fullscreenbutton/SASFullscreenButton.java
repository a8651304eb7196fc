// Plain stand-in for the display-ad SDK's full screen button (no registry serves the SDK), written
// from its caller, the VPAID renderer's button factory: a button that shows the word "Full screen".
package com.callara.displaysdk.uicomponent.fullscreenbutton;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class SASFullscreenButton {
    private final Button button;

    public SASFullscreenButton(Context context) {
        button = new Button(context);
        button.setText("Full screen");
    }

    public View getFullscreenButtonView() {
        return button;
    }
}
