/*
 * Wraps purchase acknowledgement in Single values. acknowledgePurchase builds a Single whose body
 * checks the purchase token, builds AcknowledgePurchaseParams and calls the billing client with an
 * AcknowledgePurchaseListener that settles the emitter. acknowledgePurchases makes one such Single
 * per purchase and zips them into one Single<Unit>.
 */
package fi.selbenix.maggio.library.billing.operations;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.SingleEmitter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AcknowledgePurchasesKt {
    public static final Single<BillingResult> acknowledgePurchase(final BillingClient billingClient, final Purchase purchase) {
        Single<BillingResult> create = Single.create(emitter -> acknowledgePurchaseInternal(purchase, billingClient, emitter));
        return create;
    }

    private static final void acknowledgePurchaseInternal(Purchase purchase, BillingClient billingClient, SingleEmitter<BillingResult> singleEmitter) {
        // The purchase's "token", or its "purchaseToken" where "token" is absent.
        String purchaseToken = purchase.getPurchaseToken();
        // A missing token is thrown from inside the create body rather than passed to the
        // emitter's error path, and no acknowledge request is sent.
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseListener(singleEmitter));
    }

    public static final Single<Unit> acknowledgePurchases(BillingClient billingClient, List<? extends Purchase> purchases) {
        // One Single is added per purchase, in input order, and that order is what zip receives.
        ArrayList<Single<BillingResult>> acknowledgements = new ArrayList<>(purchases.size());
        Iterator<? extends Purchase> iterator = purchases.iterator();
        while (iterator.hasNext()) {
            acknowledgements.add(acknowledgePurchase(billingClient, iterator.next()));
        }
        // The combiner ignores the array of BillingResult values it is given, so callers get only
        // Unit and never the individual results.
        Function1<Object[], Unit> transform = AcknowledgePurchasesKt::unitFromArray;
        // Completes once every purchase has been acknowledged
        Single<Unit> zip = Single.zip(acknowledgements, results -> applyTransform(transform, results));
        return zip;
    }

    private static final Unit unitFromArray(Object[] it) {
        return Unit.INSTANCE;
    }

    /**
     * This is an unchecked raw Function1 call whose result is cast back to Unit, adapting the
     * method-reference combiner to the zip callback's argument.
     */
    private static final Unit applyTransform(Function1 function, Object results) {
        return (Unit) function.invoke(results);
    }
}
