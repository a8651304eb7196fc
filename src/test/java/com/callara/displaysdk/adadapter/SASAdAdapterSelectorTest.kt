/*
 * Builds each ad from a small JSON response with the real parser, carrying only an adapter class
 * name and an insertion id. It then runs the selector inside runBlocking with a real logger,
 * feedback controller and measurement manager. Two local adapter classes supply the outcomes: one
 * whose load returns normally, and a subclass whose load throws a mediation error. A first
 * selection mixes every kind of failure with one working adapter. A second has only failures, to
 * check the combined error.
 */
package com.callara.displaysdk.adadapter

import android.app.Application
import android.content.Context
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adprovider.SASAdResponseParserImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackController
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackControllerImpl
import com.callara.displaysdk.coresdkdisplay.components.customerfeedback.SCSCustomerFeedbackRemoteLogger
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl
import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity
import com.callara.displaysdk.exception.SASAdLoadingException
import com.callara.displaysdk.exception.SASMediationErrorException
import com.callara.displaysdk.model.SASAd
import com.callara.displaysdk.model.SASAdAdapterCustomizationFactories
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.remotelogger.SASRemoteLoggerImpl
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManager
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl
import com.callara.displaysdk.uicomponent.customerfeedback.SASCustomerFeedbackButtonView
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The first ad whose adapter loads wins; failed ads are skipped and reported together. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SASAdAdapterSelectorTest {

    /**
     * Open so the failing variant can reuse its info, lifecycle and destroy members. A loadAd that
     * returns without throwing is what makes this adapter count as loaded.
     */
    internal open class LoadingAdapter : SASAdAdapter {
        override suspend fun loadAd(
            context: Context, ad: SASAd, remoteLoggerManager: SASRemoteLoggerManager, ompManager: SCSOpenMeasurementManager,
            customerFeedbackController: SCSCustomerFeedbackController, contextInfo: SASContextInfo,
            customizationFactories: SASAdAdapterCustomizationFactories?,
        ) {
        }
        override fun getAdInfo() = SASAdInfo(null)
        override fun onAdLifecycleConfigured(adLifecycleController: SASAdLifecycleController?) {}
        override fun onDestroy() {}
    }

    /**
     * As a subclass, an instance also passes an is LoadingAdapter check, so the test adds a !is
     * check to tell the two apart.
     */
    internal class FailingAdapter : LoadingAdapter() {
        override suspend fun loadAd(
            context: Context, ad: SASAd, remoteLoggerManager: SASRemoteLoggerManager, ompManager: SCSOpenMeasurementManager,
            customerFeedbackController: SCSCustomerFeedbackController, contextInfo: SASContextInfo,
            customizationFactories: SASAdAdapterCustomizationFactories?,
        ): Unit = throw SASMediationErrorException("no fill from the network")
    }

    /**
     * The insertion id goes in as a JSON string inside extraParameters and is read back as
     * insertionId.
     */
    private fun ad(adapter: String, id: Int) = SASAdResponseParserImpl.parseMainAd(
        JSONObject("""{"ad":{"androidAdapterClassName":"$adapter","formatType":1,"extraParameters":{"insertionId":"$id"}}}""")
    )

    @Test
    fun firstLoadingAdapterWinsAndFailuresAreListed() {
        val context = RuntimeEnvironment.getApplication()
        val logger = SASRemoteLoggerManagerImpl(SASRemoteLoggerImpl("http://localhost:1/log"), 7)
        val feedback = SCSCustomerFeedbackControllerImpl(
            context, SCSCustomerFeedbackRemoteLogger(logger.remoteLogger, null), SASCustomerFeedbackButtonView(context)
        ) {}
        // runBlocking lets the test call the selector's coroutine code. Each selection gets a new
        // selector and a new measurement manager.
        fun select(vararg ads: SASAd) = runBlocking {
            SASAdAdapterSelectorImpl(context).selectAdapter(
                SASAdAdapter::class.java, ads.toList(), logger, SCSOpenMeasurementManagerImpl(), feedback, SASContextInfo(SCSIdentity())
            )
        }

        // Ids 1 to 3 fail in three ways: an unknown class, a load that throws, and String, which
        // is not an adapter. Id 4 loads, so it is selected ahead of the failing id 5.
        val response = select(
            ad("no.such.Adapter", 1), ad(FailingAdapter::class.java.name, 2), ad(String::class.java.name, 3),
            ad(LoadingAdapter::class.java.name, 4), ad(FailingAdapter::class.java.name, 5),
        )
        assertEquals("4", response.selectedAd.insertionId)
        // The !is check rules out FailingAdapter, which also satisfies is LoadingAdapter.
        assertTrue(response.selectedAdapter is LoadingAdapter && response.selectedAdapter !is FailingAdapter)

        // With no adapter loading, the selector throws instead of returning, and runCatching
        // captures the exception.
        val error = runCatching { select(ad("no.such.Adapter", 1), ad(FailingAdapter::class.java.name, 2)) }.exceptionOrNull()
        assertTrue(error is SASAdLoadingException)
        // The message must name each failed insertion id. It is also passed as the assertion text,
        // so a failure shows it.
        assertTrue(error!!.message, error.message!!.contains("insertion id 1: ") && error.message!!.contains("insertion id 2: "))
    }
}
