/*
 * blur copies the bitmap's pixels into an int array and runs boxBlur three times in each
 * direction, alternating between that array and one buffer of equal size, then writes the pixels
 * back. boxBlur slides running channel sums along each line, so beyond the first sum of a line,
 * the cost per pixel does not grow with the radius.
 */
package fi.selbenix.booklibraryui.imagetransformations

import android.graphics.Bitmap

/** Software blur for where RenderScript is not available: three box-blur passes, close to a Gaussian blur. */
object FastBlur {
    /** Blurs sentBitmap with radius; in place when canReuseInBitmap, else in a copy. Returns the blurred bitmap. */
    fun blur(sentBitmap: Bitmap, radius: Int, canReuseInBitmap: Boolean): Bitmap {
        // A copy is also made when reuse is allowed but the bitmap is immutable; a null config
        // falls back to ARGB_8888.
        val bitmap = if (canReuseInBitmap && sentBitmap.isMutable) sentBitmap else sentBitmap.copy(sentBitmap.config ?: Bitmap.Config.ARGB_8888, true)
        if (radius < 1) return bitmap
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val buffer = IntArray(pixels.size)
        // Each round blurs rows from pixels into buffer, then columns from buffer back into
        // pixels, so the final result ends up in pixels.
        repeat(3) {
            boxBlur(pixels, buffer, width, height, radius, horizontal = true)
            boxBlur(buffer, pixels, width, height, radius, horizontal = false)
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    // Averages each channel over the 2 * radius + 1 pixels around each pixel along one axis; edges repeat.
    private fun boxBlur(source: IntArray, target: IntArray, width: Int, height: Int, radius: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        val window = 2 * radius + 1
        for (line in 0 until lines) {
            fun index(position: Int): Int {
                val clamped = position.coerceIn(0, length - 1)
                return if (horizontal) line * width + clamped else clamped * width + line
            }
            var a = 0
            var r = 0
            var g = 0
            var b = 0
            for (position in -radius..radius) {
                val pixel = source[index(position)]
                // ushr keeps alpha in 0..255; shr would turn alpha above 127 negative.
                a += pixel ushr 24
                r += (pixel shr 16) and 0xff
                g += (pixel shr 8) and 0xff
                b += pixel and 0xff
            }
            for (position in 0 until length) {
                // Example: radius 1 gives a window of 3, so red values 30, 60, 90 average to 60 at
                // the middle pixel. At position 0 the clamped left neighbour repeats the edge
                // pixel, giving (30+30+60)/3 = 40; the division truncates.
                target[index(position)] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                val outgoing = source[index(position - radius)]
                val incoming = source[index(position + radius + 1)]
                a += (incoming ushr 24) - (outgoing ushr 24)
                r += ((incoming shr 16) and 0xff) - ((outgoing shr 16) and 0xff)
                g += ((incoming shr 8) and 0xff) - ((outgoing shr 8) and 0xff)
                b += (incoming and 0xff) - (outgoing and 0xff)
            }
        }
    }
}
