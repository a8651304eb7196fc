package fi.selbenix.maggio.library

import android.content.Context
import com.jakewharton.processphoenix.ProcessPhoenix
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import java.io.File

/**
 * Whole-app operations: restarting the process, wiping local data, and keeping the appconfig's
 * force-restart identifier.
 */
object AppUtils {
    private const val FORCE_FOREGROUND_RESTART_IDENTIFIER = "fi.selbenix.maggio.library.FORCE_FOREGROUND_RESTART_IDENTIFIER"

    /**
     * Ends this process and starts the app again from its launch activity.
     */
    fun restartApp(context: Context) {
        ProcessPhoenix.triggerRebirth(context)
    }

    /**
     * Deletes the app's files, caches and stored preferences.
     */
    fun clearAppContents(context: Context) {
        listOfNotNull(context.filesDir, context.cacheDir, context.getExternalFilesDir(null))
            .flatMap { it.listFiles()?.toList().orEmpty() }
            .forEach(::deleteRecursively)
        AndroidVersionUtils.legacyPreferences(context).edit().clear().commit()
    }

    /**
     * Remembers the identifier of the appconfig's force_foreground_restart; null forgets it.
     */
    fun saveForceForegroundRestartIdentifier(context: Context, identifier: String?) {
        AndroidVersionUtils.legacyPreferences(context).edit()
            .putString(FORCE_FOREGROUND_RESTART_IDENTIFIER, identifier)
            .apply()
    }

    private fun deleteRecursively(file: File) {
        if (!file.deleteRecursively()) {
            Log.warn("Could not delete $file")
        }
    }
}
