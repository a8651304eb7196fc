package fi.selbenix.maggio.library.assetpacks

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import fi.selbenix.common.Helpers
import org.apache.commons.io.FilenameUtils
import java.io.File
import kotlin.math.ceil

/**
 * The @AssetPack@ class represents the directory holding the files
 * of an asset pack.
 */
class AssetPack(
    val assetsDir: String,
    private val drawableTargetDensity: DisplayMetrics,
    private val displayDpiScale: Float
) {
    companion object {
        /**
         * Empty asset pack, used when no asset pack is available.
         */
        fun noAssetPack(): AssetPack {
            // An empty path and zero scale. ceil(0) clamps to 1, so lookups use no suffix and
            // resolve against the working directory.
            return AssetPack("", DisplayMetrics(), 0f)
        }
    }

    val assetsDirFile: File = File(assetsDir)

    fun getDrawable(resourceName: String): Drawable? {
        val imageFile = loadImageFile(resourceName)
        if (!imageFile.exists()) {
            return null
        }

        val path = imageFile.path
        val drawable = Drawable.createFromPath(path)

        if (drawable is BitmapDrawable) {
            // Without a target density, the bitmap would not be scaled for the display.
            drawable.setTargetDensity(drawableTargetDensity)
        }

        return drawable
    }

    fun fontFile(fontName: String): File? {
        // When both exist, .ttf wins over .otf.
        for (fileType in listOf(".ttf", ".otf")) {
            val fontFile = File(assetsDir, "$fontName$fileType")
            if (fontFile.exists()) {
                return fontFile
            }
        }
        return null
    }

    fun getDataFile(resourceName: String): ByteArray? {
        val file = File(assetsDir, resourceName)
        // Reads the whole file into memory.
        return if (file.exists()) file.readBytes() else null
    }

    /**
     * Returns a pointer to the file with the given file name in the asset
     * store's main directory. The filepath is not encoded in any way.
     * @param resourceName Desired name of the file in the asset pack.
     * @return pointer to the desired file if it exists, otherwise null.
     */
    fun getFile(resourceName: String): File? {
        val file = File(assetsDir, resourceName)
        return if (file.exists()) file else null
    }

    fun getFilePath(resourceName: String): String? {
        return getFile(resourceName)?.absolutePath
    }

    /**
     * The density of the image file that getDrawable loads for the name: 2 for an "@2x" file, 3
     * for "@3x", otherwise 1.
     */
    fun imageScale(resourceName: String): Int =
        Regex("@([23])x$").find(FilenameUtils.removeExtension(loadImageFile(resourceName).name))
            ?.groupValues?.get(1)?.toInt() ?: 1

    private fun loadImageFile(name: String): File {
        // Scale 2.625 gives ceil 3 and "@3x". Scale 1.5 gives 2 and "@2x". Scale 0.75 gives 1 and
        // no suffix. Scales above 3 are capped at "@3x".
        val density = Helpers.clamp(ceil(displayDpiScale).toInt(), 1, 3)
        val suffix = fileSuffixForDpiScale(density)
        val rawName = FilenameUtils.getBaseName(name)
        val extension = FilenameUtils.getExtension(name)
        val nameWithSuffix = "${FilenameUtils.removeExtension(name)}$suffix".let {
            if (extension.isNotBlank()) "$it.$extension" else it
        }

        File(assetsDir, nameWithSuffix).let {
            if (it.exists()) return it
        }

        // Walks the whole tree below the directory, comparing names without their extension. The
        // first match in walk order wins, and its extension may differ from the one requested.
        // Without an asset pack there is no tree to walk (its parent would be the file system's root).
        fun File.findNamed(relativePath: String) = walk().takeIf { assetsDir.isNotEmpty() }?.find {
            FilenameUtils.removeExtension(it.name) == relativePath
        }

        // Search order: density suffix, then "@1x" (density 1 only), then "@3x", then the bare
        // name.
        File(assetsDir, nameWithSuffix).let {
            it.parentFile?.findNamed("${rawName}${suffix}")?.let { imageFile ->
                if (imageFile.exists()) return imageFile
            }

            if (suffix.isEmpty()) {
                // Try "@1x" suffix
                it.parentFile?.findNamed("${rawName}@1x")?.let { imageFile ->
                    if (imageFile.exists()) return imageFile
                }
            }

            // Fall back to "@3x" image
            it.parentFile?.findNamed("${rawName}@3x")?.let { imageFile ->
                if (imageFile.exists()) return imageFile
            }

            it.parentFile?.findNamed(rawName)?.let { imageFile ->
                if (imageFile.exists()) return imageFile
            }
        }

        // This path may not exist; getDrawable checks before loading.
        return File(assetsDir, name)
    }

    private fun fileSuffixForDpiScale(density: Int): String = when (density) {
        1 -> ""
        else -> "@${density}x"
    }
}
