package fi.selbenix.maggio.library.model

import android.content.Context
import android.content.pm.PackageManager

/**
 * What the app tells about itself in debug information, review prompts and its web view user
 * agent: its name and version (read from the package on each access), the user agent, the app
 * set identifier, and whether the user is signed in.
 */
class AppDebugInfoProvider(
    private val contextProvider: () -> Context,
    val userAgent: String,
    val appIdentifier: String?,
) {
    var isSignedIn: Boolean = false
        private set

    val appName: String
        get() {
            val context = contextProvider()
            return context.applicationInfo.loadLabel(context.packageManager).toString()
        }

    val versionNumber: String
        get() {
            val context = contextProvider()
            return try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }

    fun setSignedIn(signedIn: Boolean) {
        isSignedIn = signedIn
    }
}
