/*
 * Supplies one Paint set up for anti-aliasing, bitmap filtering and dithering. It is created on
 * the first getPaint call and the same object is returned afterwards.
 */
package fi.selbenix.editions.reader.editions.compose;

import android.graphics.Paint;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class PageItemImagePaintContext {
    public static final int $stable = 8;

    /**
     * SYNCHRONIZED mode makes threads that race on the first access all get a single Paint
     * instance.
     */
    @NotNull
    private final Lazy paintLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, (Function0<Paint>) PageItemImagePaintContext::createPaint);

    private static Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        return paint;
    }

    @NotNull
    public final Paint getPaint() {
        return (Paint) this.paintLazy.getValue();
    }
}
