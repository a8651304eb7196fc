package com.callara.displaysdk.util.extension

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * getBooleanOrNull
 * This function attempts to find a boolean value by key in the calling JSONObject.
 * If it can't be found or the cast to a boolean would throw an JSONException it returns not a value.
 * An integer value of 0 or 1 is accepted as false or true.
 *
 * @param key String
 * @return Boolean?
 */
fun JSONObject.getBooleanOrNull(
    key: String
): Boolean? =
    try {
        this.getBoolean(key)
    } catch (e: JSONException) {
        try {
            // Numeric flags are accepted too; integers other than 0 and 1 give null rather than a
            // guess.
            when (this.getInt(key)) {
                0 -> false
                1 -> true
                else -> null
            }
        } catch (e: JSONException) {
            null
        }
    }

/**
 * getStringOrNull
 * This function attempts to find a string value by key in the calling JSONObject.
 * If it can't be found, is empty, or the cast to a string would throw an JSONException it returns not a value.
 *
 * @param key String
 * @return String?
 */
fun JSONObject.getStringOrNull(
    key: String
): String? =
    try {
        // An empty string is treated like an absent key.
        this.getString(key).takeIf { !it.isEmpty() }
    } catch (e: JSONException) {
        null
    }

/**
 * Converts this JSONObject recursively into a map; nested arrays become lists,
 * nested objects become maps and JSONObject.NULL becomes null.
 */
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith {
    val value = this[it]
    // Array elements are keyed by index into a temporary JSONObject, so the same recursion
    // converts them, and its values become the list.
    when (value) {
        is JSONArray -> (0 until value.length()).associate { index -> index.toString() to value[index] }
            .run { JSONObject(this).toMap().values.toList() }
        is JSONObject -> value.toMap()
        // JSON null becomes Kotlin null.
        JSONObject.NULL -> null
        else -> value
    }
}
