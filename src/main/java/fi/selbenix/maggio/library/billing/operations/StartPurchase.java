package fi.selbenix.maggio.library.billing.operations;

import android.app.Activity;
import android.text.TextUtils;

import androidx.media3.datasource.HttpDataSource$RequestProperties;
import androidx.media3.extractor.Id3Peeker;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams$Builder;
import com.android.billingclient.api.BillingFlowParams$ProductDetailsParams;
import com.android.billingclient.api.BillingFlowParams$SubscriptionUpdateParams$Builder;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import fi.selbenix.maggio.library.billing.InAppBillingProduct;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt__CollectionsKt;

import okhttp3.OkHttpClient$$ExternalSyntheticBUOutline1;

import okio.Buffer$$ExternalSyntheticBUOutline2;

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
        HttpDataSource$RequestProperties productDetailsParamsBuilder = new HttpDataSource$RequestProperties(0);
        ProductDetails productDetails = product.productDetails;
        productDetailsParamsBuilder.requestProperties = productDetails;
        // The one-time offer token is taken first. A subscription offer token on the product
        // replaces it.
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            String offerToken = productDetails.getOneTimePurchaseOfferDetails().zzd;
            if (offerToken != null) {
                productDetailsParamsBuilder.requestPropertiesSnapshot = offerToken;
            }
        }
        String subscriptionOfferToken = product.subscriptionOfferToken;
        // Null means the product has no subscription offer. An empty token is rejected and no flow
        // starts.
        if (subscriptionOfferToken != null) {
            if (TextUtils.isEmpty(subscriptionOfferToken)) {
                Buffer$$ExternalSyntheticBUOutline2.m("offerToken can not be empty");
                return false;
            }
            productDetailsParamsBuilder.requestPropertiesSnapshot = subscriptionOfferToken;
        }
        if (productDetailsParamsBuilder.requestProperties == null) {
            OkHttpClient$$ExternalSyntheticBUOutline1.m("ProductDetails is required for constructing ProductDetailsParams.");
            return false;
        }
        List<BillingFlowParams$ProductDetailsParams> listOf = CollectionsKt__CollectionsKt.listOf(new BillingFlowParams$ProductDetailsParams(productDetailsParamsBuilder));
        BillingFlowParams$Builder params = new BillingFlowParams$Builder();
        BillingFlowParams$SubscriptionUpdateParams$Builder subscriptionUpdateParams = new BillingFlowParams$SubscriptionUpdateParams$Builder();
        subscriptionUpdateParams.zzc = true;
        params.zze = subscriptionUpdateParams;
        params.zzc = new ArrayList<>(listOf);
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params.build());
        return billingResult.zza == 0;
    }

    /**
     * Starts a flow that replaces the subscription identified by purchaseToken. Offer-token
     * handling matches startPurchase.
     */
    public static final boolean startSubscriptionUpdate(BillingClient billingClient, Activity activity, InAppBillingProduct product, String purchaseToken) {
        BillingFlowParams$Builder builder = new BillingFlowParams$Builder();
        BillingFlowParams$SubscriptionUpdateParams$Builder subscriptionUpdateParams = new BillingFlowParams$SubscriptionUpdateParams$Builder();
        subscriptionUpdateParams.zzc = true;
        builder.zze = subscriptionUpdateParams;
        HttpDataSource$RequestProperties productDetailsParamsBuilder = new HttpDataSource$RequestProperties(0);
        ProductDetails productDetails = product.productDetails;
        productDetailsParamsBuilder.requestProperties = productDetails;
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            String offerToken = productDetails.getOneTimePurchaseOfferDetails().zzd;
            if (offerToken != null) {
                productDetailsParamsBuilder.requestPropertiesSnapshot = offerToken;
            }
        }
        String subscriptionOfferToken = product.subscriptionOfferToken;
        if (subscriptionOfferToken != null) {
            if (TextUtils.isEmpty(subscriptionOfferToken)) {
                Buffer$$ExternalSyntheticBUOutline2.m("offerToken can not be empty");
                return false;
            }
            productDetailsParamsBuilder.requestPropertiesSnapshot = subscriptionOfferToken;
        }
        if (productDetailsParamsBuilder.requestProperties == null) {
            OkHttpClient$$ExternalSyntheticBUOutline1.m("ProductDetails is required for constructing ProductDetailsParams.");
            return false;
        }
        List<BillingFlowParams$ProductDetailsParams> listOf = CollectionsKt__CollectionsKt.listOf(new BillingFlowParams$ProductDetailsParams(productDetailsParamsBuilder));
        builder.zzc = new ArrayList<>(listOf);
        // Only the old purchase token is given; no original external transaction id is passed
        boolean hasOldPurchase = !(TextUtils.isEmpty(purchaseToken) && TextUtils.isEmpty(null));
        boolean noExternalTransactionId = TextUtils.isEmpty(null);
        // No external transaction id is ever passed, so noExternalTransactionId is always true and
        // this check never fails.
        if (hasOldPurchase && !noExternalTransactionId) {
            Buffer$$ExternalSyntheticBUOutline2.m("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            return false;
        }
        // Because of the fixed null id, hasOldPurchase reduces to a non-empty purchaseToken. A
        // null or "" token is rejected here before any flow starts.
        if (!hasOldPurchase && noExternalTransactionId) {
            Buffer$$ExternalSyntheticBUOutline2.m("Old SKU purchase information(token/id) or original external transaction id must be provided.");
            return false;
        }
        Id3Peeker oldPurchaseParams = new Id3Peeker(1);
        oldPurchaseParams.scratch = purchaseToken;
        // A new builder replaces the one assigned earlier, and only the old purchase token is set
        // on it.
        BillingFlowParams$SubscriptionUpdateParams$Builder subscriptionUpdateParams2 = new BillingFlowParams$SubscriptionUpdateParams$Builder();
        subscriptionUpdateParams2.zza = (String) oldPurchaseParams.scratch;
        builder.zze = subscriptionUpdateParams2;
        BillingResult billingResult = billingClient.launchBillingFlow(activity, builder.build());
        // True only when the flow launched with code 0. The outcome of the subscription change is
        // not known here.
        return billingResult.zza == 0;
    }
}
