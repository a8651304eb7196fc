/*
 * Maps a font name to a Typeface: "system" and "default" give the platform default, and any other
 * name loads the matching font file from the asset pack.
 */
package fi.selbenix.maggio.library.assetpacks

import android.graphics.Typeface
import java.io.File

fun optionalTypeface(name: String?, assetPack: AssetPack?): Typeface? {
    when (name) {
        null -> return null
        "system", "default" -> return Typeface.DEFAULT
        else -> {
            // A missing pack or font file yields null here, whereas typeface below returns its
            // fallback instead.
            return assetPack?.fontFile(name)?.let { file ->
                Typeface.createFromFile(file)
            }
        }
    }
}

fun typeface(name: String, assetPack: AssetPack?, fallback: Typeface = Typeface.DEFAULT): Typeface {
    when (name) {
        "system", "default" -> return Typeface.DEFAULT
        else -> {
            return assetPack?.fontFile(name)?.let { file: File ->
                Typeface.createFromFile(file)
            } ?: fallback
        }
    }
}
