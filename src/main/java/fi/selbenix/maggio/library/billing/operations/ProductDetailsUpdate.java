package fi.selbenix.maggio.library.billing.operations;

import androidx.media3.datasource.cache.ContentMetadataMutations;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams$Builder;
import com.android.billingclient.api.QueryProductDetailsParams$Product;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.android.gms.internal.play_billing.zzca;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.billing.InAppBillingProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import okio.Buffer$$ExternalSyntheticBUOutline2;

/**
 * Queries Play Billing for product details and reports the result to an UpdateProductsResult.
 */
public class ProductDetailsUpdate {
    /**
     * A null parse result means failure. Both outcomes are delivered through the UI executor.
     */
    private static void onProductDetailsResponse(List<String> list, final UpdateProductsResult updateProductsResult, BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
        List<InAppBillingProduct> parseProductResult = ParseProductDetails.parseProductResult(billingResult.zza, queryProductDetailsResult.productDetailsList);
        if (parseProductResult != null) {
            final List<InAppBillingProduct> sortProducts = sortProducts(list, parseProductResult);
            postSuccess(updateProductsResult, sortProducts);
            return;
        }
        postFailure(updateProductsResult);
    }

    private static void postFailure(final UpdateProductsResult updateProductsResult) {
        // Callbacks are posted to the UI executor because the billing response may arrive on
        // another thread.
        ExecutorPool.INSTANCE.getUiExecutor().execute(updateProductsResult::productUpdateFailed);
    }

    private static void postSuccess(final UpdateProductsResult updateProductsResult, final List<InAppBillingProduct> list) {
        ExecutorPool.INSTANCE.getUiExecutor().execute(() -> updateProductsResult.productsUpdated(list));
    }

    // Orders the products in the order of the requested identifiers
    private static List<InAppBillingProduct> sortProducts(List<String> list, List<InAppBillingProduct> list2) {
        // Identifiers without a matching product are skipped, and returned products that were not
        // requested are dropped. A duplicated identifier adds the same product twice. For example,
        // requesting [b, a, c] with [a, b] returned gives [b, a].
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

    /**
     * Every product is queried with the same productType.
     */
    public static void updateProductDetails(final BillingClient billingClient, String productType, final ArrayList<String> productsList, final UpdateProductsResult result) {
        // An empty list is answered at once on the calling thread, not through the UI executor.
        if (productsList.isEmpty()) {
            result.productsUpdated(Collections.emptyList());
            return;
        }
        Log.debug("Updating products:");
        for (String productId : productsList) {
            Log.debug(productId);
        }
        ArrayList<QueryProductDetailsParams$Product> products = new ArrayList<>();
        for (String productId : productsList) {
            ContentMetadataMutations productBuilder = new ContentMetadataMutations(0);
            productBuilder.editedValues = productId;
            productBuilder.removedValues = productType;
            // First-party products need a serialized doc id, which is never set here, so that type
            // is always rejected.
            if ("first_party".equals(productType)) {
                Buffer$$ExternalSyntheticBUOutline2.m("Serialized doc id must be provided for first party products.");
                return;
            }
            if (productBuilder.editedValues == null) {
                Buffer$$ExternalSyntheticBUOutline2.m("Product id must be provided.");
                return;
            }
            if (productType == null) {
                Buffer$$ExternalSyntheticBUOutline2.m("Product type must be provided.");
                return;
            }
            products.add(new QueryProductDetailsParams$Product(productBuilder));
        }
        QueryProductDetailsParams$Builder paramsBuilder = new QueryProductDetailsParams$Builder();
        if (products.isEmpty()) {
            Buffer$$ExternalSyntheticBUOutline2.m("Product list cannot be empty.");
            return;
        }
        // play_pass_subs products are left out of the same-type check. Because every product
        // shares productType, this set has at most one element.
        HashSet<Object> productTypes = new HashSet<>();
        for (QueryProductDetailsParams$Product product : products) {
            if (!"play_pass_subs".equals(product.zzb)) {
                productTypes.add(product.zzb);
            }
        }
        if (productTypes.size() > 1) {
            Buffer$$ExternalSyntheticBUOutline2.m("All products should be of the same product type.");
            return;
        }
        paramsBuilder.zza = zzca.zzj(products);
        if (paramsBuilder.zza == null) {
            Buffer$$ExternalSyntheticBUOutline2.m("Product list must be set to a non empty list.");
            return;
        }
        // productsList is captured so the response can be ordered like the request.
        billingClient.queryProductDetailsAsync(new QueryProductDetailsParams(paramsBuilder),
                (billingResult, queryProductDetailsResult) -> onProductDetailsResponse(productsList, result, billingResult, queryProductDetailsResult));
    }

    public interface UpdateProductsResult {
        void productUpdateFailed();

        void productsUpdated(List<InAppBillingProduct> list);
    }
}
