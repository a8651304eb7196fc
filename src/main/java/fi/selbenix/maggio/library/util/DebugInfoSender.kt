package fi.selbenix.maggio.library.util

import android.app.Activity
import android.content.Intent
import android.os.Build
import fi.selbenix.maggio.library.Provider

/**
 * The app's debug information (from the running app instance's AppDebugInfoProvider), shown in
 * the app or sent through the device's share sheet.
 */
class DebugInfoSender(private val activity: Activity) {
    /** Null while no app instance runs. */
    val debugInfo: String?
        get() {
            val info = Provider.async?.appDebugInfoProvider ?: return null
            return listOf(
                "App: ${info.appName} ${info.versionNumber}",
                "Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
                "Device: ${Build.MANUFACTURER} ${Build.MODEL}",
                "User agent: ${info.userAgent}",
                "App set identifier: ${info.appIdentifier.orEmpty()}",
                "Signed in: ${info.isSignedIn}",
            ).joinToString("\n")
        }

    /** Nothing is sent without debug information. */
    fun sendDebugInfo() {
        val text = debugInfo ?: return
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "Debug info")
            .putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
