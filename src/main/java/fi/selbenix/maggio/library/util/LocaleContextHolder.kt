package fi.selbenix.maggio.library.util

import android.content.Context
import java.util.Locale

/**
 * The process-wide LocaleContext: the app's strings in the locale chosen at start. configure runs
 * once in application setup, before any screen reads the context.
 */
object LocaleContextHolder {
    lateinit var localeContext: LocaleContext
        private set

    @JvmStatic
    fun configure(context: Context, locale: Locale?) {
        localeContext = LocaleContext(context.applicationContext ?: context, locale)
    }
}
