/*
 * Fetches billing product details for a list of SKUs and delivers them to an
 * `UpdateProductsResult` through the UI executor. `updateProductDetails` checks its inputs first.
 * A missing SKU type or an empty SKU throws at once; a client that is not ready, or an empty type,
 * leads straight to a failure callback; otherwise one async query is issued for all SKUs.
 * `handleProductResult` parses the returned list, reorders it to match the requested SKUs, and
 * posts either success or failure. `updateSingleProductDetails` wraps one SKU in a list and takes
 * the same path.
 */
package fi.selbenix.maggio.library.billing.operations;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.billing.InAppBillingProduct;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {
    /**
     * For each result that `handleProductResult` handles, exactly one of these methods is called,
     * and always on the UI executor.
     */
    public interface UpdateProductsResult {
        void productsUpdated(@NonNull ArrayList<InAppBillingProduct> products);

        void productUpdateFailed();
    }

    private static void notifyProductsUpdated(@NonNull UpdateProductsResult updateProductsResult,
                                              @NonNull ArrayList<InAppBillingProduct> products) {
        updateProductsResult.productsUpdated(products);
    }

    private static void handleProductResult(@NonNull ArrayList<String> skus,
                                            @NonNull UpdateProductsResult updateProductsResult,
                                            @NonNull BillingResult billingResult,
                                            @Nullable List productDetailsList) {
        // A null list always means failure; both locally built error results pass null, so their
        // response codes are never read.
        if (productDetailsList != null) {
            // A null return from the parser is treated as failure; a non-null result is copied
            // into an `ArrayList` because `sortProducts` takes that type.
            List<InAppBillingProduct> parsed = ParseProductDetails.parseProductResult(billingResult.getResponseCode(), productDetailsList);
            ArrayList<InAppBillingProduct> products = parsed != null ? new ArrayList<>(parsed) : null;

            if (products != null) {
                postSuccess(updateProductsResult, sortProducts(skus, products));
            } else {
                postFailure(updateProductsResult);
            }
        } else {
            postFailure(updateProductsResult);
        }
    }

    private static void postFailure(@NonNull UpdateProductsResult updateProductsResult) {
        ExecutorPool.INSTANCE.getUiExecutor().execute(updateProductsResult::productUpdateFailed);
    }

    private static void postSuccess(@NonNull UpdateProductsResult updateProductsResult,
                                    @NonNull ArrayList<InAppBillingProduct> products) {
        ExecutorPool.INSTANCE.getUiExecutor().execute(() -> notifyProductsUpdated(updateProductsResult, products));
    }

    @NonNull
    private static ArrayList<InAppBillingProduct> sortProducts(@NonNull ArrayList<String> skus, @NonNull ArrayList<InAppBillingProduct> products) {
        ArrayList<InAppBillingProduct> sortedList = new ArrayList<>();

        for (String sku : skus) {
            for (InAppBillingProduct product : products) {
                if (sku.equals(product.identifier)) {
                    sortedList.add(product);
                    break;
                }
            }
        }

        return sortedList;
    }

    public static void updateProductDetails(@NonNull BillingClient client, @NonNull String skuType, @NonNull ArrayList<String> skus,
                                            @NonNull UpdateProductsResult updateProductsResult) {
        Log.debug("Updating products:");
        for (String sku : skus) {
            Log.debug(sku);
        }

        List<String> skusCopy = new ArrayList<>(skus);

        // A null type throws before the client state is checked, even though the parameter is
        // marked non-null.
        if (skuType != null) {
            // When the client is not connected, a `SERVICE_DISCONNECTED` result is built locally
            // and no query is sent; the caller still gets `productUpdateFailed`.
            if (!client.isReady()) {
                BillingResult billingResultError = BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build();
                handleProductResult(skus, updateProductsResult, billingResultError, null);
            } else if (TextUtils.isEmpty(skuType)) {
                Log.warn("Please fix the input params. SKU type can't be empty.");

                BillingResult billingResultInvalidType = BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR).build();

                handleProductResult(skus, updateProductsResult, billingResultInvalidType, null);
            } else {
                ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String str : skusCopy) {
                    // An empty SKU throws during the build loop, before any query is sent, so no
                    // callback runs for this call.
                    if (TextUtils.isEmpty(str)) {
                        throw new IllegalArgumentException("SKU must be set.");
                    }
                    productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(str).setProductType(skuType).build());
                }

                // The billing callback may arrive on another thread; `handleProductResult` moves
                // delivery onto the UI executor.
                client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
                        (billingResult, result) -> handleProductResult(skus, updateProductsResult, billingResult, result.getProductDetailsList()));
            }
        } else {
            throw new IllegalArgumentException("SKU type must be set");
        }
    }

    public static void updateSingleProductDetails(@NonNull BillingClient client, @NonNull String skuType,
                                                  @NonNull String sku, @NonNull UpdateProductsResult updateProductsResult) {
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(sku);

        // Shares every check and callback rule of the list version.
        updateProductDetails(client, skuType, skus, updateProductsResult);
    }

    // Entry points called from the generated callback classes.
    public static void $r8$lambda$TDTdl5E7F5yHZPeN7mKo3NiAIUI(ArrayList skus, UpdateProductsResult updateProductsResult,
                                                              BillingResult billingResult, List productDetailsList) {
        // Forwards all four arguments to `handleProductResult` unchanged.
        handleProductResult(skus, updateProductsResult, billingResult, productDetailsList);
    }

    public static void $r8$lambda$_YGW72LnmXgIKrDxRRmfaiuPnew(UpdateProductsResult updateProductsResult, ArrayList products) {
        // Calls `productsUpdated` on the caller's thread with no executor hop.
        notifyProductsUpdated(updateProductsResult, products);
    }
}
