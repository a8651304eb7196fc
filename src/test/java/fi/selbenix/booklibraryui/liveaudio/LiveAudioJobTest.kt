package fi.selbenix.booklibraryui.liveaudio

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.media.session.MediaSession
import android.net.Uri
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.MediaBrowserServiceCompat
import fi.selbenix.booklibraryui.AudioPlayerGateway
import fi.selbenix.booklibraryui.audiobooks.AudiobookPlaybackJobTest
import fi.selbenix.booklibraryui.bookApp
import fi.selbenix.booklibraryui.textViews
import fi.selbenix.booklibraryui.wav
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.books.BooksGateway
import fi.selbenix.maggio.library.books.BooksTokenProvider
import fi.selbenix.maggio.library.waitFor
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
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

    /**
     * J12: a live audio link (as the appconfig's link parser names it) plays the stream through LiveAudioPlayerService;
     * the live audio screen that it opens shows what plays, and the miniplayers' gateway follows it.
     */
    @Test
    @Config(application = LibraryApplication::class, instrumentedPackages = ["fi.selbenix.liveaudiojobtest"],
        shadows = [AudiobookPlaybackJobTest.SessionRelay.Commands::class, AudiobookPlaybackJobTest.SessionRelay.Metadata::class])
    fun aLiveAudioLinkPlaysTheStreamOnItsScreenAndInTheMiniplayer() {
        // The stream names what plays on it in its ICY metadata, as Shoutcast servers send it (the lower-case
        // icy-metaint header, which the JDK's HttpServer would capitalize): the song's title after the first 8000 bytes.
        val title = byteArrayOf(2) + "StreamTitle='Summer song';".padEnd(32, '\u0000').toByteArray()
        val audio = ByteArrayOutputStream().apply {
            wav(60).toList().chunked(8000).forEachIndexed { i, chunk ->
                write(chunk.toByteArray())
                if (chunk.size == 8000) write(if (i == 0) title else byteArrayOf(0))
            }
        }.toByteArray()
        val stream = ServerSocket(0, 0, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) {
            while (!stream.isClosed) runCatching { stream.accept().use { s ->
                s.getInputStream().bufferedReader().let { r -> while (r.readLine().orEmpty().isNotEmpty()) Unit }
                s.getOutputStream().write("HTTP/1.0 200 OK\r\nicy-metaint: 8000\r\n\r\n".toByteArray() + audio)
            } }
        }
        val parser = "function parse(url) { return {result_type: 'audio', url: 'http://127.0.0.1:${stream.localPort}/live', is_live: true, " +
            "full_player: true, title: 'Morning radio', subtitle: 'With A. Host', miniplayer_title: 'Radio'}; }"
        bookApp("5d4c3b2a-1f0e-4d9c-8b7a-6f5e4d3c2b1a", """"title":"x"""", """"news":{"universal_link_parser_js":"$parser"},""") { "" }.use { app ->
            val context = RuntimeEnvironment.getApplication()
            val service = Robolectric.setupService(LiveAudioPlayerService::class.java)
            shadowOf(context).setComponentNameAndServiceForBindService(
                ComponentName(context, LiveAudioPlayerService::class.java),
                service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)),
            )
            AudiobookPlaybackJobTest.SessionRelay.session = LiveAudioPlayerService::class.java.getDeclaredField("mediaSession")
                .apply { isAccessible = true }.get(service).let { (it as MediaSessionCompat).mediaSession as MediaSession }

            // The link comes to the running app, which has set up its live audio player.
            val running = app.launch()
            waitFor("the live audio player") { BooksGateway.liveAudioPlayer() }
            running.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("${app.base}/link")))
            val library = running.get()
            val screen = waitFor("the live audio screen") {
                shadowOf(library).nextStartedActivity?.takeIf { it.component?.className == LiveAudioPlayerActivity::class.java.name }
            }.let { Robolectric.buildActivity(LiveAudioPlayerActivity::class.java, it).setup().get() }
            // The screen draws its own top row, under no action bar.
            assertEquals(null, screen.supportActionBar)
            // The miniplayers' gateway follows the playing stream (the service and the player let a state settle for a
            // moment, so the clock moves on).
            val miniplayers = BooksGateway.bookLibraryController().audioPlayerGateway.state
            val playing = waitFor("the miniplayers' state") {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                miniplayers.value as? AudioPlayerGateway.StateContainer.LiveAudio
            }
            assertEquals("Radio", playing.originalState.metadata?.audioMetadata?.miniplayerTitle)
            // The screen shows the song that the stream names, with the link's title in the artist's place.
            waitFor("the song on the screen") {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                textViews(screen.window.decorView, "Summer song").firstOrNull()
            }
            assertEquals("Morning radio", textViews(screen.window.decorView, "Morning radio").firstOrNull()?.text?.toString())
            stream.close()
        }
    }
}
