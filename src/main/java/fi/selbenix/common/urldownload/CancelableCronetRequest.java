/*
 * Adapts a Cronet UrlRequest to the Cancelable interface. cancel sets a local flag and then
 * cancels the request, and isCanceled reports only that flag.
 */
package fi.selbenix.common.urldownload;

import fi.selbenix.common.interfaces.Cancelable;

import org.chromium.net.UrlRequest;

public final class CancelableCronetRequest implements Cancelable {

    private final UrlRequest request;
    private boolean isCanceled;

    public CancelableCronetRequest(UrlRequest request) {
        this.request = request;
    }

    @Override
    public void cancel() {
        this.isCanceled = true;
        this.request.cancel();
    }

    @Override
    public boolean isCanceled() {
        return this.isCanceled;
    }
}
