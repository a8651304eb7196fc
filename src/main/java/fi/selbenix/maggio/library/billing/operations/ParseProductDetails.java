/*
 * Converts a billing product details response into InAppBillingProduct wrappers. It returns null
 * when the response code is not OK or when any wrapper fails to build.
 */
package fi.selbenix.maggio.library.billing.operations;

import com.android.billingclient.api.ProductDetails;

import fi.selbenix.common.Log;
import fi.selbenix.common.utils.RichieErrorReporting;
import fi.selbenix.maggio.library.billing.InAppBillingProduct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ParseProductDetails {
    public static final int $stable = 0;
    public static final ParseProductDetails INSTANCE = new ParseProductDetails();

    private ParseProductDetails() {
    }

    public static final List<InAppBillingProduct> parseProductResult(int responseCode, List<ProductDetails> list) {
        InAppBillingProduct inAppBillingProduct;
        list.getClass();
        // Zero is the billing library's OK code. Any other code returns null even if products were
        // supplied.
        if (responseCode != 0) {
            return null;
        }
        // If any product fails to convert, the error is logged and reported and the whole result
        // is null, not a partial list.
        try {
            // Presized to the input. An empty input list yields an empty list, not null.
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
            Iterator it = list.iterator();
            while (it.hasNext()) {
                inAppBillingProduct = new InAppBillingProduct((ProductDetails) it.next());
                arrayList.add(inAppBillingProduct);
            }
            return arrayList;
        } catch (Exception e) {
            Log.error(e);
            RichieErrorReporting.INSTANCE.sendErrorReport(e);
            return null;
        }
    }
}
