/*
 * Runs a NanoHTTPD server on the given port and hands each non-null session to the injected
 * provider, whose response is returned unchanged.
 */
package fi.selbenix.maggio.library.news;

import androidx.annotation.NonNull;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import kotlin.jvm.internal.Intrinsics;

/**
 * Local HTTP server that passes every request to a {@link HttpServerResponseProvider}.
 */
public final class NewsArticleHttpServerImplementation extends NanoHTTPD {
    private final HttpServerResponseProvider responseProvider;

    public NewsArticleHttpServerImplementation(@NonNull HttpServerResponseProvider responseProvider, int port) {
        // The port goes straight to NanoHTTPD; the server is not started here.
        super(port);
        Intrinsics.checkNotNullParameter(responseProvider, "responseProvider");
        this.responseProvider = responseProvider;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // A null session cannot be handed to the provider, so it gets an empty HTML 500 response
        // instead.
        if (session == null) {
            Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_HTML, "");
            Intrinsics.checkNotNullExpressionValue(response, "newFixedLengthResponse(...)");
            return response;
        }
        return this.responseProvider.handleRequest(session);
    }
}
