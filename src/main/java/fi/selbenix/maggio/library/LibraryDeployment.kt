package fi.selbenix.maggio.library

import android.content.Context
import fi.selbenix.common.Assertions
import fi.selbenix.maggio.library.standalone.BuildConfig
import fi.selbenix.maggio.library.standalone.R

/**
 * What differs between deployments of the library: the Sentry project that crash reports go to
 * (m_sentry_dsn; empty sends none) and whether a failed assertion stops the app (debug builds).
 */
object LibraryDeployment {
    @JvmStatic
    fun getSentryId(context: Context): String = context.getString(R.string.m_sentry_dsn)

    @JvmStatic
    fun setAssertDebugMode() {
        Assertions.setFatal(BuildConfig.DEBUG)
    }
}
