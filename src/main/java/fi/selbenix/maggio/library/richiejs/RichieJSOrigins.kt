package fi.selbenix.maggio.library.richiejs

import java.net.URI
import java.net.URISyntaxException

/**
 * RichieJSOrigins decides which origins are allowed to communicate with the
 * native side of RichieJS.
 */
sealed interface RichieJSOrigins {
  fun allows(origin: String, url: String?, allowedHosts: RichieJSAllowedHosts): Boolean

  fun originRules(allowedHosts: RichieJSAllowedHosts): Set<String>

  data object AllowedHosts : RichieJSOrigins {
    // Only an https origin whose host is in allowedHosts passes. An origin that fails to parse, or
    // has no scheme or host, is refused.
    override fun allows(origin: String, url: String?, allowedHosts: RichieJSAllowedHosts): Boolean =
      parseOrigin(origin)
        ?.takeIf { it.scheme == "https" && allowedHosts.contains(it.host) }
        ?.let { true }
        ?: false

    override fun originRules(allowedHosts: RichieJSAllowedHosts): Set<String> = allowedHosts.originRules
  }

  data object HtmlString : RichieJSOrigins {
    // A page loaded from an HTML string sits at about:blank and reports the opaque origin "null".
    override fun allows(origin: String, url: String?, allowedHosts: RichieJSAllowedHosts): Boolean =
      url == BLANK_PAGE_URL && origin == OPAQUE_ORIGIN

    override fun originRules(allowedHosts: RichieJSAllowedHosts): Set<String> = setOf("*")
  }

  // region Utility
  private data class Origin(
    val scheme: String,
    val host: String,
  )

  private companion object {
    private const val BLANK_PAGE_URL = "about:blank"
    private const val OPAQUE_ORIGIN = "null"

    fun parseOrigin(originString: String): Origin? = try {
      val parsedUri = URI(originString)
      parsedUri.scheme?.lowercase()?.let { scheme ->
        parsedUri.host?.lowercase()?.let { host -> Origin(scheme = scheme, host = host) }
      }
    } catch (_: URISyntaxException) {
      null
    }
  }
  // endregion Utility
}
