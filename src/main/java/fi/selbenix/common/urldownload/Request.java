/*
 * Bundles a Cronet request with its download and timeout handler, so that starting the request
 * also arms its deadlines. start does nothing once the download is cancelled, and it arms the
 * timeouts only after the request has been started.
 */
package fi.selbenix.common.urldownload;

import org.chromium.net.UrlRequest;

public final class Request {

    private final URLDownload download;

    private final UrlRequest request;

    private final CronetRequestTimeoutHandler timeoutHandler;

    public Request(URLDownload download, UrlRequest urlRequest, CronetRequestTimeoutHandler timeoutHandler) {
        this.download = download;
        this.request = urlRequest;
        this.timeoutHandler = timeoutHandler;
    }

    public final void start() {
        if (this.download.isCanceled()) {
            return;
        }
        this.request.start();
        this.timeoutHandler.enableTimeouts(this.request);
    }
}
