package fi.selbenix.common.appconfig

import com.google.gson.JsonObject

/** Config colors may come without the leading '#' that Color.parseColor needs. */
fun getColorString(value: String): String = value.trim().let { if (it.startsWith("#")) it else "#$it" }

@JvmName("colorStringOf")
fun String.getColorString(): String = getColorString(this)

/** The color string under [key]; a missing key throws. */
internal fun getColorString(key: String, obj: JsonObject): String =
    getColorString(obj.get(key)?.asString ?: throw IllegalArgumentException("Missing color '$key'"))
