/*
 * Works out how to map an original image size onto a requested output size, then applies that plan
 * to a bitmap. skipscale multiplies the request by a scale and, per mode, yields a ScaleDimensions
 * with the output size and a source rectangle in original-image pixels. FIT uses boundingBox, and
 * CROP uses cropBox, cropOrigin and selectSpan. cropAndResize then crops a bitmap, which need not
 * be at the original resolution, and scales the crop to the output size.
 */
package fi.selbenix.maggio.library.util

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.roundToInt

internal object SkipScale {
    fun skipscale(originalWidth: Int, originalHeight: Int, width: Int, height: Int, scale: Int = 0, mode: Mode = Mode.FIT, focusX: Double = 0.0, focusY: Double = 0.0, maxScale: Int = 0): ScaleDimensions {
        // In CROP a focus of 0.0 is read as 0.5, so an unset focus centres the crop on that axis.
        val safeFocusX = if (mode == Mode.CROP && focusX == 0.0) 0.5 else focusX
        val safeFocusY = if (mode == Mode.CROP && focusY == 0.0) 0.5 else focusY
        var out = ScaleDimensions(originalWidth, originalHeight, width, height, 0, 0, 0, 0)
        // A scale below 1 becomes 1, and maxScale caps it only when positive; a 100x50 request
        // with scale 3 and maxScale 2 becomes 200x100.
        val safeScale = scale.coerceIn(1, if (maxScale > 0) maxScale else Integer.MAX_VALUE)
        out = out.replacingSize(out.width * safeScale, out.height * safeScale)
        when (mode) {
            // Each side is clamped to the original on its own, so the aspect ratio can change, and
            // the whole image is the source.
            Mode.STRETCH -> {
                out = out.copy(
                    width = if (out.width > originalWidth) { originalWidth } else { out.width },
                    height = if (out.height > originalHeight) { originalHeight } else { out.height },
                    sourceX = 0,
                    sourceY = 0,
                    sourceX2 = originalWidth,
                    sourceY2 = originalHeight
                )
                return out
            }
            Mode.FIT -> {
                // Shrinks the request to fit inside the original at the original aspect ratio; the
                // whole image is the source.
                val bounds = boundingBox(out.width, out.height, originalWidth, originalHeight)
                return out.copy(
                    sourceX = 0,
                    sourceY = 0,
                    width = bounds.first,
                    height = bounds.second,
                    sourceX2 = originalWidth,
                    sourceY2 = originalHeight
                )
            }
            else -> {
                val bounds = cropBox(out.width, out.height, originalWidth, originalHeight)
                // The output never exceeds the crop box, so a crop is never upscaled.
                if (out.width > bounds.first || out.height > bounds.second) {
                    out = out.replacingSize(bounds.first, bounds.second)
                }
                // The source area is always the full crop box, even when the output is smaller
                val origin = cropOrigin(bounds.first, bounds.second, originalWidth, originalHeight, safeFocusX, safeFocusY)
                return out.copy(
                    sourceX = origin.first,
                    sourceY = origin.second,
                    sourceX2 = origin.first + bounds.first,
                    sourceY2 = origin.second + bounds.second
                )
            }
        }
    }

    /**
     * bounds and maximum are the original width and height, and a zero or oversize side counts as
     * the original side. Comparing cross products picks the limiting side: for original 400x200
     * and request 100x100, t1 = 40000 > t2 = 20000, giving 100x50.
     */
    fun boundingBox(width: Int, height: Int, bounds: Int, maximum: Int): Pair<Int, Int> {
        val normalizedWidth = if (width == 0 || width > bounds) { bounds } else { width }
        val normalizedHeight = if (height == 0 || height > maximum) { maximum } else { height }

        val t1 = bounds * normalizedHeight
        val t2 = normalizedWidth * maximum

        if (t1 > t2) {
            return Pair(normalizedWidth, (t2.toDouble() / bounds).roundToInt())
        } else {
            return Pair((t1.toDouble() / maximum).roundToInt(), normalizedHeight)
        }
    }

    /**
     * Returns the largest region of the original with the requested aspect ratio; for original
     * 400x200 and request 100x100 the original is wider, so the box is 200x200.
     */
    fun cropBox(width: Int, height: Int, bounds: Int, maximum: Int): Pair<Int, Int> {
        val targetWidth = bounds.toDouble()
        val targetHeight = maximum.toDouble()
        val sourceRatio = width.toDouble() / height
        val cropped = if (targetWidth / targetHeight > sourceRatio) { Pair(sourceRatio * targetHeight, targetHeight) } else { Pair(targetWidth, targetWidth / sourceRatio) }
        return Pair(cropped.first.roundToInt(), cropped.second.roundToInt())
    }

    /**
     * The crop box spans one full side of the original, so only the other axis is positioned by
     * the focus.
     */
    fun cropOrigin(width: Int, height: Int, originalWidth: Int, originalHeight: Int, focusX: Double, focusY: Double): Pair<Int, Int> = if (width < originalWidth) { Pair(selectSpan(width, originalWidth, focusX), 0) } else { Pair(0, selectSpan(height, originalHeight, focusY)) }

    /**
     * Centres the span on focus times the container, clamped inside it: span 200, container 400
     * and focus 0.5 give 200 - 100 = 100, while focus 0.1 gives -60, clamped to 0.
     */
    fun selectSpan(spanSize: Int, containerSize: Int, focus: Double): Int {
        val raw = (focus * containerSize) - (spanSize / 2.0)
        return raw.coerceIn(0.0, (containerSize - spanSize).toDouble()).roundToInt()
    }

    fun cropAndResize(bitmap: Bitmap, scale: ScaleDimensions): Bitmap {
        val sourceWidth = scale.sourceX2 - scale.sourceX
        val sourceHeight = scale.sourceY2 - scale.sourceY
        // Fractions of the original size are mapped onto the actual bitmap size, so source
        // 100..300 of a 400-wide original becomes 50..150 on a 200-wide bitmap.
        val source = RectF(scale.sourceX.toFloat() / scale.originalWidth, scale.sourceY.toFloat() / scale.originalHeight, (scale.sourceX + sourceWidth).toFloat() / scale.originalWidth, (scale.sourceY + sourceHeight).toFloat() / scale.originalHeight)
        val w = bitmap.width
        val h = bitmap.height
        val inSample = Rect((w * source.left).toInt(), (h * source.top).toInt(), (w * source.right).toInt(), (h * source.bottom).toInt())
        val cropped = Bitmap.createBitmap(bitmap, inSample.left, inSample.top, inSample.width(), inSample.height())
        return Bitmap.createScaledBitmap(cropped, scale.width, scale.height, true)
    }

    enum class Mode {
        STRETCH,
        FIT,
        CROP
    }

    /**
     * width and height are the output size; each source end value equals its start plus the source
     * size, in original-image pixels.
     */
    data class ScaleDimensions(val originalWidth: Int, val originalHeight: Int, val width: Int, val height: Int, val sourceX: Int, val sourceY: Int, val sourceX2: Int, val sourceY2: Int) {
        fun replacingSize(width: Int, height: Int): ScaleDimensions = copy(width = width, height = height)
    }
}
