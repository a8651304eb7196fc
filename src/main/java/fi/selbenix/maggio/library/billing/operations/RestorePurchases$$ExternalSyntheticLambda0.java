/*
 * Holds three objects and serves two unrelated callbacks. As a
 * `SynchronizationGuard.CriticalSection` it takes a scheduler, a transport context and an event:
 * it stores the event, then asks the work scheduler to schedule that context. As a
 * `PurchasesResponseListener` it passes the response, with the three held objects, to a static
 * method of `RestorePurchases`.
 */
package fi.selbenix.maggio.library.billing.operations;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import fi.selbenix.rxjava.SingleEmitter;

import java.util.List;

import org.json.JSONArray;

// Shared three-value callback holder used by several unrelated call sites.
public final class RestorePurchases$$ExternalSyntheticLambda0 implements SynchronizationGuard.CriticalSection, PurchasesResponseListener {
    /**
     * Read as a `DefaultScheduler` by `execute` and as a `SingleEmitter` by the purchases
     * callback.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public RestorePurchases$$ExternalSyntheticLambda0(Object obj, Object obj2, Object obj3) {
        first = obj;
        second = obj2;
        third = obj3;
    }

    @Override
    public Object execute() {
        DefaultScheduler defaultScheduler = (DefaultScheduler) this.first;
        TransportContext transportContext = (TransportContext) this.second;
        EventInternal eventInternal = (EventInternal) this.third;
        // The event is persisted before scheduling is requested, so the stored event already
        // exists when the work is scheduled.
        defaultScheduler.eventStore.persist(transportContext, eventInternal);
        defaultScheduler.workScheduler.schedule(transportContext, 1);
        // The return value is always null.
        return null;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        // The held values are the emitter, the SKU type string and the JSON array that collects
        // purchases.
        RestorePurchases.$r8$lambda$QY4hGtEkgnk9ozb2z9mImbQMMDE((SingleEmitter) this.first, (String) this.second,
                (JSONArray) this.third, billingResult, list);
    }
}
