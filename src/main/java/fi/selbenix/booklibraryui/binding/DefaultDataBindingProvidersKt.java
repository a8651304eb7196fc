/*
 * Loads a font resource through ResourcesCompat and returns null instead of throwing when
 * Resources reports no font for that id.
 */
package fi.selbenix.booklibraryui.binding;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

public final class DefaultDataBindingProvidersKt {
    public static final Typeface getFontOrNull(Context context, int fontResId) {
        try {
            return ResourcesCompat.getFont(context, fontResId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
