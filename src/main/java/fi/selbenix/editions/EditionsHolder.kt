/*
 * Keeps a single shared Editions instance that create builds once; callers read instance, which
 * stays null until create has run.
 */
package fi.selbenix.editions

import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.common.Log
import fi.selbenix.common.shared.TokenProvider

object EditionsHolder {
    var instance: Editions? = null
        internal set

    fun create(
        storefrontIdentifier: String,
        tokenProvider: TokenProvider,
        listener: AnalyticsListener?,
        context: Context,
        admanager: AdManager?,
        configuration: EditionsConfiguration = EditionsConfiguration()
    ) {
        // A second create only logs a warning, so its arguments, configuration included, are
        // ignored and the first instance stays.
        if (instance != null) {
            Log.warn { "Editions has already been initialized." }
            return
        }
        instance = Editions(
            storefrontIdentifier,
            tokenProvider,
            listener,
            context,
            admanager,
            configuration
        )
    }
}
