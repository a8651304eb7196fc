package fi.selbenix.editions.reader.reflow

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import fi.selbenix.common.Log
import fi.selbenix.editions.reader.util.ExtendedFormatsBitmapUtils

import java.io.ByteArrayInputStream
import java.io.InputStream

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

internal object ReflowRenderResources {
    /** Floor on the pixel edge any picture is decoded at. */
    private const val MIN_PIXEL_SIZE = 64
    /** AVIF box type that carries an image's pixel size. */
    private val ISPE = byteArrayOf('i'.code.toByte(), 's'.code.toByte(), 'p'.code.toByte(), 'e'.code.toByte())

    /** Every image a plan needs, decoded once: its interior picture under the
     *  asset's file path, its ornament under its own. Files that are missing
     *  or fail to decode are left out. */
    fun decodeAssets(
        plan: ReflowPlan,
        data: (String) -> ByteArray?,
        tile: (String) -> InputStream?,
        maxPixelEdge: Int,
    ): Map<String, Bitmap> {
        val result = HashMap<String, Bitmap>()
        for (block in plan.blocks) {
            val asset = block.asset
            val mdf = asset?.mdf
            // Per-tile path: decode each tile and composite them into one bitmap.
            if (asset != null && mdf != null && !result.containsKey(asset.file)) {
                decodeMDFAsset(mdf, tile, maxPixelEdge)?.let { result[asset.file] = it }
                    ?: Log.error(
                        "reflow: the tiles [${mdf.pieces.joinToString(",") { "${it.page}#${it.tile}" }}] " +
                        "gave no pixels for ${asset.file} — falling back to the asset file",
                    )
            }
            // Whole image files: the asset's and the ornament's.
            for (file in listOfNotNull(block.asset?.file, block.ornament?.file)) {
                // A file shared by several blocks is decoded only once, and a successful tile
                // composite is never overwritten.
                if (result.containsKey(file)) continue
                val decoded = data(file)?.let { decodeFile(file, it, maxPixelEdge) }
                if (decoded != null) result[file] = decoded
                else Log.error("reflow: $file is missing or did not decode")
            }
        }
        return result
    }

    /** Composite a [ReflowAssetMDF] back into one bitmap: decode each piece's
     *  tile ([tile]), then paint it so its crop lands on its dest slice, on a
     *  canvas scaled down to at most [maxPixelEdge] (never below
     *  [MIN_PIXEL_SIZE]). Null if any piece fails to decode or has an empty
     *  dest slice. */
    private fun decodeMDFAsset(
        mdf: ReflowAssetMDF,
        tile: (String) -> InputStream?,
        maxPixelEdge: Int,
    ): Bitmap? {
        val accW = mdf.size.width
        val accH = mdf.size.height
        if (accW < 2 || accH < 2) return null
        // Scale never exceeds 1, so the canvas never upscales. For example, a 4000×3000 asset with
        // maxPixelEdge 1000 gives scale 0.25 and a 1000×750 canvas.
        val scale = minOf(1.0, maxOf(maxPixelEdge, MIN_PIXEL_SIZE).toDouble() / maxOf(accW, accH))
        val canvasWidth = floor(accW * scale).toInt()
        val canvasHeight = floor(accH * scale).toInt()
        if (canvasWidth <= 0 || canvasHeight <= 0) return null
        val canvas = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        val cv = Canvas(canvas)
        cv.drawColor(Color.WHITE)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        for (piece in mdf.pieces) {
            // The partly painted canvas is recycled, so a failure never returns a half-composited
            // bitmap.
            val part = decodeTile(piece, tile, scale) ?: run { canvas.recycle(); return null }
            val source = part.first
            val c = piece.crop
            val d = piece.dest
            // Dest slice edges are rounded inward at the canvas border and
            // outward elsewhere, so neighbouring slices leave no seam.
            val left = if (d.x <= 0.5) ceil(d.x * scale) else floor(d.x * scale)
            val top = if (d.y <= 0.5) ceil(d.y * scale) else floor(d.y * scale)
            val right = if (d.x + c.width >= accW - 0.5) floor((d.x + c.width) * scale) else ceil((d.x + c.width) * scale)
            val bottom = if (d.y + c.height >= accH - 0.5) floor((d.y + c.height) * scale) else ceil((d.y + c.height) * scale)
            val intWidth = right - left
            val intHeight = bottom - top
            if (intWidth <= 0 || intHeight <= 0) { source.recycle(); canvas.recycle(); return null }

            // The whole tile, placed so its crop lands on the dest slice, in
            // scaled canvas pixels.
            val size = part.second
            // The bitmap is stretched to the tile's natural size in asset coordinates, whatever
            // size it was decoded at.
            val rect = RectF(
                ((d.x - c.x) * scale).toFloat(),
                ((d.y - c.y) * scale).toFloat(),
                ((d.x - c.x + size.first) * scale).toFloat(),
                ((d.y - c.y + size.second) * scale).toFloat(),
            )
            // The clip is undone in finally, so the next piece is never confined to this slice,
            // even if drawing throws.
            val saved = cv.save()
            // The clip keeps the parts of the tile outside its crop from painting over
            // neighbouring slices.
            cv.clipRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
            try {
                cv.drawBitmap(source, null, rect, paint)
            } finally {
                cv.restoreToCount(saved)
            }
            source.recycle()
        }
        return canvas
    }

