/*
 * Feeds a VPAID renderer's URL handler a sequence of player URLs. A lifecycle controller object
 * records each callback it reaches as a short string. Every URL must be accepted by the handler.
 * After the main looper is idled, the list shows which events were forwarded, in order and without
 * repeats. Each position comes from the last sasCurrentTime URL.
 */
package com.callara.displaysdk.adrenderer

import android.app.Application
import android.os.Looper
import android.view.View
import com.callara.displaysdk.adlifecycle.SASAdLifecycleController
import com.callara.displaysdk.adlifecycle.SASAdViewController
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManagerImpl
import com.callara.displaysdk.coresdkdisplay.util.SCSConstants.VideoEvent
import com.callara.displaysdk.model.SASVpaidAd
import com.callara.displaysdk.remotelogger.SASRemoteLoggerImpl
import com.callara.displaysdk.remotelogger.SASRemoteLoggerManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The VPAID player's event URLs become the ad's video events; other URLs are click-throughs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VpaidUrlHandlerTest {
    /**
     * Entries read as event@position, impression, audio, silence or close.
     */
    private val events = mutableListOf<String>()

    private val controller = object : SASAdLifecycleController {
        override val audioPlaybackListenerList = emptyList<SASAdLifecycleController.AudioPlaybackListener>()
        override fun getAdViewController() = object : SASAdViewController {
            override fun onAdClicked() = Unit
            override fun expandAdView(isMraid: Boolean) = Unit
            // Only the view controller's close is recorded, not the controller-level closeAdView.
            override fun closeAdView(isMraid: Boolean) { events += "close" }
            override fun unloadAd(adView: View?) = Unit
        }
        override fun onVideoEvent(event: VideoEvent, position: Long) { events += "$event@$position" }
        override fun onImpression() { events += "impression" }
        override fun onAudioPlaybackStart() { events += "audio" }
        override fun onAudioPlaybackStop() { events += "silence" }
        override fun closeAdView() = Unit
        override fun stopViewabilityTracking(clearPendingEvents: Boolean) = Unit
    }

    @Test
    fun playerEventsReachTheLifecycleControllerOnce() {
        val renderer = SASVpaidAdRenderer(
            SASVpaidAd("http://localhost/creative.js", null),
            SASRemoteLoggerManagerImpl(SASRemoteLoggerImpl("http://localhost/log"), 7),
            SCSOpenMeasurementManagerImpl(), null, null,
        ).apply {
            adLifecycleController = controller
            measuredView = View(RuntimeEnvironment.getApplication())
        }
        val handler = VpaidUrlHandler(renderer)
        // The two impression URLs, one with an upper-case scheme, give a single impression, and
        // the two AdSkipped URLs give a single close.
        listOf(
            "sasvpaid://sasCurrentTime?code=1.5", "SASVPAID://AdImpression", "sasvpaid://AdImpression",
            "sasvpaid://AdVideoFirstQuartile", "sasvpaid://AdVolumeChange?code=false", "sasvpaid://AdSkipped",
            "sasvpaid://AdSkipped",
        ).forEach { assertTrue(handler(it)) }
        // Idling runs any work the handler posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        // code=1.5 seconds becomes 1500 ms.
        assertEquals(1500L, renderer.currentPosition)
        // AdVolumeChange with code=false becomes UNMUTE, and AdSkipped closes the ad view.
        assertEquals(listOf("impression", "FIRST_QUARTILE@1500", "UNMUTE@1500", "close"), events)
    }
}
