package fi.selbenix.maggio.library.richiejs

/**
 * Checks each richiejs message against the current allowlist and answers the parsed request.
 * Only the top-level page of a permitted origin may ask; frames and other origins are refused.
 */
internal class RichieJSRequestHandler(
    private val allowedHosts: () -> RichieJSAllowedHosts,
    private val origins: RichieJSOrigins,
    private val userToken: suspend (RichieJSUserTokenType) -> String?,
) {
    @Throws(RichieJSException::class)
    fun request(data: String, isMainFrame: Boolean, originString: String, topUrl: String?): RichieJSRequest {
        if (!isMainFrame || !origins.allows(originString, topUrl, allowedHosts())) {
            throw RichieJSException.NotAllowed()
        }
        return RichieJSRequest.parse(data)
    }

    suspend fun response(request: RichieJSRequest): String? =
        when (request) {
            is RichieJSRequest.GetUserToken -> userToken(request.type)
        }
}
