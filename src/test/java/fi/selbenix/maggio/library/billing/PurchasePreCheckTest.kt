/*
 * Checks how preCheckPurchaseResult turns a billing answer into a PurchasePreCheckResult. OK,
 * ITEM_ALREADY_OWNED, USER_CANCELED and BILLING_UNAVAILABLE each map to a value of their own.
 * NETWORK_ERROR stands for another code and gives FAILED, as a missing (null) result also does.
 */
package fi.selbenix.maggio.library.billing

import android.app.Application
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import fi.selbenix.maggio.library.billing.operations.PurchasePreCheckResult
import fi.selbenix.maggio.library.billing.operations.preCheckPurchaseResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PurchasePreCheckTest {
    /**
     * Only the response code is set, so the mapping can depend on nothing else in the result.
     */
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    @Test
    fun onlyAnOkOrOwnedAnswerCountsAsBoughtAndUnknownOrMissingAnswersFail() {
        assertEquals(PurchasePreCheckResult.OK, preCheckPurchaseResult(result(BillingResponseCode.OK)))
        assertEquals(PurchasePreCheckResult.ITEM_ALREADY_OWNED, preCheckPurchaseResult(result(BillingResponseCode.ITEM_ALREADY_OWNED)))
        assertEquals(PurchasePreCheckResult.CANCELED, preCheckPurchaseResult(result(BillingResponseCode.USER_CANCELED)))
        assertEquals(PurchasePreCheckResult.BILLING_UNAVAILABLE, preCheckPurchaseResult(result(BillingResponseCode.BILLING_UNAVAILABLE)))
        assertEquals(PurchasePreCheckResult.FAILED, preCheckPurchaseResult(result(BillingResponseCode.NETWORK_ERROR)))
        // No result at all is treated like a failed answer rather than throwing.
        assertEquals(PurchasePreCheckResult.FAILED, preCheckPurchaseResult(null))
    }
}
