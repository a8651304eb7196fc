/*
 * Caches Android font metrics per font descriptor, so each typeface and size is measured with a
 * new Paint only on a cache miss.
 */
package fi.selbenix.maggio.library.n3k;

import android.graphics.Paint;

import java.util.concurrent.ConcurrentHashMap;

public final class TypefaceMetrics {
    private final ConcurrentHashMap<FontDescriptor, Paint.FontMetrics> cache = new ConcurrentHashMap<>();

    public final Paint.FontMetrics metricsForFontDescriptor(FontDescriptor fontDescriptor) {
        // Lookup depends on FontDescriptor's equals and hashCode to match descriptors that are
        // equal but not the same object.
        Paint.FontMetrics metrics = cache.get(fontDescriptor);
        if (metrics != null) {
            return metrics;
        }

        Paint newPaint = new Paint();
        newPaint.setTypeface(fontDescriptor.getTypeface());
        // The descriptor size is cast to float because setTextSize takes a float.
        newPaint.setTextSize((float) fontDescriptor.getSize());

        Paint.FontMetrics newMetrics = newPaint.getFontMetrics();
        // The get and put are separate steps, so two threads that miss on the same descriptor may
        // each build metrics, and the later put replaces the earlier one.
        cache.put(fontDescriptor, newMetrics);
        return newMetrics;
    }
}
