package fi.selbenix.maggio.library.n3k

import android.graphics.drawable.Drawable
import android.util.LruCache
import fi.selbenix.maggio.library.assetpacks.AssetPack
import java.io.File

data class AssetAccess(
    private val dataForFile: (String) -> ByteArray,
    private val fontFile: (String) -> File,
    private val loadImage: (String) -> Drawable,
) {
    companion object {
        @JvmStatic
        fun newWithAssetPack(assetPack: AssetPack): AssetAccess {
            return AssetAccess(
                dataForFile = assetPack::getDataFile,
                fontFile = assetPack::fontFile,
                loadImage = assetPack::getDrawable,
            )
        }

        @JvmStatic
        fun newCachingWithAssetPack(assetPack: AssetPack): AssetAccess {
            // Each call makes fresh caches, so instances never share entries; with default sizing
            // each cache keeps at most 20 keys.
            val dataCache = LruCache<String, ByteArray>(20)
            val fontCache = LruCache<String, File>(20)
            val imageCache = LruCache<String, Drawable>(20)
            return AssetAccess(
                dataForFile = memoized(dataCache, assetPack::getDataFile),
                fontFile = memoized(fontCache, assetPack::fontFile),
                loadImage = memoized(imageCache, assetPack::getDrawable),
            )
        }
    }

    fun data(key: String): ByteArray {
        return dataForFile(key)
    }

    fun font(key: String): File {
        return fontFile(key)
    }

    fun image(key: String): Drawable {
        return loadImage(key)
    }
}
