// Stand-in for the display-ad SDK's VAST macro provider (no registry serves the SDK), written from
// its caller: the values of the VAST 4 macros that the SDK fills in the URLs it calls (cache
// busting, timestamp, app bundle), keyed by the macro as it stands in a URL.
package com.callara.displaysdk.coresdkdisplay.vast

import com.callara.displaysdk.vast.EVVast4
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

open class SCSVastMacroProvider {
    open fun applicationBundleId(): String? = null

    /** A new map on each access, with this moment's values. */
    val macroMap: MutableMap<String, String>
        get() {
            val map = mutableMapOf(
                EVVast4.VAST_MACRO_CACHE_BUSTING to Random.nextInt(10_000_000, 100_000_000).toString(),
                EVVast4.VAST_MACRO_TIMESTAMP to SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date()),
            )
            applicationBundleId()?.let { map[EVVast4.VAST_MACRO_APP_BUNDLE] = it }
            return map
        }
}
