/*
 * Overloads that resolve a font name against the asset pack currently held by the static Provider,
 * passing it to the functions that take an explicit pack.
 */
package fi.selbenix.maggio.library.assetpacks

import android.graphics.Typeface
import fi.selbenix.maggio.library.Provider

fun optionalTypeface(name: String?): Typeface? {
    return optionalTypeface(
        name,
        Provider.static.assetPackProvider.assetPack
    )
}

fun typeface(
    name: String,
    fallback: Typeface = Typeface.DEFAULT
): Typeface {
    return typeface(
        name,
        Provider.static.assetPackProvider.assetPack,
        fallback
    )
}
