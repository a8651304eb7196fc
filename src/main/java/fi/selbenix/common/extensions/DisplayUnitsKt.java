package fi.selbenix.common.extensions;

import android.content.Context;

import fi.selbenix.common.Helpers;

public final class DisplayUnitsKt {
    public static final float dpToPx(float f, Context context) {
        // getClass() only forces a NullPointerException on a null context before any conversion
        // runs; the same guard repeats in each overload.
        context.getClass();
        return Helpers.convertDpToPixels(context, f);
    }

    public static final float pxToDp(float f, Context context) {
        context.getClass();
        return Helpers.convertPixelsToDp(context, f);
    }

    public static final float dpToPx(int n, Context context) {
        context.getClass();
        return Helpers.convertDpToPixels(context, n);
    }

    public static final float pxToDp(int n, Context context) {
        context.getClass();
        return Helpers.convertPixelsToDp(context, n);
    }
}
