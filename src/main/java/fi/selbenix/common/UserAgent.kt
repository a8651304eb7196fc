package fi.selbenix.common

import android.content.Context
import android.os.Build

object UserAgent {
    /** The app's package and version, then the system's, e.g. "fi.example.app/1.2 (Android 14; Pixel 8)". */
    fun getUserAgent(context: Context): String {
        val version = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
        return "${context.packageName}/${version ?: "unknown"} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
    }
}
