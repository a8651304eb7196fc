/*
 * A plain stand-in for the reader's native renderer (libmaggio_native, not in the tree and not rebuilt):
 * Robolectric shadows of the native methods of MDFPageRenderer, IssueRenderingLifecycle, ReflowArticleRenderer and
 * ExtendedFormatsBitmapUtils. It reads no MDF: each page is drawn plainly from its own data, a background colour
 * taken from the page's MDF bytes and the text of its text store, so pages differ and show. Tests name its four
 * classes in @Config(shadows = ...).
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

            @JvmStatic @Implementation
            fun updateReflowOps(id: String, glyphs: ByteBuffer, glyphBytes: Int, rects: ByteBuffer, rectBytes: Int, width: Double) =
                reflowContexts.containsKey(id)

            /** One sprite per (x, y, width, height) of [rects], each drawn as that part of the article. */
            @JvmStatic @Implementation
            fun renderReflowSprites(id: String, rects: IntArray, width: Int, height: Int): Array<Bitmap?>? {
                val article = reflowContexts[id] ?: return null
                return Array(rects.size / 4) { i ->
                    val r = rects.copyOfRange(4 * i, 4 * i + 4)
                    if (r[2] <= 0 || r[3] <= 0) null
                    else draw(Bitmap.createBitmap(r[2], r[3], Bitmap.Config.ARGB_8888), article, r[0], r[1], width)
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
