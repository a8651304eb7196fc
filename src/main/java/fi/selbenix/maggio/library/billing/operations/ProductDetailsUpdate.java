/*
 * Fetches store product details for product identifiers of one product type and reports them
 * through UpdateProductsResult. updateProductDetails sends an asynchronous query. Its callback
 * parses the response with ParseProductDetails, puts the products in request order and posts
 * productsUpdated or productUpdateFailed to the UI executor.
 */
package fi.selbenix.maggio.library.billing.operations;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.billing.InAppBillingProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductDetailsUpdate {
    private static void onProductDetailsResponse(List<String> list, final UpdateProductsResult updateProductsResult, BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
        List<InAppBillingProduct> parseProductResult = ParseProductDetails.parseProductResult(billingResult.getResponseCode(), queryProductDetailsResult.getProductDetailsList());
        // A null parse result is the only failure path here; any non-null list, even an empty one,
        // is sorted and reported through productsUpdated.
        if (parseProductResult != null) {
            final List<InAppBillingProduct> sortProducts = sortProducts(list, parseProductResult);
            postSuccess(updateProductsResult, sortProducts);
            return;
        }
        postFailure(updateProductsResult);
    }

    private static void postFailure(final UpdateProductsResult updateProductsResult) {
        // Both outcomes are posted to the UI executor, so the listener runs there and not inside
        // the billing callback.
        ExecutorPool.INSTANCE.getUiExecutor().execute(updateProductsResult::productUpdateFailed);
    }

    private static void postSuccess(final UpdateProductsResult updateProductsResult, final List<InAppBillingProduct> list) {
        ExecutorPool.INSTANCE.getUiExecutor().execute(() -> updateProductsResult.productsUpdated(list));
    }

    // Orders the products in the order of the requested identifiers
    private static List<InAppBillingProduct> sortProducts(List<String> list, List<InAppBillingProduct> list2) {
        // Each requested id takes the first parsed product with that identifier. Ids with no match
        // are dropped, and a repeated id adds the same product again. For example, request [b, a,
        // c] with parsed [a, b] gives [b, a].
        ArrayList<InAppBillingProduct> arrayList = new ArrayList<>();
        for (String str : list) {
            for (InAppBillingProduct product : list2) {
                if (str.equals(product.identifier)) {
                    arrayList.add(product);
                    break;
                }
            }
        }
        return arrayList;
    }

    public static void updateProductDetails(final BillingClient billingClient, String productType, final ArrayList<String> productsList, final UpdateProductsResult result) {
        if (productsList.isEmpty()) {
            // This early return calls the listener synchronously on the caller's thread, bypassing
            // the UI executor used by the query paths.
            result.productsUpdated(Collections.emptyList());
            return;
        }
        Log.debug("Updating products:");
        for (String productId : productsList) {
            Log.debug(productId);
        }
        // The builders check each product (id and type set, one type for all) and throw
        // IllegalArgumentException before any request is sent.
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productsList) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        // The callback keeps a reference to productsList for ordering, so changing that list
        // before the response arrives changes the reported order.
        billingClient.queryProductDetailsAsync(params,
                (billingResult, queryProductDetailsResult) -> onProductDetailsResponse(productsList, result, billingResult, queryProductDetailsResult));
    }

    public interface UpdateProductsResult {
        void productUpdateFailed();

        void productsUpdated(List<InAppBillingProduct> list);
    }
}
