/*
 * Turns a decoded image into a blurred copy for Coil. The work runs on the CPU coroutine pool: the
 * input is drawn into a new ARGB_8888 bitmap, which is blurred with radius 25 by the RenderScript
 * blur, or by the software blur if RenderScript throws.
 */
package fi.selbenix.booklibraryui.imageloading

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.renderscript.RSRuntimeException

import coil3.size.Size
import coil3.transform.Transformation

import fi.selbenix.booklibraryui.imagetransformations.FastBlur
import fi.selbenix.booklibraryui.imagetransformations.RSBlur
import fi.selbenix.common.CoroutineContexts

import kotlinx.coroutines.withContext

public class BlurTransformation(
    private val context: Context,
    private val width: Int,
    private val height: Int,
) : Transformation() {
    /**
     * Only the constructor's width and height are in the key, so width 300 and height 200 give
     * "blurred-300x200", and every instance with those sizes shares cached results.
     */
    override val cacheKey: String
        get() = "blurred-${width}x$height"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        return withContext(CoroutineContexts.cpuPool) {
            // The copy always has the input's pixel size and the ARGB_8888 config, whatever config
            // the input had.
            val newBitmap = Bitmap.createBitmap(input.width, input.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(newBitmap)
            canvas.drawBitmap(
                input,
                0f,
                0f,
                Paint().apply { flags = Paint.FILTER_BITMAP_FLAG },
            )
            try {
                // The value of the try or catch branch that finishes becomes the return value of
                // withContext and so of transform.
                RSBlur.blur(context, newBitmap, 25)
            } catch (e: RSRuntimeException) {
                // RenderScript unavailable, fall back to the software blur
                FastBlur.blur(newBitmap, 25, true)
            } finally {
                // This runs on success and on failure, so callers must never use the input bitmap
                // after transform.
                input.recycle()
            }
        }
    }
}
