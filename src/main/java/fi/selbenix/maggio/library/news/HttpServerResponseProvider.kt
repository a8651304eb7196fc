package fi.selbenix.maggio.library.news

import fi.iki.elonen.NanoHTTPD

/**
 * Answers each request that the local article server receives.
 */
interface HttpServerResponseProvider {
    fun handleRequest(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response
}
