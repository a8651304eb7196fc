/*
 * Puts a tinted close icon with an accessibility label on a toolbar and sends its clicks to a
 * callback the caller supplies.
 */
package fi.selbenix.maggio.library.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import fi.selbenix.maggio.library.standalone.R;

import kotlin.jvm.functions.Function0;

public final class ToolbarNavigationKt {
    public static final void setCloseNavigationIcon(Toolbar toolbar, int color, Function0 onClose) {
        // getClass() calls throw NullPointerException for a null toolbar or callback.
        toolbar.getClass();
        onClose.getClass();
        Drawable closeIcon = toolbar.getContext().getDrawable(R.drawable.ic_top_bar_close);
        Drawable tintedIcon;
        // mutate gives this toolbar its own drawable state, so the tint does not recolour other
        // uses of that drawable; a null drawable leaves the toolbar without an icon.
        if (closeIcon == null || (tintedIcon = closeIcon.mutate()) == null) {
            tintedIcon = null;
        } else {
            tintedIcon.setTint(color);
        }
        toolbar.setNavigationIcon(tintedIcon);
        toolbar.setNavigationContentDescription(toolbar.getContext().getString(R.string.ui_close_button));
        // The clicked view is ignored; each click just invokes onClose.
        toolbar.setNavigationOnClickListener(view -> onCloseClicked(onClose, view));
    }

    private static final void onCloseClicked(Function0 onClose, View view) {
        onClose.invoke();
    }
}
