/*
 * Carries a download failure's cause together with the URL that was being fetched, so handlers can
 * report both.
 */
package fi.selbenix.common.rx;

import java.net.URL;

public final class DownloadError extends Exception {

    private final URL url;

    public DownloadError(URL url, Throwable cause) {
        super(cause);
        this.url = url;
    }

    public final URL getUrl() {
        return this.url;
    }
}
