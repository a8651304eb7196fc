// Plain stand-in for the display-ad SDK's video progress bar (no registry serves the SDK), written
// from the native video renderer: a horizontal progress bar set to the video's duration and moved
// to the played time, both in milliseconds.
package com.callara.displaysdk.uicomponent.progressbar;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

public class SASProgressBarView {
    private final ProgressBar progressBar;

    public SASProgressBarView(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public View getView() {
        return progressBar;
    }

    public void initializeForDuration(long duration) {
        progressBar.setMax((int) Math.max(0L, Math.min(duration, Integer.MAX_VALUE)));
        progressBar.setProgress(0);
    }

    public void progressToTime(long time) {
        progressBar.setProgress((int) Math.max(0L, Math.min(time, progressBar.getMax())));
    }
}
