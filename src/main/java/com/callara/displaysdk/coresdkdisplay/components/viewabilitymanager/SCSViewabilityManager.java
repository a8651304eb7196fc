/*
 * Measures how much of a view is on screen and whether it can be seen, and tells a lifecycle
 * listener when that changes. viewabilityStatusUpdate builds a status from three things: the
 * view's local visible rect, its on-screen position relative to a padded reference frame, and the
 * visibility and alpha of its ancestor chain. It compares the new status with the previous one and
 * notifies only when they differ. Timer tasks and runnables in this package call it, and view,
 * referenceView and listener must be set before the first call.
 */
package com.callara.displaysdk.coresdkdisplay.components.viewabilitymanager;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.callara.displaysdk.adlifecycle.SASAdLifecycleController;
import com.callara.displaysdk.adlifecycle.SASAdLifecycleControllerImpl;

import java.util.Timer;

public final class SCSViewabilityManager {
    public SCSViewabilityStatus lastViewabilityStatus;
    public SASAdLifecycleController listener;
    public FrameLayout referenceView;
    public Timer timer;
    public View view;

    public final void viewabilityStatusUpdate() {
        double percentage;
        boolean isViewable = false;
        Rect visibleRect = new Rect();
        View viewToCheck = view;
        // getLocalVisibleRect fills visibleRect with the visible part in the view's own
        // coordinates; false means nothing is visible, which gives a percentage of 0.
        boolean localVisibleRect = viewToCheck.getLocalVisibleRect(visibleRect);
        if (localVisibleRect) {
            Rect globalVisibleRect = new Rect();
            int paddingTop = viewToCheck.getPaddingTop();
            int[] viewOnScreenCoordinates = new int[2];
            viewToCheck.getLocationOnScreen(viewOnScreenCoordinates);
            Rect referenceViewRect = new Rect();
            FrameLayout referenceView = this.referenceView;
            referenceView.getGlobalVisibleRect(referenceViewRect);
            // The global visible rect may be clipped, so right and bottom are rebuilt from the
            // reference view's full width and height, and then each edge is moved inward by its
            // padding.
            referenceViewRect.right = referenceView.getWidth() + referenceViewRect.left;
            referenceViewRect.bottom = referenceView.getHeight() + referenceViewRect.top;
            referenceViewRect.top = referenceView.getPaddingTop() + referenceViewRect.top;
            referenceViewRect.bottom -= referenceView.getPaddingBottom();
            referenceViewRect.left = referenceView.getPaddingLeft() + referenceViewRect.left;
            referenceViewRect.right -= referenceView.getPaddingRight();
            // Top of the view's content on screen, its screen y plus its top padding; left and top
            // are then made relative to the padded reference frame.
            int i = paddingTop + viewOnScreenCoordinates[1];
            int leftMargin = viewOnScreenCoordinates[0] - referenceViewRect.left;
            int topMargin = i - referenceViewRect.top;
            // Whole-view rect relative to the reference frame, with the height reduced by the top
            // padding. For example, a 300x250 view that is fully shown gives a 300x250 visibleRect
            // and a percentage of 1.0, and the same view half scrolled off gives 300x125 and 0.5.
            globalVisibleRect.set(leftMargin, topMargin, viewToCheck.getWidth() + leftMargin, (viewToCheck.getHeight() + topMargin) - paddingTop);
            // share of the view's area that is actually visible
            percentage = Math.abs((double) visibleRect.width() * visibleRect.height()) / Math.abs((double) globalVisibleRect.width() * globalVisibleRect.height());
        } else {
            percentage = 0.0d;
        }
        // viewable only if the view and all of its ancestors are shown and not fully transparent
        View currentView = viewToCheck;
        while (true) {
            // Visibility 0 is View.VISIBLE; any ancestor that is not visible, or has alpha at or
            // below zero, ends the walk with isViewable still false.
            if (currentView.getVisibility() != 0 || currentView.getAlpha() <= 0.0f) {
                break;
            }
            currentView = currentView.getParent() instanceof View ? (View) currentView.getParent() : null;
            if (currentView != null) {
                continue;
            } else if (viewToCheck.getWindowVisibility() == 0) {
                isViewable = true;
                break;
            } else {
                break;
            }
        }
        SCSViewabilityStatus status = new SCSViewabilityStatus(isViewable, percentage, visibleRect);
        SCSViewabilityStatus lastStatus = this.lastViewabilityStatus;
        // Equality covers the flag, the exact percentage and the rect, so the listener hears the
        // first measurement and then only changes; listener must be a SASAdLifecycleControllerImpl
        // or the cast throws ClassCastException.
        if (lastStatus == null || !status.equals(lastStatus)) {
            ((SASAdLifecycleControllerImpl) this.listener).onViewabilityStatusChange(status);
        }
        // Stored after every check, so the next call compares against the latest measurement.
        this.lastViewabilityStatus = status;
    }
}
