/*
 * A plain stand-in for the reader's native renderer (libmaggio_native, not in the tree and not rebuilt):
 * Robolectric shadows of the native methods of MDFPageRenderer, IssueRenderingLifecycle, ReflowArticleRenderer and
 * ExtendedFormatsBitmapUtils. It reads no MDF: each page is drawn plainly from its own data, a background colour
 * taken from the page's MDF bytes and the text of its text store, so pages differ and show. A reflowed article is
 * drawn from the glyph records its layout hands over, each common-store glyph as the character whose code is its
 * item number. Tests name its four classes in @Config(shadows = ...).
 */
package fi.selbenix.editions.reader.rendering

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import fi.selbenix.editions.reader.loading.PageTextModelLoaderKt
import fi.selbenix.editions.reader.reflow.ReflowArticleRenderer
import fi.selbenix.editions.reader.util.ExtendedFormatsBitmapUtils
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object NativeRendererStandIn {
    /** A page as the stand-in draws it: the colour of its data and its text. */
    private class PageData(data: ByteArray, val text: String) {
        val colour = colourOf(data)
    }

    private val pageContexts = ConcurrentHashMap<String, PageData>()
    private val managers = ConcurrentHashMap.newKeySet<String>()
    private val commonStores = ConcurrentHashMap<String, ByteArray>()
    private val reflowContexts = ConcurrentHashMap<String, PageData>()
    private val reflowGlyphs = ConcurrentHashMap<String, List<Glyph>>()

    /** A laid-out glyph: where it goes and the character it draws. */
    private class Glyph(val x: Float, val y: Float, val width: Float, val char: Char)

    /** The text of each reflow sprite drawn so far, in drawing order: what the reader showed of its articles. */
    val reflowedText: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** A light colour from the bytes' checksum, so dark text stays readable on it. */
    private fun colourOf(data: ByteArray) = CRC32().apply { update(data) }.value.toInt() or 0xFF808080.toInt()

    private fun page(mdf: InputStream, textStore: InputStream) = PageData(mdf.readBytes(), textOf(textStore.readBytes()).filter { it >= ' ' })

    /** A text store's text: that of its gzipped page text (text and word outlines, as the reader selects it), or else its plain text. */
    private fun textOf(store: ByteArray) = store.takeIf { it.size > 1 && it[0] == 0x1f.toByte() && it[1] == 0x8b.toByte() }
        ?.let { PageTextModelLoaderKt.loadPageTextModel(it.inputStream())?.fullText } ?: store.toString(Charsets.UTF_8)

    /** Draws [page] as rendered at [pageWidth] x [pageHeight], the part from ([x], [y]) of [target]'s size. */
    private fun draw(target: Bitmap, page: PageData, x: Int, y: Int, pageWidth: Int) = target.apply {
        eraseColor(page.colour)
        val paint = Paint().apply { color = Color.BLACK; textSize = pageWidth / 12f }
        Canvas(this).drawText(page.text, pageWidth / 20f - x, pageWidth / 6f - y, paint)
    }

    @Implements(MDFPageRenderer::class)
    class Pages {
        companion object {
            @JvmStatic @Implementation fun __staticInitializer__() = Unit

            @JvmStatic @Implementation
            fun renderPage(target: Bitmap, mdf: InputStream, bitmapStore: InputStream, textStore: InputStream, common: String?,
                width: Int, height: Int, config: Int, smooth: Boolean): Boolean {
                draw(target, page(mdf, textStore), 0, 0, width)
                return true
            }

            @JvmStatic @Implementation
            fun preparePageContextForTileRendering(id: String, mdf: InputStream, bitmapStore: InputStream, textStore: InputStream,
                common: String?, magic: Int, palette: Boolean): Boolean {
                pageContexts[id] = page(mdf, textStore)
                return true
            }

            @JvmStatic @Implementation
            fun renderTile(id: String, x: Int, y: Int, width: Int, height: Int, pageWidth: Int, pageHeight: Int): Bitmap? =
                pageContexts[id]?.let { draw(Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565), it, x, y, pageWidth) }

            @JvmStatic @Implementation
            fun disposePageContextForTileRendering(id: String) = pageContexts.remove(id) != null
        }
    }

    @Implements(IssueRenderingLifecycle::class)
    class Managers {
        companion object {
            @JvmStatic @Implementation fun loadNativeLibraries() = true

            @JvmStatic @Implementation fun loadCommonBitmapManager(id: String?, bands: ByteArray) { managers += "bitmaps $id" }

            @JvmStatic @Implementation fun invalidateCommonBitmapManager(id: String?) { managers -= "bitmaps $id" }

            @JvmStatic @Implementation fun createCommonPaletteManager(id: String?) { managers += "palette $id" }

            @JvmStatic @Implementation fun invalidateCommonPaletteManager(id: String?) { managers -= "palette $id" }
        }
    }

    @Implements(ReflowArticleRenderer::class)
    class Reflow {
        companion object {
            @JvmStatic @Implementation fun __staticInitializer__() = Unit

            @JvmStatic @Implementation fun loadCommonStore(id: String, bytes: ByteArray): Boolean {
                commonStores[id] = bytes
                return true
            }

            @JvmStatic @Implementation fun releaseCommonStore(id: String) { commonStores.remove(id) }

            @JvmStatic @Implementation
            fun prepareReflowContext(id: String, pageStores: Array<ByteArray>, common: String, background: Int): Boolean {
                if (!commonStores.containsKey(common)) return false
                reflowContexts[id] = PageData(pageStores.fold(ByteArray(0)) { all, it -> all + it }, id.substringAfter('/').substringBefore('/'))
                return true
            }

            @JvmStatic @Implementation fun disposeReflowContext(id: String) { reflowContexts.remove(id) }

            /** Keeps the common-store glyph records (24 bytes: x, y, width, item, handle, ink) for drawing. */
            @JvmStatic @Implementation
            fun updateReflowOps(id: String, glyphs: ByteBuffer, glyphBytes: Int, rects: ByteBuffer, rectBytes: Int, width: Double): Boolean {
                if (!reflowContexts.containsKey(id)) return false
                val records = glyphs.duplicate().order(glyphs.order())
                reflowGlyphs[id] = (0 until glyphBytes / 24).mapNotNull { i ->
                    val at = i * 24
                    val item = records.getInt(at + 12) - (1 shl 20)
                    if (records.getShort(at + 16).toInt() != 0 || item < 0) null
                    else Glyph(records.getFloat(at), records.getFloat(at + 4), records.getFloat(at + 8), item.toChar())
                }
                return true
            }

            /** One sprite per (x, y, width, height) of [rects], each drawn as that part of the article: its glyphs. */
            @JvmStatic @Implementation
            fun renderReflowSprites(id: String, rects: IntArray, width: Int, height: Int): Array<Bitmap?>? {
                val article = reflowContexts[id] ?: return null
                val glyphs = reflowGlyphs[id].orEmpty()
                return Array(rects.size / 4) { i ->
                    val (x, y, w, h) = rects.copyOfRange(4 * i, 4 * i + 4).toList()
                    if (w <= 0 || h <= 0) return@Array null
                    val inside = glyphs.filter { it.x >= x && it.x < x + w && it.y >= y && it.y < y + h }
                    val paint = Paint().apply { color = Color.BLACK; textSize = inside.firstOrNull()?.width?.times(1.6f) ?: 12f }
                    val canvas = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(article.colour) }
                    // A glyph is drawn into its dest, whose y is the top: the baseline is an ascent below it.
                    inside.forEach { Canvas(canvas).drawText(it.char.toString(), it.x - x, it.y - y - paint.ascent(), paint) }
                    // A gap wider than half a glyph reads as a space.
                    reflowedText += inside.withIndex().joinToString("") { (n, g) ->
                        if (n > 0 && (g.y != inside[n - 1].y || g.x > inside[n - 1].x + 1.5f * g.width)) " ${g.char}" else "${g.char}"
                    }
                    canvas
                }
            }
        }
    }

    /** An image file is shown as a plain area of its data's colour, at the asked size. */
    @Implements(ExtendedFormatsBitmapUtils::class)
    class Avif {
        companion object {
            @JvmStatic @Implementation
            fun decodeAVIF(stream: InputStream, width: Int, height: Int, config: Int): Bitmap? {
                if (width <= 0 || height <= 0) return null
                return Bitmap.createBitmap(width, height, Bitmap.Config.values()[config]).apply { eraseColor(colourOf(stream.readBytes())) }
            }
        }
    }
}
