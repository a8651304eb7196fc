/*
 * Consumes every touch event by returning true, so touches on the view go no further.
 */
package fi.selbenix.maggio.library.news;

import android.view.MotionEvent;
import android.view.View;

final class ScrollPreventingOnTouchListener implements View.OnTouchListener {

    public ScrollPreventingOnTouchListener() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
