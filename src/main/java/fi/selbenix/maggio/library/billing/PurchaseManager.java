/*
 * Runs Play Billing purchases through a BillingServiceConnector and reports progress to an Events
 * listener. The constructor sets purchase updates from the connector to go to processPurchase,
 * then requests product details for the single and bundle ids ("inapp") and the subscription ids
 * ("subs"). purchase and updateSubscription start a billing flow and, once it has started,
 * remember the product as mActivePurchase. processPurchase then handles only an update that
 * matches that product, or a failure, resolves it through fetchAllPurchases, and clears the active
 * purchase. After dispose, the connector, activity and events are null, so most calls do nothing
 * or return failed Singles.
 */
package fi.selbenix.maggio.library.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.billing.operations.FetchAllPurchasesResult;
import fi.selbenix.maggio.library.billing.operations.ProductDetailsUpdate;
import fi.selbenix.maggio.library.billing.operations.PurchasePreCheckResult;
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions;
import fi.selbenix.rxjava.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseManager {
    /**
     * The product whose billing flow has started and is waiting for its result; it is null when no
     * purchase is in flight.
     */
    private InAppBillingProduct mActivePurchase;
    private Activity mActivity;
    private BillingServiceConnector mBillingServiceConnector;
    private final String mBundleProductIdentifier;
    /**
     * This is null after dispose, and postEvent then drops events.
     */
    private Events mEvents;
    private final String mSingleProductIdentifier;
    private final String[] mSubscriptionProductIdentifiers;

    public interface EventsRunnable {
        void run(Events events);
    }

    public PurchaseManager(Activity activity, String singleProductIdentifier, String bundleProductIdentifier, String[] subscriptionProductIdentifiers, Events events, CoroutineScope coroutineScope) {
        this.mActivity = activity;
        this.mSingleProductIdentifier = singleProductIdentifier;
        this.mBundleProductIdentifier = bundleProductIdentifier;
        this.mSubscriptionProductIdentifiers = subscriptionProductIdentifiers;
        this.mEvents = events;
        // Every purchase update from the billing client arrives in processPurchase through this
        // method reference.
        this.mBillingServiceConnector = new BillingServiceConnector(this.mActivity, coroutineScope, this::processPurchase);
        // These run after the connector is assigned, so their null checks pass. Single products
        // are requested before subscriptions.
        updateSingleProducts();
        updateSubscriptionProducts();
    }

    /**
     * Single id "a" with a null bundle id gives ["a"]; when both are null the list is empty and no
     * request is made.
     */
    private ArrayList<String> getSingleIdentifiers() {
        ArrayList<String> arrayList = new ArrayList<>();
        String singleProductIdentifier = this.mSingleProductIdentifier;
        if (singleProductIdentifier != null) {
            arrayList.add(singleProductIdentifier);
        }
        String bundleProductIdentifier = this.mBundleProductIdentifier;
        if (bundleProductIdentifier != null) {
            arrayList.add(bundleProductIdentifier);
        }
        return arrayList;
    }

    private void postEvent(EventsRunnable eventsRunnable) {
        Events events = this.mEvents;
        if (events != null) {
            eventsRunnable.run(events);
        }
    }

    // Only updates for the purchase started here, or its failure, are handled.
    private void processPurchase(BillingResult billingResult, List<Purchase> list) {
        boolean ignore = false;
        // A failure counts only while a purchase is in flight, with no purchase list and a
        // non-zero response code.
        boolean activePurchaseFailed = this.mActivePurchase != null && list == null && billingResult.getResponseCode() != 0;
        // With active product "x", an update whose single purchase lists only "x" is handled. A
        // null list with a non-zero code is also handled as a failure, while any other update is
        // dropped.
        if (!purchaseMatchesExpectedPurchase(list) && !activePurchaseFailed) {
            ignore = true;
        }
        if (ignore) {
            return;
        }
        processPurchaseResult(billingResult);
        // The active purchase is cleared right after processing starts, without waiting for the
        // asynchronous fetch. Later stray updates are therefore ignored until a new purchase
        // begins.
        this.mActivePurchase = null;
    }

    private void processPurchaseResult(BillingResult billingResult) {
        // Success and already-owned both refetch all purchases, so completion reports the full set
        // of owned purchases and an already-owned item counts as completed.
        switch (PurchasePreCheckResult.Companion.preCheckPurchaseResult(billingResult)) {
            case OK:
            case ITEM_ALREADY_OWNED:
                fetchAllPurchases(new FetchAllPurchasesResult() {
                    @Override
                    public void fetchFailed() {
                        PurchaseManager.this.postEvent(events -> events.onPurchaseFailed());
                    }

                    @Override
                    public void fetchedSuccessfully(InAppPurchaseDescriptions inAppPurchaseDescriptions) {
                        PurchaseManager.this.postEvent(events -> events.onPurchaseCompleted(inAppPurchaseDescriptions));
                    }
                });
                return;
            case CANCELED:
                postEvent(events -> events.onPurchaseCanceled());
                return;
            default:
                postEvent(events -> events.onPurchaseFailed());
                return;
        }
    }

    private boolean purchaseMatchesExpectedPurchase(List<Purchase> list) {
        // A match needs an active purchase and exactly one purchase in the update.
        if (!(this.mActivePurchase == null || list == null || list.size() != 1)) {
            Purchase purchase = list.get(0);
            purchase.getClass();
            // The purchase's "productIds", or its "productId" where that list is absent.
            List<String> arrayList = purchase.getProducts();
            // A purchase covering several products never matches.
            if (arrayList.size() == 1) {
                return ((String) arrayList.get(0)).equals(this.mActivePurchase.identifier);
            }
        }
        return false;
    }

    private void updateSingleProducts() {
        if (this.mBillingServiceConnector != null) {
            final ArrayList<String> singleIdentifiers = getSingleIdentifiers();
            // With no single or bundle ids, no updating event is sent and no request is made.
            if (singleIdentifiers.size() > 0) {
                postEvent(events -> events.onSingleProductsUpdating());
                this.mBillingServiceConnector.updateProductDetails("inapp", singleIdentifiers, new ProductDetailsUpdate.UpdateProductsResult() {
                    @Override
                    public void productUpdateFailed() {
                        Log.error("Couldn't get info for product.");
                        PurchaseManager.this.postEvent(events -> events.onSingleProductsFailed());
                    }

                    @Override
                    public void productsUpdated(List<InAppBillingProduct> list) {
                        for (InAppBillingProduct inAppBillingProduct : list) {
                            // Bundle products are flagged before the listener receives the list,
                            // which changes their analytics type to "bundle".
                            if (inAppBillingProduct.identifier.equals(PurchaseManager.this.mBundleProductIdentifier)) {
                                inAppBillingProduct.setBundleProduct(true);
                            }
                        }
                        PurchaseManager.this.postEvent(events -> events.onSingleProductsReceived(list));
                    }
                });
            }
        }
    }

    private void updateSubscriptionProducts() {
        // Null subscription ids skip the request entirely, but an empty array still sends one.
        if (this.mBillingServiceConnector != null && this.mSubscriptionProductIdentifiers != null) {
            postEvent(events -> events.onSubscriptionProductsUpdating());
            this.mBillingServiceConnector.updateProductDetails("subs", new ArrayList<>(Arrays.asList(this.mSubscriptionProductIdentifiers)), new ProductDetailsUpdate.UpdateProductsResult() {
                @Override
                public void productUpdateFailed() {
                    Log.error("Couldn't get info for subscription products.");
                    PurchaseManager.this.postEvent(events -> events.onSubscriptionProductsFailed());
                }

                @Override
                public void productsUpdated(List<InAppBillingProduct> list) {
                    PurchaseManager.this.postEvent(events -> events.onSubscriptionProducts(list));
                }
            });
        }
    }

    public void dispose() {
        // The connector is disposed before the references are cleared. Afterwards, the null checks
        // in the other methods turn them into no-ops.
        this.mBillingServiceConnector.dispose();
        this.mBillingServiceConnector = null;
        this.mActivity = null;
        this.mEvents = null;
    }

    public void fetchAllPurchases(FetchAllPurchasesResult fetchAllPurchasesResult) {
        BillingServiceConnector billingServiceConnector = this.mBillingServiceConnector;
        if (billingServiceConnector != null) {
            billingServiceConnector.fetchAllPurchases(fetchAllPurchasesResult);
        }
    }

    public Single<String> getExternalTransactionToken() {
        BillingServiceConnector billingServiceConnector = this.mBillingServiceConnector;
        if (billingServiceConnector != null) {
            return billingServiceConnector.getExternalTransactionToken();
        }
        // After dispose, callers get a failed Single instead of an exception thrown here.
        return Single.error(new IllegalStateException("Service connector not available"));
    }

    public Single<Unit> launchExternalLink(Activity activity, String link) {
        BillingServiceConnector billingServiceConnector = this.mBillingServiceConnector;
        if (billingServiceConnector != null) {
            return billingServiceConnector.launchExternalLink(activity, link);
        }
        return Single.error(new IllegalStateException("Service connector not available"));
    }

    public void purchase(InAppBillingProduct inAppBillingProduct) {
        // If the connector, activity or events is missing, nothing happens, not even
        // onStartPurchase.
        if (this.mBillingServiceConnector != null && this.mActivity != null && this.mEvents != null) {
            this.mEvents.onStartPurchase(inAppBillingProduct);
            // Only a started flow sets mActivePurchase, which processPurchase needs before it
            // accepts an update.
            this.mBillingServiceConnector.startPurchase(this.mActivity, inAppBillingProduct).subscribe((started, error) -> onPurchaseStartResult(inAppBillingProduct, started, error));
        }
    }

    /**
     * Restoring needs no active purchase. After dispose, the start event is dropped and the fetch
     * does nothing, so no completion arrives.
     */
    public void restorePurchases() {
        postEvent(events -> events.onRestoreStarted());
        fetchAllPurchases(new FetchAllPurchasesResult() {
            @Override
            public void fetchFailed() {
                PurchaseManager.this.postEvent(events -> events.onRestoreFailed());
            }

            @Override
            public void fetchedSuccessfully(InAppPurchaseDescriptions inAppPurchaseDescriptions) {
                PurchaseManager.this.postEvent(events -> events.onRestoreCompleted(inAppPurchaseDescriptions));
            }
        });
    }

    public void updateSubscription(InAppBillingProduct inAppBillingProduct, String oldPurchaseToken) {
        if (this.mBillingServiceConnector != null && this.mActivity != null && this.mEvents != null) {
            this.mEvents.onStartPurchase(inAppBillingProduct);
            // This follows the same path as purchase, passing the token of the purchase being
            // replaced, and its result also reaches processPurchase through the active purchase.
            this.mBillingServiceConnector.startSubscriptionUpdate(this.mActivity, inAppBillingProduct, oldPurchaseToken).subscribe((started, error) -> onSubscriptionUpdateStartResult(inAppBillingProduct, started, error));
        }
    }

    /**
     * Listener for product loading, purchase, restore and start-failure progress. Most callbacks
     * go through postEvent, but the purchase-start callbacks call mEvents directly.
     */
    public interface Events {
        void onPurchaseCanceled();

        void onPurchaseCompleted(InAppPurchaseDescriptions inAppPurchaseDescriptions);

        void onPurchaseFailed();

        void onPurchaseStarted();

        void onRestoreCompleted(InAppPurchaseDescriptions inAppPurchaseDescriptions);

        void onRestoreFailed();

        void onRestoreStarted();

        void onSingleProductsFailed();

        void onSingleProductsReceived(List<InAppBillingProduct> list);

        void onSingleProductsUpdating();

        void onStartPurchase(InAppBillingProduct inAppBillingProduct);

        void onStartPurchaseFailed();

        void onSubscriptionProducts(List<InAppBillingProduct> list);

        void onSubscriptionProductsFailed();

        void onSubscriptionProductsUpdating();
    }

    private void onPurchaseStartResult(InAppBillingProduct inAppBillingProduct, Boolean started, Throwable error) {
        // Only the started flag decides the outcome; the error argument is not inspected.
        if (started.booleanValue()) {
            this.mActivePurchase = inAppBillingProduct;
            this.mEvents.onPurchaseStarted();
            return;
        }
        this.mEvents.onStartPurchaseFailed();
    }

    private void onSubscriptionUpdateStartResult(InAppBillingProduct inAppBillingProduct, Boolean started, Throwable error) {
        if (started.booleanValue()) {
            this.mActivePurchase = inAppBillingProduct;
            this.mEvents.onPurchaseStarted();
            return;
        }
        this.mEvents.onStartPurchaseFailed();
    }
}
