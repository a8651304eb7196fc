/*
 * Turns a Play Billing ProductDetails into a flat product record: id, type, formatted price, price
 * in micros, currency, title and description, plus an offer token for subscriptions. The
 * constructor uses the one-time offer if there is one, otherwise the first pricing phase of the
 * first subscription offer, and throws IllegalArgumentException when neither exists. The bundle
 * flag is set afterwards by the caller and only affects the analytics type. equals and hashCode
 * ignore that flag, the offer token and the ProductDetails.
 */
package fi.selbenix.maggio.library.billing;

import com.android.billingclient.api.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Objects;

public class InAppBillingProduct {
    public final String description;
    public final String identifier;
    private boolean mIsBundleProduct;
    public final ProductDetails productDetails;
    public final String price;
    public final long priceAmountMicros;
    public final String priceCurrencyCode;
    public final String subscriptionOfferToken;
    public final String title;
    public final String type;

    public InAppBillingProduct(ProductDetails productDetails) {
        this.identifier = productDetails.getProductId();
        this.type = productDetails.getProductType();
        ProductDetails.OneTimePurchaseOfferDetails inAppOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
        if (inAppOfferDetails != null) {
            this.price = inAppOfferDetails.getFormattedPrice();
            this.priceAmountMicros = inAppOfferDetails.getPriceAmountMicros();
            this.priceCurrencyCode = inAppOfferDetails.getPriceCurrencyCode();
            // One-time products carry no subscription offer token.
            this.subscriptionOfferToken = null;
        } else {
            List<ProductDetails.SubscriptionOfferDetails> list = productDetails.getSubscriptionOfferDetails();
            if (list != null) {
                // Only the first offer and its first pricing phase are read. An empty offer list
                // or phase list makes get(0) throw IndexOutOfBoundsException.
                ProductDetails.SubscriptionOfferDetails offer = list.get(0);
                ProductDetails.PricingPhase pricingPhase = offer.getPricingPhases().getPricingPhaseList().get(0);
                this.price = pricingPhase.getFormattedPrice();
                this.priceAmountMicros = pricingPhase.getPriceAmountMicros();
                this.priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                this.subscriptionOfferToken = offer.getOfferToken();
            } else {
                throw new IllegalArgumentException("no valid products");
            }
        }
        this.title = productDetails.getTitle();
        this.description = productDetails.getDescription();
        this.productDetails = productDetails;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        InAppBillingProduct inAppBillingProduct = (InAppBillingProduct) obj;
        // Seven fields decide equality, and priceAmountMicros is compared as a primitive before
        // any string comparison.
        if (this.priceAmountMicros != inAppBillingProduct.priceAmountMicros || !this.identifier.equals(inAppBillingProduct.identifier) || !this.type.equals(inAppBillingProduct.type) || !this.price.equals(inAppBillingProduct.price) || !this.priceCurrencyCode.equals(inAppBillingProduct.priceCurrencyCode) || !this.title.equals(inAppBillingProduct.title) || !this.description.equals(inAppBillingProduct.description)) {
            return false;
        }
        return true;
    }

    public BigDecimal getPriceForAnalytics() {
        // Micros are divided by one million and rounded to two decimals with half-even rounding.
        // For example, 4990000 gives 4.99, 1235000 gives 1.24 and 1225000 gives 1.22.
        return new BigDecimal(this.priceAmountMicros).divide(new BigDecimal(1000000), 2, RoundingMode.HALF_EVEN);
    }

    public String getTypeForAnalytics() {
        String productType = this.type;
        productType.getClass();
        // "subs" maps to "subscription", and "inapp" maps to "bundle" or "single" depending on the
        // bundle flag; any other type gives null.
        if (!productType.equals("subs")) {
            if (!productType.equals("inapp")) {
                return null;
            } else if (isBundleProduct()) {
                return "bundle";
            } else {
                return "single";
            }
        } else {
            return "subscription";
        }
    }

    /**
     * This hashes the same seven fields that equals compares, with priceAmountMicros boxed as a
     * Long.
     */
    public int hashCode() {
        return Objects.hash(this.identifier, this.type, this.price, this.priceAmountMicros, this.priceCurrencyCode, this.title, this.description);
    }

    public boolean isBundleProduct() {
        return this.mIsBundleProduct;
    }

    public boolean isSubscription() {
        // The result comes from the ProductDetails offers, not from the type string; a null or
        // empty offer list gives false.
        List<ProductDetails.SubscriptionOfferDetails> list = this.productDetails.getSubscriptionOfferDetails();
        if (list == null) {
            return false;
        }
        return !list.isEmpty();
    }

    public void setBundleProduct(boolean isBundleProduct) {
        this.mIsBundleProduct = isBundleProduct;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("InAppBillingProduct{identifier='");
        sb.append(this.identifier);
        sb.append("', type='");
        sb.append(this.type);
        sb.append("', price='");
        sb.append(this.price);
        sb.append("', priceAmountMicros='");
        sb.append(this.priceAmountMicros);
        sb.append("', priceCurrencyCode='");
        sb.append(this.priceCurrencyCode);
        sb.append("', title='");
        sb.append(this.title);
        sb.append("', description='");
        return sb.append(this.description).append("'}").toString();
    }
}
