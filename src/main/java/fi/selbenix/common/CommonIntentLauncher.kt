/*
 * Opens URLs in a Custom Tab when a Custom Tabs provider is installed, and otherwise through an
 * external browser intent. openUrl decorates the URL through the analytics decorator when one is
 * set, then reuses the cached session. If there is no session yet, it binds the provider service
 * and parks the URI, context and fallback flag in object fields until onCustomTabsServiceConnected
 * uses and clears them. Launch failures go through openUrlInExternalBrowserIfAllowed, and the
 * external path calls back into openUrl only with allowFallback false, so the two paths stop after
 * one round. The toolbar color from configureCommonIntentLauncher applies to tabs built after that
 * call.
 */
package fi.selbenix.common

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.net.toUri
import fi.selbenix.common.analytics.UrlAnalyticsDecoratorHolder

object CommonIntentLauncher {
    @JvmStatic
    @JvmOverloads
    fun openUrl(url: String, context: Context, allowFallback: Boolean = true) {
        // When no decorator is registered, the URL is used unchanged.
        val uri = (UrlAnalyticsDecoratorHolder.decorator()?.decorateUrl(url) ?: url).toUri()
        // A local val is needed because the mutable session property cannot be smart-cast after
        // the null check.
        val session = session
        if (session != null) {
            openUrlWithSession(session, context, uri, allowFallback)
        } else {
            bindCustomTabServiceAndOpenUrl(context, uri, allowFallback)
        }
    }

    private fun bindCustomTabServiceAndOpenUrl(context: Context, pendingUrl: Uri, allowFallback: Boolean) {
        // Returns null when no installed package offers the Custom Tabs service.
        val packageName = CustomTabsClient.getPackageName(context, null)
        if (packageName != null) {
            // Binding completes asynchronously, so the request waits in these fields; a second
            // call before the connection arrives overwrites the first pending URL.
            this.pendingUrl = pendingUrl
            this.context = context
            this.pendingAllowFallback = allowFallback
            // The binding uses the application context, while the caller's context stays in the
            // context field for the eventual launch.
            CustomTabsClient.bindCustomTabsService(context.applicationContext, packageName, connection)
        } else {
            Log.warn { "Custom tabs are not available" }
            openUrlInExternalBrowserIfAllowed(pendingUrl, context, allowFallback)
        }
    }

    @JvmStatic
    fun launchIntent(
            intent: Intent,
    context: Context,
    ) {
        // Any launch failure, including ActivityNotFoundException, is logged and swallowed.
        runCatching { context.startActivity(intent) }.onFailure { Log.warn(it) }
    }

    @JvmStatic
    fun openUrlInExternalBrowser(url: String, context: Context) {
        val resolvedUrl = UrlAnalyticsDecoratorHolder.decorator()?.decorateUrl(url) ?: url
        val uri = resolvedUrl.toUri()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Pins the intent to the package that handles a bare https URI, which is the default
        // browser if one resolves; otherwise the intent stays implicit.
        getPackageOfHandler(context, Uri.parse("https://"))?.let { packageName ->
            intent.setPackage(packageName)
        }

        try {
            Log.debug { "Trying Google Chrome" }
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Removes the pin so the intent can resolve against the actual URI.
            intent.setPackage(null)
            // Try to find a browser or a handler, excluding own app
            Log.debug { "Trying with default browser" }
            val packageName = getPackageOfHandler(context, uri)
            // If this app would receive the intent itself, a Custom Tab is tried instead, with
            // fallback off so it cannot come back here.
            if (packageName == context.packageName) {
                Log.debug { "The URL would be opened by this app, trying custom tab instead" }
                openUrl(url, context, allowFallback = false)
            } else {
                Log.debug { "No handler found for intent, trying default handler, uri: $uri" }
                runCatching { context.startActivity(intent) }.onFailure { Log.warn(it) }
            }
        } catch (e: Exception) {
            Log.debug { "Fallback to custom tab" }
            openUrl(url, context, allowFallback = false)
        }
    }

    private val connection = object : CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(componentName: ComponentName, client: CustomTabsClient) {
            // Asks the provider to start its browser process ahead of the launch.
            client.warmup(0L)
            // With no session, the pending URL and context are cleared and nothing is opened.
            val session: CustomTabsSession = client.newSession(CustomTabsCallback())
                    ?: run {
                        pendingUrl = null
                        context = null
                        return
                    }
            // Cached for later openUrl calls until the service disconnects.
            this@CommonIntentLauncher.session = session
            val localPendingUrl = pendingUrl
            val localContext = context
            if (localPendingUrl != null && localContext != null) {
                openUrlWithSession(session, localContext, localPendingUrl, pendingAllowFallback)
            }
            // Cleared whether or not a URL was opened, so the caller's context is not kept.
            pendingUrl = null
            context = null
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // After a disconnect, the next openUrl binds the service again.
            session = null
        }
    }

    private var session: CustomTabsSession? = null
    private var pendingUrl: Uri? = null
    private var pendingAllowFallback: Boolean = true
    private var context: Context? = null

    private fun openUrlInExternalBrowserIfAllowed(uri: Uri, context: Context, allowFallback: Boolean) {
        // False only on calls that started in openUrlInExternalBrowser, so refusing here ends the
        // chain between the two paths.
        if (allowFallback) {
            openUrlInExternalBrowser(uri.toString(), context)
        } else {
            Log.warn { "Not allowing fallback to external browser as that would cause an infinite loop" }
        }
    }

    private fun openUrlWithSession(
            session: CustomTabsSession,
            context: Context,
            uri: Uri,
            allowFallback: Boolean,
    ) {
        val builder = CustomTabsIntent.Builder(session)
        val tintColor = this.customTabsTintColor
        // 0 means no tint was configured, so the provider's default toolbar color is kept.
        if (tintColor != 0) {
            val colorSchemeParams = CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(tintColor)
                    .build()
            builder.setDefaultColorSchemeParams(colorSchemeParams)
        }
        val intent: CustomTabsIntent = builder.build()
        try {
            intent.launchUrl(context, uri)
        } catch (e: Exception) {
            openUrlInExternalBrowserIfAllowed(uri, context, allowFallback)
        }
    }

    /**
     * Resolves the default activity for ACTION_VIEW of the URI; MATCH_DEFAULT_ONLY limits the
     * match to activities in the default category.
     */
    private fun getPackageOfHandler(context: Context, uri: Uri): String? =
            context.packageManager.resolveActivity(
                    Intent(Intent.ACTION_VIEW, uri),
                    PackageManager.MATCH_DEFAULT_ONLY,
            )?.activityInfo?.packageName

    private var customTabsTintColor: Int = 0

    fun configureCommonIntentLauncher(customTabsTintColor: Int) {
        this.customTabsTintColor = customTabsTintColor
    }
}
