@file:JvmName("NewsPhotoParserKt")

package fi.selbenix.maggio.library.news

import com.google.gson.JsonObject

/**
 * The string under key, or null when the key is absent or JSON null.
 */
fun parseString(key: String, obj: JsonObject): String? =
    obj.get(key)?.takeUnless { it.isJsonNull }?.asString
