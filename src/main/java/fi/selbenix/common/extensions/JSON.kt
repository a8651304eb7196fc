package fi.selbenix.common.extensions

import org.json.JSONArray
import org.json.JSONObject

/** The object as plain Kotlin values: nested objects as maps, arrays as lists, JSON null as null. */
fun JSONObject.toAnyMap(): Map<String, Any?> =
    keys().asSequence().associateWith { toAnyValue(get(it)) }

/** The array as a list of plain values, converted as [toAnyMap] does. */
fun JSONArray.toAnyList(): List<Any?> = (0 until length()).map { toAnyValue(get(it)) }

private fun toAnyValue(value: Any?): Any? = when (value) {
    is JSONObject -> value.toAnyMap()
    is JSONArray -> value.toAnyList()
    JSONObject.NULL -> null
    else -> value
}
