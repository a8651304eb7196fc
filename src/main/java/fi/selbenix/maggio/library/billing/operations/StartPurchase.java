package fi.selbenix.maggio.library.billing.operations;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import fi.selbenix.maggio.library.billing.InAppBillingProduct;

import java.util.Collections;

public final class StartPurchase {
    public static final int $stable = 0;
    public static final StartPurchase INSTANCE = new StartPurchase();

    private StartPurchase() {
    }

    /**
     * Starts the purchase flow for one product. Returning true only means the flow launched with
     * code 0, not that the purchase completed.
     */
    public static final boolean startPurchase(final BillingClient billingClient, Activity activity, InAppBillingProduct product) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams(product)))
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        return billingResult.getResponseCode() == 0;
    }

    /**
     * The product with its offer: the one-time offer token is taken first, and a subscription
     * offer token on the product replaces it. An empty subscription offer token, or a product
     * without details, throws and no flow starts.
     */
    private static BillingFlowParams.ProductDetailsParams productDetailsParams(InAppBillingProduct product) {
        ProductDetails productDetails = product.productDetails;
        if (productDetails == null) {
            throw new IllegalStateException("ProductDetails is required for constructing ProductDetailsParams.");
        }
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        String subscriptionOfferToken = product.subscriptionOfferToken;
        // Null means the product has no subscription offer.
        if (subscriptionOfferToken != null) {
            if (TextUtils.isEmpty(subscriptionOfferToken)) {
                throw new IllegalArgumentException("offerToken can not be empty");
            }
            productDetailsParamsBuilder.setOfferToken(subscriptionOfferToken);
        }
        return productDetailsParamsBuilder.build();
    }

    /**
     * Starts a flow that replaces the subscription identified by purchaseToken. Offer-token
     * handling matches startPurchase. A null or "" token is rejected before any flow starts.
     */
    public static final boolean startSubscriptionUpdate(BillingClient billingClient, Activity activity, InAppBillingProduct product, String purchaseToken) {
        BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParams(product);
        if (TextUtils.isEmpty(purchaseToken)) {
            throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
        }
        // Only the old purchase token is given; no original external transaction id is passed.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(purchaseToken).build())
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        // True only when the flow launched with code 0. The outcome of the subscription change is
        // not known here.
        return billingResult.getResponseCode() == 0;
    }
}
