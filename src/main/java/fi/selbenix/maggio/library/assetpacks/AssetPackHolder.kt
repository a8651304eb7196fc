/*
 * Resolves font names to typefaces: "default" and "system" map to the platform default, and other
 * names to a font file from the current asset pack. optionalTypeface returns null when nothing
 * resolves, while typeface falls back to the given default.
 */
package fi.selbenix.maggio.library.assetpacks

import android.graphics.Typeface

public fun optionalTypeface(fontName: String?): Typeface? {
    if (fontName == null) {
        return null
    }

    if (fontName == "default" || fontName == "system") {
        return Typeface.DEFAULT
    }

    return AssetPackHolder.INSTANCE.assetPack?.fontFile(fontName = fontName)?.let(Typeface::createFromFile)
}

@JvmOverloads
public fun typeface(fontName: String, default: Typeface = Typeface.DEFAULT): Typeface {
    if (fontName == "default" || fontName == "system") {
        return Typeface.DEFAULT
    }

    val typeface = AssetPackHolder.INSTANCE.assetPack?.fontFile(fontName = fontName)?.let(Typeface::createFromFile)

    // Fall back to the given typeface when the asset pack has no such font
    return typeface ?: default
}
