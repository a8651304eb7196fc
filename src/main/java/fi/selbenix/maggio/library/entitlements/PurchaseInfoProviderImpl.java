/*
 * Reports every configured subscription product together with whether it has been bought.
 * getAllProducts walks the product array from IapProducts and, for each product, looks through the
 * purchases from PurchasedProductsGateway for a subscription with the same product id. A match
 * marks the product PURCHASED; otherwise it is UNKNOWN.
 */
package fi.selbenix.maggio.library.entitlements;

import fi.selbenix.maggio.library.billing.InAppBillingPurchase;
import fi.selbenix.maggio.library.billing.SimpleIapProduct;
import fi.selbenix.maggio.library.io.model.IapProducts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Implements {@link PurchaseInfoProvider}
 */
public final class PurchaseInfoProviderImpl implements PurchaseInfoProvider {
    public static final int $stable = 8;

    private final PurchasedProductsGateway purchasedProductsGateway;
    private final IapProducts iapProducts;

    public PurchaseInfoProviderImpl(PurchasedProductsGateway purchasedProductsGateway, IapProducts iapProducts) {
        this.purchasedProductsGateway = purchasedProductsGateway;
        this.iapProducts = iapProducts;
    }

    @Override
    public Collection<SimpleIapProduct> getAllProducts() {
        // A null product array yields an empty list rather than null.
        final IapProducts.SubscriptionProduct[] subscriptionProducts = iapProducts.subscriptionProducts;
        if (subscriptionProducts != null) {
            // The output keeps the order of the product array, with one entry per product,
            // duplicates included.
            Collection<SimpleIapProduct> arrayList = new ArrayList<>(subscriptionProducts.length);
            for (IapProducts.SubscriptionProduct product : subscriptionProducts) {
                // Purchases are fetched again for each product; a null purchase set or a null
                // subscription list leaves the product UNKNOWN.
                InAppPurchaseDescriptions purchasedProducts = purchasedProductsGateway.getPurchasedProducts();
                SimpleIapProduct simpleIapProduct;
                // A product counts as purchased when a subscription with its identifier exists
                boolean purchased = false;
                if (purchasedProducts != null) {
                    Iterable subscriptions = purchasedProducts.getSubscriptions();
                    if (subscriptions != null) {
                        for (Object subscription : subscriptions) {
                            // Ids are compared null-safely with areEqual, and the scan stops at
                            // the first match.
                            if (Intrinsics.areEqual(((InAppBillingPurchase) subscription).getProductId(), product.identifier)) {
                                purchased = true;
                                break;
                            }
                        }
                    }
                }
                if (purchased) {
                    // requireNonNull throws NullPointerException for a product without an
                    // identifier, which aborts the whole call.
                    simpleIapProduct = new SimpleIapProduct(Objects.requireNonNull(product.identifier), SimpleIapProduct.State.PURCHASED);
                } else {
                    simpleIapProduct = new SimpleIapProduct(Objects.requireNonNull(product.identifier), SimpleIapProduct.State.UNKNOWN);
                }
                arrayList.add(simpleIapProduct);
            }
            return arrayList;
        }
        return Collections.emptyList();
    }
}
