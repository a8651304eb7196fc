package fi.selbenix.common.analytics

import com.samskivert.mustache.Mustache
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.http.JsonificatorContext
import fi.selbenix.common.interfaces.AnalyticsContextProvider
import java.net.URLEncoder

/** Fills the mustache tags of a URL (e.g. {{user.id}}) from the analytics context, URL-encoded. */
class UrlAnalyticsDecorator(private val analyticsContextProvider: AnalyticsContextProvider) {
    private val compiler = Mustache.compiler()
        .defaultValue("")
        .withEscaper { URLEncoder.encode(it, "UTF-8") }

    /** Null when the URL is not a valid template. */
    fun decorateUrl(url: String): String? = try {
        compiler.compile(url).execute(JsonificatorContext(analyticsContextProvider.analyticsContext()))
    } catch (e: Exception) {
        Log.warn(e)
        null
    }
}

/** The app-wide URL decorator, set once the analytics context is known. */
object UrlAnalyticsDecoratorHolder {
    @Volatile
    private var decorator: UrlAnalyticsDecorator? = null

    fun configureUrlAnalyticsDecorator(analyticsContextProvider: AnalyticsContextProvider) {
        decorator = UrlAnalyticsDecorator(analyticsContextProvider)
    }

    fun decorator(): UrlAnalyticsDecorator? = decorator
}
