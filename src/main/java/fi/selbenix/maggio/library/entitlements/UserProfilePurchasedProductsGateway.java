/*
 * Exposes the in-app purchase descriptions held by one shared UserProfile as the
 * purchased-products gateway. The profile lives in a static field set by configure, so every
 * caller of INSTANCE sees the same profile. Until a non-null profile is configured, reads give
 * null and writes are dropped.
 */
package fi.selbenix.maggio.library.entitlements;

import fi.selbenix.maggio.library.UserProfile;

/**
 * [PurchasedProductsGateway] that uses [UserProfile] as the source of information.
 */
public final class UserProfilePurchasedProductsGateway implements PurchasedProductsGateway {
    public static final int $stable = 0;
    public static final UserProfilePurchasedProductsGateway INSTANCE = new UserProfilePurchasedProductsGateway();

    private static UserProfile userProfile;

    private UserProfilePurchasedProductsGateway() {
    }

    /**
     * Passing null returns the gateway to its unconfigured state; a later call replaces the
     * profile for all callers.
     */
    public final void configure(final UserProfile userProfile) {
        UserProfilePurchasedProductsGateway.userProfile = userProfile;
    }

    @Override // fi.selbenix.maggio.library.entitlements.PurchasedProductsGateway
    public InAppPurchaseDescriptions getPurchasedProducts() {
        UserProfile profile = userProfile;
        if (profile != null) {
            return profile.getInAppPurchaseDescriptions();
        }
        return null;
    }

    public final boolean isConfigured() {
        return userProfile != null;
    }

    @Override // fi.selbenix.maggio.library.entitlements.PurchasedProductsGateway
    public void setPurchasedProducts(final InAppPurchaseDescriptions descriptions) {
        UserProfile profile = userProfile;
        if (profile != null) {
            profile.setInAppPurchaseDescriptions(descriptions);
        }
    }
}
