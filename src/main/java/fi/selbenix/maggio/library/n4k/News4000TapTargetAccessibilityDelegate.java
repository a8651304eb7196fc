/*
 * Makes a view present itself to accessibility services as a clickable button. Their click action
 * is routed to the tap callback, and all other actions are left to the default handling.
 */
package fi.selbenix.maggio.library.n4k;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import kotlin.jvm.functions.Function0;

public final class News4000TapTargetAccessibilityDelegate extends View.AccessibilityDelegate {
    private final Function0 tap;

    public News4000TapTargetAccessibilityDelegate(Function0 tap) {
        this.tap = tap;
    }

    @Override // android.view.View.AccessibilityDelegate
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Reporting the button class makes accessibility services describe the view as a button.
        info.setClassName("android.widget.Button");
        info.setClickable(true);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
    }

    @Override // android.view.View.AccessibilityDelegate
    public boolean performAccessibilityAction(View host, int action, Bundle arguments) {
        if (action != AccessibilityNodeInfo.ACTION_CLICK) {
            // Actions other than click keep the default behaviour.
            return super.performAccessibilityAction(host, action, arguments);
        }
        this.tap.invoke();
        // Returning true tells the service that the click was handled.
        return true;
    }
}
