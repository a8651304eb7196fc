/*
 * Converts between density-independent units and pixels using the system display density, in float
 * and double forms.
 */
package fi.selbenix.maggio.library.n3k;

import android.content.res.Resources;
import android.util.TypedValue;

public final class LayoutFloatExtensionsKt {
    /**
     * Divides by density, so 30 px at density 1.5 gives 20 points.
     */
    public static final float pxToPoints(float value) {
        return value / Resources.getSystem().getDisplayMetrics().density;
    }

    public static final float dpToPixels(float value) {
        // For example, 10 dp at density 2.0 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics());
    }

    public static final double dpToPixels(double value) {
        // The double is narrowed to float for the platform call, so precision beyond float is lost
        // in both directions.
        float floatValue = (float)value;
        return (double)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, floatValue, Resources.getSystem().getDisplayMetrics());
    }

    public static final double pxToPoints(double value) {
        return value / Resources.getSystem().getDisplayMetrics().density;
    }
}
