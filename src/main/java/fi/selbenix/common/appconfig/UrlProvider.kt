package fi.selbenix.common.appconfig

import android.content.Context
import fi.selbenix.maggio.library.standalone.R
import java.net.URL

object UrlProvider {
    /** The SDK app config of [appIdentifier] on the app's distribution service. */
    fun appConfigUrl(context: Context, appIdentifier: String): URL {
        val endpoint = context.getString(R.string.m_distribution_service_endpoint).trimEnd('/')
        return URL("$endpoint/sdk/$appIdentifier/appconfig.json")
    }
}
