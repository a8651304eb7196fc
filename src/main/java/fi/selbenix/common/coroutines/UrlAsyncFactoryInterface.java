/*
 * Declares a factory for URL downloads. The Continuation methods are Kotlin suspend functions that
 * deliver the result into memory or a file, and the Flow variants return a stream instead.
 */
package fi.selbenix.common.coroutines;

import fi.selbenix.common.rx.UrlDownloadRequest;

import java.net.MalformedURLException;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface UrlAsyncFactoryInterface {
    Object makeMemory(UrlDownloadRequest request, Continuation continuation);
    /**
     * The String overload parses its argument as a URL and throws MalformedURLException when that
     * fails.
     */
    Object makeMemory(String url, Continuation continuation) throws MalformedURLException;
    Object makeFile(UrlDownloadRequest request, Continuation continuation);
    Flow makeMemoryFlow(UrlDownloadRequest request);
    Flow makeFileFlow(UrlDownloadRequest request);
}