    /** Read one piece's tile from its page stream and decode it at `scale`,
     *  rounded up and never above its natural size. Returns the bitmap with the
     *  tile's natural pixel size, or null if the crop is empty, the tile is
     *  missing or the AVIF fails to decode. */
    private fun decodeTile(
        piece: ReflowAssetMDF.Piece,
        tile: (String) -> InputStream?,
        scale: Double,
    ): Pair<Bitmap, Pair<Int, Int>>? {
        if (piece.crop.width <= 0 || piece.crop.height <= 0) return null
        val bytes = tile(piece.page)?.use { EditionsReflowMDF.INSTANCE.tileData(it, piece.tile, piece.tileX, piece.tileY) }
            ?: return null
        val pixels = avifPixelSize(bytes) ?: return null
        val longEdge = maxOf(pixels.first, pixels.second).toDouble()
        // The decode size is rounded up, so a tile is never decoded smaller than it is drawn. For
        // example, with a 512 px edge and scale 0.3, the edge is ceil(153.6) = 154 and the factor
        // is about 0.3008.
        val factor = minOf(longEdge, ceil(scale * longEdge)) / longEdge
        val decoded = try {
            ExtendedFormatsBitmapUtils.decodeAVIF(
                ByteArrayInputStream(bytes),
                maxOf(1, (pixels.first * factor).roundToInt()),
                maxOf(1, (pixels.second * factor).roundToInt()),
                Bitmap.Config.ARGB_8888.ordinal,
            )
        } catch (e: Throwable) {
            null
        } ?: return null
        // The natural size is returned because the caller places tiles in unscaled asset
        // coordinates.
        return decoded to (pixels.first to pixels.second)
    }

    /** Decode one image file into a bitmap whose long edge is no more than
     *  [maxPixelEdge] (but at least [MIN_PIXEL_SIZE]), or null if it isn't
     *  valid image data. */
    private fun decodeFile(file: String, data: ByteArray, maxPixelEdge: Int): Bitmap? {
        val target = maxOf(maxPixelEdge, MIN_PIXEL_SIZE)
        if (file.endsWith(".avif")) {
            // AVIF is decoded straight at the target size, never above its native one.
            val styled = avifPixelSize(data) ?: return null
            val factor = minOf(1.0, target.toDouble() / maxOf(styled.first, styled.second))
            return try {
                ExtendedFormatsBitmapUtils.decodeAVIF(
                    ByteArrayInputStream(data),
                    maxOf(1, (styled.first * factor).roundToInt()),
                    maxOf(1, (styled.second * factor).roundToInt()),
                    Bitmap.Config.ARGB_8888.ordinal,
                )
            } catch (e: Throwable) {
                null
            }
        }
        // Decode at the largest power-of-two fraction that still covers the
        // target, then resize to exactly it: large images never decode whole.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
        val longEdge = maxOf(bounds.outWidth, bounds.outHeight)
        if (longEdge <= 0) return null
        var sample = 1
        // For example, with a long edge of 5000 and a target of 1000: 2500 ≥ 1000 gives a sample
        // of 2, and 1250 ≥ 1000 gives 4. Then 625 < 1000 stops, so the image decodes at about 1250
        // and is then scaled to 1000.
        while (longEdge / (sample shl 1) >= target) sample = sample shl 1
        val decoded = BitmapFactory.decodeByteArray(
            data, 0, data.size, BitmapFactory.Options().apply { inSampleSize = sample },
        ) ?: return null
        val edge = maxOf(decoded.width, decoded.height)
        if (edge <= target) return decoded
        val factor = target.toDouble() / edge
        val scaled = Bitmap.createScaledBitmap(decoded, maxOf(1, (decoded.width * factor).roundToInt()),
            maxOf(1, (decoded.height * factor).roundToInt()), true)
        // createScaledBitmap may hand back the same instance, so the source is recycled only when
        // a new bitmap was made.
        if (scaled !== decoded) decoded.recycle()
        return scaled
    }

    /** Pixel size out of an AVIF `ispe` box, without decoding: attributes are a
     *  version byte and three flag bytes, then width then height as u32. */
    fun avifPixelSize(data: ByteArray): Pair<Int, Int>? {
        fun u32(at: Int): Int? {
            if (at < 0 || at + 4 > data.size) return null
            // Widening to Long keeps bytes with the top bit set from turning negative. Values
            // above Int.MAX_VALUE are then rejected instead of wrapping.
            val value = (data[at].toLong() and 0xFF shl 24) or
                (data[at + 1].toLong() and 0xFF shl 16) or
                (data[at + 2].toLong() and 0xFF shl 8) or
                (data[at + 3].toLong() and 0xFF)
            return value.takeIf { it <= Int.MAX_VALUE }?.toInt()
        }

        fun indexOf(needle: ByteArray, from: Int): Int {
            var i = from
            while (i + needle.size <= data.size) {
                if (needle.indices.all { data[i + it] == needle[it] }) return i
                i++
            }
            return -1
        }

        var box = indexOf(ISPE, 0)
        while (box >= 0) {
            // Width sits 8 bytes past the start of the box type (4 type bytes plus version and
            // flags), and height sits 4 bytes after that.
            val size = u32(box + 8)
            val height = u32(box + 12)
            if (size != null && height != null && size > 0 && height > 0) {
                return size to height
            }
            // A match with a zero or out-of-range width or height keeps searching from the next
            // byte. This allows for the same four letters appearing elsewhere in the data.
            box = indexOf(ISPE, box + 1)
        }
        return null
    }
}
