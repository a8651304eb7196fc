package fi.selbenix.common.appconfig

import android.content.Context
import androidx.preference.PreferenceManager
import fi.selbenix.maggio.library.standalone.R
import java.net.URL

object UrlProvider {
    /**
     * The default preference that points the app at another distribution service than its
     * resources name (e.g. a test's local server).
     */
    const val DISTRIBUTION_SERVICE_ENDPOINT_KEY = "distribution_service_endpoint"

    /** The distribution service: the preference when set, else R.string.m_distribution_service_endpoint. */
    fun distributionServiceEndpoint(context: Context): String =
        PreferenceManager.getDefaultSharedPreferences(context).getString(DISTRIBUTION_SERVICE_ENDPOINT_KEY, null)
            ?: context.getString(R.string.m_distribution_service_endpoint)

    /** The SDK app config of [appIdentifier] on the app's distribution service. */
    fun appConfigUrl(context: Context, appIdentifier: String): URL {
        val endpoint = distributionServiceEndpoint(context).trimEnd('/')
        return URL("$endpoint/sdk/$appIdentifier/appconfig.json")
    }
}
