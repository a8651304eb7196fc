package fi.selbenix.common.analytics

import android.content.SharedPreferences
import java.util.UUID

/**
 * A random identifier of this installation of the app: made on first use and kept in [preferences],
 * so it stays the same until the app's data is cleared.
 */
class AppInstallIdentifier(private val preferences: SharedPreferences) {
    val id: String
        get() = synchronized(this) {
            preferences.getString(KEY_ID, null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_ID, it).apply() }
        }

    companion object {
        private const val KEY_ID = "app_install_identifier"

        /** The app's identifier, set once at start. */
        @Volatile
        private var provider: AppInstallIdentifier? = null

        @JvmStatic
        fun setProvider(identifier: AppInstallIdentifier) {
            provider = identifier
        }
    }
}
