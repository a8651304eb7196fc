package fi.selbenix.booklibraryui.liveaudio

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.media.MediaBrowserServiceCompat
import fi.selbenix.maggio.library.books.BooksTokenProvider
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * J12: a live audio link (UniversalLinkOpener.openLiveAudio) has the host's live audio player start the
 * stream: the player connects to LiveAudioPlayerService and follows the service's media session.
 * (Under Robolectric the framework session does not deliver the controller's custom "startplayback"
 * action to the service, so the stream's loading is not reached here.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveAudioJobTest {
    @Test
    fun aLiveAudioLinkConnectsThePlayerToTheLiveAudioService() {
        val app = RuntimeEnvironment.getApplication()
        // The media browser's connection reaches the service that the manifest names.
        val service = Robolectric.setupService(LiveAudioPlayerService::class.java)
        val component = ComponentName(app, LiveAudioPlayerService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            component,
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)),
        )

        // As StandaloneApp.configureBooks makes it, and as openLiveAudio calls it with the link's metadata.
        val player = LiveAudioPlayer(app, BooksTokenProvider(null))
        player.startPlayback(LiveAudioMetadata("https://stream.invalid/live.mp3", true, "Morning radio", null, "Radio", null), false)

        val end = System.currentTimeMillis() + 10_000
        while (player.playbackState == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertEquals(component, shadowOf(app).nextStartedService?.component)
        assertNotNull("the player does not follow the service's session", player.playbackState)
    }
}
