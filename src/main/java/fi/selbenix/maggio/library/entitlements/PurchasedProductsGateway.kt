package fi.selbenix.maggio.library.entitlements

/** Keeps the store purchases that the entitlements request sends; null until some are known. */
interface PurchasedProductsGateway {
    var purchasedProducts: InAppPurchaseDescriptions?
}
