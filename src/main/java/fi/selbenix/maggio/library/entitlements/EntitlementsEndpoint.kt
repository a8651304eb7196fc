/*
 * Describes the entitlements request target, built by create from a URL string and an optional
 * method name.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.urldownload.URLDownload

import java.net.URL

data class EntitlementsEndpoint(
    val url: URL,
    val method: URLDownload.RequestMethod
) {
    companion object {
        fun create(urlString: String, methodString: String?): EntitlementsEndpoint {
            // A malformed URL string is not caught here, so create throws for it.
            val url = URL(urlString)
            // Names are upper-cased before lookup, so "post" gives POST; a null, blank or
            // unrecognised name also falls back to POST.
            val method = methodString.ifNotNullOrBlank()?.let {
                try {
                    URLDownload.RequestMethod.valueOf(it.uppercase())
                } catch (e: Throwable) {
                    Log.warn(e)
                    null
                }
            } ?: URLDownload.RequestMethod.POST
            return EntitlementsEndpoint(url, method)
        }
    }
}
