package fi.selbenix.maggio.library.entitlements

import fi.selbenix.common.Log

import java.net.URL

data class AccountLink(
    val title: String,
    val url: String,
    val opensInExternalBrowser: Boolean
) {
    internal companion object {
        fun linksFrom(settingsLinks: List<EntitlementsResponse.SettingsLink>?): List<AccountLink> {
            // Null input gives an empty list; entries lacking a non-blank title or a parseable URL
            // are logged and dropped rather than thrown.
            return settingsLinks?.mapNotNull { link ->
                val title = link.title?.takeUnless { it.isBlank() }
                // Only keep the URL string if it parses as a URL.
                val url = link.url?.takeIf { urlString ->
                    try {
                        // Only whether parsing succeeds matters; the parsed URL is discarded and
                        // the original string kept.
                        URL(urlString)
                    } catch (e: Throwable) {
                        Log.warn(e)
                        null
                    } != null
                }
                when {
                    title != null && url != null -> AccountLink(
                        title = title,
                        url = url,
                        /** [EntitlementsResponse.SettingsLink.opensInExternalBrowser] may be missing in
                         * entitlements, in which case it is treated as false. */
                        opensInExternalBrowser = link.opensInExternalBrowser == true
                    )
                    else -> {
                        // Log a warning if the server responded with this invalid settings link.
                        Log.warn { "Account links: skipping an entry without a title and a URL" }
                        null
                    }
                }
            } ?: emptyList()
        }
    }
}
