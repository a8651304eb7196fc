package fi.selbenix.common.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app-private preferences file of this name. The app keeps no older store of these files, so
 * there is nothing to migrate and the file is returned as it stands.
 */
fun getOrMigratePreferences(context: Context, name: String): SharedPreferences =
    context.getSharedPreferences(name, Context.MODE_PRIVATE)

@JvmName("getOrMigratePreferencesOf")
fun Context.getOrMigratePreferences(name: String): SharedPreferences = getOrMigratePreferences(this, name)
