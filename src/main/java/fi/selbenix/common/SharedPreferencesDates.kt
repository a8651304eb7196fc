package fi.selbenix.common

import android.content.SharedPreferences
import java.util.Date

/** The date that putDate stored under key, or null when none is stored. */
fun SharedPreferences.getDate(key: String): Date? =
    if (contains(key)) Date(getLong(key, 0L)) else null

/** Stores date under key, as its milliseconds since the epoch. */
fun SharedPreferences.Editor.putDate(key: String, date: Date): SharedPreferences.Editor =
    putLong(key, date.time)
