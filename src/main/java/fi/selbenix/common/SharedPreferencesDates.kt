package fi.selbenix.common

import android.content.SharedPreferences
import java.util.Date

/**
 * A date stored under the key as its milliseconds since the epoch; null when the key is absent.
 */
fun SharedPreferences.getDate(key: String): Date? =
    if (contains(key)) Date(getLong(key, 0L)) else null

fun SharedPreferences.Editor.putDate(key: String, date: Date): SharedPreferences.Editor =
    putLong(key, date.time)
