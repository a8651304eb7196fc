/*
 * Turns text-style values into font descriptors that hold a typeface and a scaled text size. Three
 * reserved family names go to platform system typefaces, and any other name is looked up in the
 * layout's font families and loaded from an asset file. Both paths share one typeface cache keyed
 * by name, weight and style, so repeated requests reuse the same typeface.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.Typeface
import android.os.Build
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.FontFamily
import fi.selbenix.common.appconfig.n3k.FontStyle
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.appconfig.n3k.TextStyleValue
import java.util.concurrent.ConcurrentHashMap

/**
 * The cache is declared in the body, not the constructor, so it is left out of equals and
 * hashCode, and a copy starts with an empty cache.
 */
data class Fonts(val families: List<FontFamily>, val assetAccess: AssetAccess) {
    companion object {
        const val TEXT_SIZE_MULTIPLIER_NAME = "textSizeMultiplier"

        fun make(specification: LayoutSpecification, access: AssetAccess): Fonts {
            return Fonts(specification.fonts, access)
        }
    }

    /**
     * Lookups and inserts are separate steps, so two threads can both build a typeface for one
     * key, and the later insert replaces the earlier.
     */
    private val typefaceCache = ConcurrentHashMap<TypefaceKey, Typeface>()

    fun fontDescriptor(value: TextStyleValue, scaledText: Double): FontDescriptor? {
        return this.fontDescriptor(value.family, value.style, value.weight, scaledText)
    }

    fun fontDescriptor(
        fontFamilyName: String,
        fontStyle: FontStyle,
        fontWeight: Int,
        scaledText: Double
    ): FontDescriptor? {
        // The reserved names ignore the fontStyle argument: "system" and
        // "system-monospaced-digits" are always upright.
        when (fontFamilyName) {
            "system" ->
                return systemFont(Typeface.DEFAULT, Typeface.NORMAL, fontWeight, scaledText)
            "system-monospaced-digits" ->
                return systemFont(Typeface.MONOSPACE, Typeface.NORMAL, fontWeight, scaledText)
            "system-italic" ->
                return systemFont(Typeface.DEFAULT, Typeface.ITALIC, fontWeight, scaledText)
        }
        val fontFamily =
            families.find { it.familyName == fontFamilyName }
                ?: return null
        // Style and weight must match exactly, so asking for weight 500 when a family only lists
        // 400 and 700 returns null.
        val fontSource =
            fontFamily.sources.firstOrNull { it.style == fontStyle && it.weight == fontWeight }
                ?: return null

        val typeface: Typeface = createTypeface(
            TypefaceKey(fontSource.file, fontSource.weight, fontSource.style))
        return FontDescriptor(typeface, scaledText)
    }

    private fun createTypeface(fontKey: TypefaceKey): Typeface {
        val existingTypeface = typefaceCache[fontKey]
        if (existingTypeface != null) {
            return existingTypeface
        }
        // Typefaces loaded from asset files are cached under the source's file name, weight and
        // style.
        val file = assetAccess.font(fontKey.name)
        if (file != null) {
            val typeface = Typeface.createFromFile(file)
            typefaceCache[fontKey] = typeface
            return typeface
        }
        // Fallback typefaces are not cached
        Log.error("unable to load font file with name: $fontKey")
        return Typeface.create(fontKey.name, Typeface.NORMAL)
    }

    private fun systemFont(
        typeface: Typeface,
        style: Int,
        weight: Int,
        scaledText: Double
    ): FontDescriptor {
        val typeface = systemTypeface(typeface, style, weight)
        return FontDescriptor(typeface, scaledText)
    }

    private fun systemTypeface(typeface: Typeface, style: Int, weight: Int): Typeface {
        // Only the italic bit is read, so a BOLD_ITALIC style also counts as italic.
        val isItalic = (style and Typeface.ITALIC) != 0
        val key =
            TypefaceKey(
                if (typeface == Typeface.MONOSPACE) "monospace" else "sans-serif",
                weight,
                if (isItalic) FontStyle.ITALIC else FontStyle.NORMAL,
            )
        val cachedTypeface = typefaceCache[key]
        if (cachedTypeface != null) {
            return cachedTypeface
        }
        val newTypeface =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Below Android P, weight collapses to a flag: 600 italic gives BOLD_ITALIC, while
                // 500 stays non-bold.
                val isBold = weight > 500
                val legacyStyleFlag =
                    if (isItalic && isBold) {
                        Typeface.BOLD_ITALIC
                    } else if (isItalic) {
                        Typeface.ITALIC
                    } else if (isBold) {
                        Typeface.BOLD
                    } else {
                        Typeface.NORMAL
                    }
                Typeface.create("sans-serif", legacyStyleFlag)
            } else {
                // From Android P onward, the exact numeric weight is passed to the platform.
                Typeface.create(typeface, weight, isItalic)
            }
        typefaceCache[key] = newTypeface
        return newTypeface
    }
}
