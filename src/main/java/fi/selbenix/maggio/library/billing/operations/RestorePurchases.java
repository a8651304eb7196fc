/*
 * Restores a user's purchases by querying the "inapp" and "subs" types and joining both answers
 * into one JSON string for a `RestorePurchasesResult`. `getPurchases` wraps each
 * `queryPurchasesAsync` call in a `Single`. `handlePurchasesResponse` turns a good response into a
 * `JSONArray` of each purchase's original JSON, or signals an error. `restorePurchasesForDist`
 * zips both `Single`s through `buildPurchasesJson` and delivers the outcome on the UI executor.
 */
package fi.selbenix.maggio.library.billing.operations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;


import fi.selbenix.common.ExecutorPool;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.SingleEmitter;
import fi.selbenix.rxjava.schedulers.Schedulers;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestorePurchases {

    public interface RestorePurchasesResult {
        void restoredSuccessfully(@NonNull String purchases);

        void restoreFailed();
    }

    /**
     * The query is issued from the emitter callback, and the `Single` completes when the billing
     * listener reports back.
     */
    private static Single<JSONArray> getPurchases(@NonNull BillingClient client, @NonNull String skuType) {
        return Single.create(emitter -> $r8$lambda$Ll8iD_1dpm9UKBHHdM84KqV6PRE(client, skuType, emitter));
    }

    private static void handlePurchasesResponse(SingleEmitter emitter, String skuType, JSONArray purchases,
                                                BillingResult billingResult, List list) {
        // Any code other than 0 (`BillingResponseCode.OK`) errors the `Single`, with a message
        // that names the type.
        if (billingResult.getResponseCode() != 0) {
            StringBuilder sb = new StringBuilder("Could not get purchases for type: ");
            sb.append(skuType);
            emitter.onError(new Exception(sb.toString()));
            return;
        }
        try {
            // If any purchase JSON fails to parse, the whole `Single` errors; entries already
            // added are never emitted.
            for (Purchase purchase : (List<Purchase>) list) {
                purchases.put(new JSONObject(purchase.getOriginalJson()));
            }
            emitter.onSuccess(purchases);
        } catch (Exception e) {
            emitter.onError(e);
        }
    }

    private static void queryPurchases(@NonNull BillingClient client, @NonNull String skuType,
                                       @NonNull final SingleEmitter<JSONArray> emitter) throws Exception {
        // Each query gets its own array, so the two purchase types never share entries.
        final JSONArray result = new JSONArray();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(skuType).build(),
                (billingResult, list) -> $r8$lambda$QY4hGtEkgnk9ozb2z9mImbQMMDE(emitter, skuType, result, billingResult, list));
    }

    @NonNull
    private static String buildPurchasesJson(@NonNull JSONArray singlePurchases, @NonNull JSONArray subPurchases) throws Exception {
        String result = "";

        // Returns an empty string when both arrays are empty. Otherwise it returns an object with
        // both keys; one in-app purchase and no subscriptions give
        // `{"singles":[{...}],"subscriptions":[]}`.
        if (singlePurchases.length() > 0 || subPurchases.length() > 0) {
            JSONObject resultObject = new JSONObject();
            resultObject.put("singles", singlePurchases);
            resultObject.put("subscriptions", subPurchases);

            result = resultObject.toString();
        }

        return result;
    }

    private static void notifyRestoreResult(@NonNull RestorePurchasesResult restorePurchasesResult, @Nullable String result, @Nullable Throwable throwable) throws Exception {
        // A non-null result counts as success even when it is the empty string for "nothing
        // owned"; `throwable` is never read, and a null result is reported as failure.
        if (result != null) {
            restorePurchasesResult.restoredSuccessfully(result);
        } else {
            restorePurchasesResult.restoreFailed();
        }
    }

    public static void restorePurchasesForDist(@NonNull BillingClient client, @NonNull final RestorePurchasesResult restorePurchasesResult) {
        // If either query errors, the zip function is not applied and the subscriber receives a
        // null result, which reaches `restoreFailed` on the UI executor.
        Single.zip(
                        getPurchases(client, "inapp"),
                        getPurchases(client, "subs"),
                        RestorePurchases::$r8$lambda$x6YK_ux2FURWMjx9Bsp6b8RckIw)
                .observeOn(Schedulers.from(ExecutorPool.INSTANCE.getUiExecutor()))
                .subscribe((result, throwable) -> $r8$lambda$m_E4I_oQT05iykGiGuFXGIY1Yhs(restorePurchasesResult, result, throwable));
    }

    // Entry points called from the generated callback classes.
    public static void $r8$lambda$Ll8iD_1dpm9UKBHHdM84KqV6PRE(BillingClient client, String skuType, SingleEmitter emitter) {
        try {
            // Checked exceptions from `queryPurchases` escape through `rethrow` without being
            // wrapped.
            queryPurchases(client, skuType, emitter);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static void $r8$lambda$QY4hGtEkgnk9ozb2z9mImbQMMDE(SingleEmitter emitter, String skuType, JSONArray purchases,
                                                              BillingResult billingResult, List list) {
        // Passes all five arguments to `handlePurchasesResponse` in the same order.
        handlePurchasesResponse(emitter, skuType, purchases, billingResult, list);
    }

    public static void $r8$lambda$m_E4I_oQT05iykGiGuFXGIY1Yhs(RestorePurchasesResult restorePurchasesResult, String result,
                                                              Throwable throwable) {
        try {
            // Any exception from the callbacks is rethrown unchanged on the UI executor.
            notifyRestoreResult(restorePurchasesResult, result, throwable);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static String $r8$lambda$x6YK_ux2FURWMjx9Bsp6b8RckIw(JSONArray singlePurchases, JSONArray subPurchases) {
        try {
            // A JSON failure while building the combined object propagates out of the zip function
            // unchanged.
            return buildPurchasesJson(singlePurchases, subPurchases);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to `T` is unchecked and erased, so the original throwable is thrown as is; the
        // `RuntimeException` return type only lets callers write `throw rethrow(...)`.
        throw (T) thrown;
    }
}
