/*
 * Checks how PurchaseFlowWebViewCallbacks.onCallback turns a paywall page's callback URL into an
 * action.
 */
package fi.selbenix.maggio.library.news.paywall

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PurchaseFlowWebViewCallbacksTest {
    @Test
    fun aPaywallPageCallbackBecomesItsActionWithItsParameters() {
        // The maggio-callback scheme with path iap-subscribe gives Subscribe, with every query
        // parameter in params.
        val subscribe = PurchaseFlowWebViewCallbacks.onCallback("maggio-callback:///iap-subscribe?product=monthly&x=1")
        assertTrue(subscribe is PurchaseFlowWebViewCallbacks.Callback.Subscribe)
        assertEquals(mapOf("product" to "monthly", "x" to "1"), subscribe.params)

        // The same path under another scheme is not a callback.
        assertTrue(PurchaseFlowWebViewCallbacks.onCallback("https://news.test/iap-subscribe?product=monthly")
            is PurchaseFlowWebViewCallbacks.Callback.Unknown)
        // An unrecognised action under the callback scheme gives Unknown.
        assertTrue(PurchaseFlowWebViewCallbacks.onCallback("maggio-callback:///buy-everything")
            is PurchaseFlowWebViewCallbacks.Callback.Unknown)
    }
}
