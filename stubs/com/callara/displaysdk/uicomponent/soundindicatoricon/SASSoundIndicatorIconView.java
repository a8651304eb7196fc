// Plain stand-in for the display-ad SDK's sound indicator icon (no registry serves the SDK), written
// from the native video renderer: a small icon view over the video, which the renderer hides until
// the ad's sound is on.
package com.callara.displaysdk.uicomponent.soundindicatoricon;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class SASSoundIndicatorIconView {
    private final ImageView icon;

    public SASSoundIndicatorIconView(Context context) {
        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
    }

    public View getView() {
        return icon;
    }

    public void hideIcon() {
        icon.setVisibility(View.GONE);
    }
}
