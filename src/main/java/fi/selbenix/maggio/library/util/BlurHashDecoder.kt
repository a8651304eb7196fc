/*
 * Decodes a BlurHash string into an opaque ARGB bitmap. The first character gives the grid of
 * cosine components, the second the scale of the AC components, the next four the average (DC)
 * colour, and each later pair one AC component. Colours are turned into linear light, each pixel
 * sums every component times its cosine basis, and the sum goes back to sRGB. decodeScaling
 * samples only a sub-rectangle of the unit square, so a cropped image gets a matching placeholder.
 */
package fi.selbenix.maggio.library.util

import android.graphics.Bitmap
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.withSign

/**
 * Decodes BlurHash placeholders (a grid of cosine components in base 83) into small bitmaps.
 * An invalid hash gives null.
 */
object BlurHashDecoder {
    /**
     * Base 83 alphabet: a character's position in this string is its digit value.
     */
    private const val CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz#$%*+,-.:;=?@[]^_{|}~"

    fun decode(blurHash: String?, width: Int, height: Int, punch: Float = 1f): Bitmap? =
        decodeRegion(blurHash, width, height, punch, 0.0, 0.0, 1.0, 1.0)

    /**
     * Decodes only the part of the placeholder that region cuts from its original image, as
     * SkipScale gives it, into a width × height bitmap.
     */
    internal fun decodeScaling(blurHash: String?, width: Int, height: Int, region: SkipScale.ScaleDimensions, punch: Float = 1f): Bitmap? {
        // Without a usable original size, the whole placeholder is decoded.
        if (region.originalWidth <= 0 || region.originalHeight <= 0) return decode(blurHash, width, height, punch)
        val w = region.originalWidth.toDouble()
        val h = region.originalHeight.toDouble()
        // Region edges become fractions of the original, e.g. sourceX 100 of originalWidth 400
        // gives a left edge of 0.25.
        return decodeRegion(blurHash, width, height, punch, region.sourceX / w, region.sourceY / h, region.sourceX2 / w, region.sourceY2 / h)
    }

    private fun decodeRegion(
        blurHash: String?, width: Int, height: Int, punch: Float,
        left: Double, top: Double, right: Double, bottom: Double,
    ): Bitmap? {
        // Six characters are the least that holds the size flag, the AC scale and the DC colour.
        if (blurHash == null || blurHash.length < 6 || width <= 0 || height <= 0) return null
        val sizeFlag = decode83(blurHash, 0, 1) ?: return null
        // E.g. sizeFlag 21 gives numX = 21 % 9 + 1 = 4 and numY = 21 / 9 + 1 = 3.
        val numX = sizeFlag % 9 + 1
        val numY = sizeFlag / 9 + 1
        // Four header characters plus two per AC component; the DC colour also takes the two slots
        // of component 0, so a 4 × 3 grid needs 4 + 2 × 12 = 28 characters.
        if (blurHash.length != 4 + 2 * numX * numY) return null
        // E.g. digit 82 gives (82 + 1) / 166 = 0.5, then multiplied by punch.
        val maxAc = ((decode83(blurHash, 1, 2) ?: return null) + 1) / 166.0 * punch
        val colors = Array(numX * numY) { i ->
            if (i == 0) {
                val dc = decode83(blurHash, 2, 6) ?: return null
                // The DC value packs 8-bit red, green and blue.
                doubleArrayOf(linear(dc shr 16), linear((dc shr 8) and 255), linear(dc and 255))
            } else {
                val ac = decode83(blurHash, 4 + i * 2, 6 + i * 2) ?: return null
                // Each pair is three base-19 digits, each 0..18; (d - 9) / 9 maps them to -1..1,
                // e.g. ac 0 gives -1 per channel and so -maxAc.
                doubleArrayOf(signedPow((ac / (19 * 19) - 9) / 9.0) * maxAc, signedPow((ac / 19 % 19 - 9) / 9.0) * maxAc, signedPow((ac % 19 - 9) / 9.0) * maxAc)
            }
        }
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            // Samples the pixel's centre inside the region, e.g. for a full decode, row 0 of
            // height 4 gives v = 0.125.
            val v = top + (y + 0.5) / height * (bottom - top)
            for (x in 0 until width) {
                val u = left + (x + 0.5) / width * (right - left)
                var r = 0.0
                var g = 0.0
                var b = 0.0
                for (j in 0 until numY) {
                    val basisY = cos(PI * v * j)
                    for (i in 0 until numX) {
                        val basis = cos(PI * u * i) * basisY
                        val color = colors[j * numX + i]
                        r += color[0] * basis
                        g += color[1] * basis
                        b += color[2] * basis
                    }
                }
                // Alpha is always 255.
                pixels[y * width + x] = (255 shl 24) or (srgb(r) shl 16) or (srgb(g) shl 8) or srgb(b)
            }
        }
        // The pixel array is row-major, as createBitmap reads it.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Reads most significant digit first, e.g. "10" gives 83; null on any character outside the
     * alphabet.
     */
    private fun decode83(text: String, from: Int, to: Int): Int? {
        var value = 0
        for (index in from until to) {
            val digit = CHARACTERS.indexOf(text[index])
            if (digit < 0) return null
            value = value * 83 + digit
        }
        return value
    }

    /**
     * Squares the magnitude and keeps the sign, e.g. -0.5 gives -0.25.
     */
    private fun signedPow(value: Double): Double = (value * value).withSign(value)

    private fun linear(channel: Int): Double {
        val v = channel / 255.0
        // sRGB to linear light.
        return if (v <= 0.04045) v / 12.92 else ((v + 0.055) / 1.055).pow(2.4)
    }

    private fun srgb(value: Double): Int {
        // The sum can overshoot, so it is clamped to 0..1 before the inverse sRGB curve; adding
        // 0.5 before toInt rounds to nearest.
        val v = value.coerceIn(0.0, 1.0)
        return if (v <= 0.0031308) (v * 12.92 * 255 + 0.5).toInt() else ((1.055 * v.pow(1 / 2.4) - 0.055) * 255 + 0.5).toInt()
    }
}
