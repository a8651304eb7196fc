package fi.selbenix.maggio.library.entitlements

import fi.selbenix.maggio.library.billing.SimpleIapProduct

/**
 * The app's subscription products, each with what is known of its purchase state.
 */
interface PurchaseInfoProvider {
    val allProducts: Collection<SimpleIapProduct>
}
