/*
 * Gson model of the in-app purchase setup: a single product id, a bundle product, a description,
 * subscription products and groups of product ids. The nested classes map the array entries.
 */
package fi.selbenix.maggio.library.io.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class IapProducts {

    @SerializedName("single_product_id")
    public String singleProductIdentifier;

    @SerializedName("subscription_groups")
    public SubscriptionGroup[] subscriptionGroups;

    @SerializedName("subscription_products")
    public SubscriptionProduct[] subscriptionProducts;

    @SerializedName("purchases_description")
    public String purchasesDescription;

    @SerializedName("bundle_product")
    public String bundleProduct;

    /**
     * Only singleProductIdentifier and bundleProduct are printed; the arrays and
     * purchasesDescription do not appear in this output.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("IapProducts {singleProductIdentifier=")
                .append(singleProductIdentifier)
                .append(", bundleProduct='")
                .append(bundleProduct)
                .append("'}");
        return stringBuilder.toString();
    }

    /**
     * kind, identifier, autorenewing and months have no annotation; only productTags is renamed
     * from "product_tags".
     */
    public static class SubscriptionProduct {
        public String kind;
        public String identifier;
        public boolean autorenewing;
        public int months;
        @SerializedName("product_tags")
        public String[] productTags;

        /**
         * Arrays.toString prints the tag contents rather than the array reference.
         */
        @Override
        public String toString() {
            return "SubscriptionProducts{" +
                    "kind='" + kind + '\'' +
                    ", identifier='" + identifier + '\'' +
                    ", autorenewing=" + autorenewing +
                    ", months=" + months +
                    ", productTags=" + Arrays.toString(productTags) +
                    '}';
        }
    }

    /**
     * Each group lists product ids under "product_ids".
     */
    public static class SubscriptionGroup {
        @SerializedName("product_ids")
        public String[] productIds;
    }
}
