package fi.selbenix.editions.reader

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps the key and IV of each issue's archive, by issue ID, so that the tar can be opened again in a later
 * preparation, also after a restart.
 */
class TarKeyStore(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("editions-reader-tar-keys", Context.MODE_PRIVATE)

    class Values(val key: String, val iv: String)

    fun put(issueId: String, key: String, iv: String) {
        preferences.edit().putString("$issueId.key", key).putString("$issueId.iv", iv).apply()
    }

    /** Null when no key and IV are stored for [issueId]. */
    fun get(issueId: String): Values? {
        val key = preferences.getString("$issueId.key", null) ?: return null
        val iv = preferences.getString("$issueId.iv", null) ?: return null
        return Values(key, iv)
    }
}
