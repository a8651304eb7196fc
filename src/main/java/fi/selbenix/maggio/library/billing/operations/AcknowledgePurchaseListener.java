/*
 * Turns the billing client's acknowledge callback into a SingleEmitter result. A response code of
 * 0 (OK) completes it with the BillingResult, and any other code fails it with an exception.
 */
package fi.selbenix.maggio.library.billing.operations;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import fi.selbenix.common.rx.SingleExtensionsKt;
import fi.selbenix.rxjava.SingleEmitter;

public final class AcknowledgePurchaseListener implements AcknowledgePurchaseResponseListener {
    private final SingleEmitter<BillingResult> emitter;

    public AcknowledgePurchaseListener(SingleEmitter<BillingResult> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            SingleExtensionsKt.onSuccessIfNotDisposed(this.emitter, billingResult);
        } else {
            // The exception message carries only the numeric code, not the BillingResult's debug
            // message.
            SingleExtensionsKt.onErrorIfNotDisposed(this.emitter, new Exception("response code: " + billingResult.getResponseCode()));
        }
    }
}
