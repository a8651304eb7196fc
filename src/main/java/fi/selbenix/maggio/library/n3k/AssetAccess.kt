/*
 * Wraps four key-based lookups into an asset pack behind one value: raw bytes, font file, drawable
 * and image scale. Callers ask by key and never see the source. The companion either binds the
 * pack's methods directly or wraps each one in AssetAccessKt.memoized with its own LruCache of 20
 * entries. The instance methods only forward the key to whichever function was chosen.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.drawable.Drawable
import android.util.LruCache
import fi.selbenix.maggio.library.assetpacks.AssetPack
import java.io.File

data class AssetAccess(
    private val dataForFile: (String) -> ByteArray?,
    private val fontFile: (String) -> File?,
    private val loadImage: (String) -> Drawable?,
    private val imageScaleOf: (String) -> Int,
) {
    companion object {
        @JvmStatic
        fun newWithAssetPack(assetPack: AssetPack): AssetAccess {
            return AssetAccess(
                dataForFile = assetPack::getDataFile,
                fontFile = assetPack::fontFile,
                loadImage = assetPack::getDrawable,
                imageScaleOf = assetPack::imageScale,
            )
        }

        @JvmStatic
        fun newCachingWithAssetPack(assetPack: AssetPack): AssetAccess {
            // Each kind has its own cache, so up to 20 of each can be held at once. LruCache
            // counts entries here because sizeOf is not overridden.
            val dataCache = LruCache<String, ByteArray>(20)
            val fontCache = LruCache<String, File>(20)
            val imageCache = LruCache<String, Drawable>(20)
            val imageScaleCache = LruCache<String, Int>(20)
            return AssetAccess(
                dataForFile = AssetAccessKt.memoized(dataCache, assetPack::getDataFile),
                fontFile = AssetAccessKt.memoized(fontCache, assetPack::fontFile),
                loadImage = AssetAccessKt.memoized(imageCache, assetPack::getDrawable),
                imageScaleOf = AssetAccessKt.memoized(imageScaleCache, assetPack::imageScale),
            )
        }
    }

    fun data(key: String): ByteArray? {
        return dataForFile(key)
    }

    fun font(key: String): File? {
        return fontFile(key)
    }

    fun image(key: String): Drawable? {
        return loadImage(key)
    }

    /** The density of the image file behind the key: a 300 px wide image at scale 3 is 100 points wide. */
    fun imageScale(key: String): Int {
        return imageScaleOf(key)
    }
}
