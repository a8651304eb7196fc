package fi.selbenix.booklibraryui.audiobooks

import android.content.ComponentName
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.allViews
import androidx.databinding.DataBindingUtil
import fi.selbenix.booklibraryui.databinding.ActivityAudiobookPlayerBinding
import java.time.Duration
import org.robolectric.shadows.ShadowDialog
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.MediaBrowserServiceCompat
import fi.selbenix.booklibraryui.AudioPlayerGateway
import fi.selbenix.booklibraryui.FileProvider
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.bookApp
import fi.selbenix.booklibraryui.openBookDetails
import fi.selbenix.common.Guid
import fi.selbenix.maggio.library.LibraryApplication
import fi.selbenix.maggio.library.RunningApp
import fi.selbenix.maggio.library.books.BooksGateway
import fi.selbenix.maggio.library.offline
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.library.waitFor
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.wav
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaSession

/**
 * J11: an audiobook's listen button in its details (opened as a book link opens it) streams the book:
 * its download info comes from the books config's book URL, the audiobook player activity opens and
 * its player connects to AudiobookPlayerService, whose ExoPlayer plays the track from the server, and the
 * player state is saved. (The track is a clear progressive one; a DASH track would first get its playback
 * URL through PlaybackUrlFetch and then need DASH segments.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryApplication::class, shadows = [AudiobookPlaybackJobTest.SessionRelay.Commands::class, AudiobookPlaybackJobTest.SessionRelay.Metadata::class], instrumentedPackages = ["fi.selbenix.audiobookjobtest"])
class AudiobookPlaybackJobTest {
    private val book = "4c1d2a70-5b1e-4f3a-9a4e-0d6f1b2c3d4e"
    private val tracks = listOf("9e8d7c6b-5a49-4382-b1c0-d9e8f7a6b5c4", "1f2e3d4c-5b6a-4798-8a9b-0c1d2e3f4a5b")
    private var app: RunningApp? = null
    private val states = mutableListOf<AudioPlayerGateway.StateContainer>()
    private var audioRequests = 0

    @After
    fun stop() {
        app?.close()
    }

    /**
     * What the system's media session service does on a device (Robolectric's does nothing): a controller's
     * transport commands reach the session's callback, and the session's metadata reaches that controller.
     */
    object SessionRelay {
        var session: MediaSession? = null
        val commands = mutableListOf<String>()
        private var controller: MediaController? = null

        @Implements(MediaController.TransportControls::class)
        class Commands {
            @RealObject lateinit var controls: MediaController.TransportControls

            private fun relay(command: String, vararg args: Any?) {
                commands += (listOf(command) + args.map { (it as? Bundle)?.getFloat("playbackspeedvalue") ?: it }).joinToString(" ")
                controller = controls.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(controls) as MediaController
                val stub = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(session)
                stub.javaClass.methods.first { it.name == command }.invoke(stub, "test", 0, 0, *args)
            }

            @Implementation protected fun sendCustomAction(action: String, args: Bundle?) = relay("onCustomAction", action, args)
            @Implementation protected fun play() = relay("onPlay")
            @Implementation protected fun pause() = relay("onPause")
            @Implementation protected fun seekTo(position: Long) = relay("onSeekTo", position)
            @Implementation protected fun skipToQueueItem(id: Long) = relay("onSkipToTrack", id)
        }

        @Implements(MediaSession::class)
        class Metadata : ShadowMediaSession() {
            @Implementation protected fun setMetadata(metadata: MediaMetadata?) {
                controller?.let { shadowOf(it).executeOnMetadataChanged(metadata) }
            }
        }
    }

    /** A track of the book as its download info lists it: a clear WAV file on the server. */
    private fun clear(base: String, n: Int) = """{"title":"Chapter $n","guid":"${tracks[n]}",
        "pkgs":{"richie-clear-1":{"url":"$base/audio/$n.wav","duration":60.0,"length":480044,"audio_format":1}}}"""

    /** The running app whose book [book] has the audio [items] (given the server's base), the WAV files served. */
    private fun audiobookApp(items: (String) -> String): RunningApp = bookApp(book, """"title":"Summer voices","has_audio":true""") { base ->
        """"title":"Summer voices","author":"A. Writer","audio":{"items":[${items(base)}]}"""
    }.also { app = it; val audio = wav(60).toString(Charsets.US_ASCII); it.serve("/audio") { _ -> audioRequests++; 200 to audio } }

    /**
     * Opens the book's details and taps its listen button, which opens the player activity, whose player
     * connects to AudiobookPlayerService. Gives the player activity.
     */
    private fun listen(running: RunningApp, opened: Pair<LibraryActivity, BooklibraryuiDetailCoverHeaderBinding>? = null): AudiobookPlayerActivity {
        // The media browser's connection reaches the service that the manifest names.
        val context = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(AudiobookPlayerService::class.java)
        shadowOf(context).setComponentNameAndServiceForBindService(
            ComponentName(context, AudiobookPlayerService::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)),
        )
        SessionRelay.session = AudiobookPlayerService::class.java.getDeclaredField("mediaSession")
            .apply { isAccessible = true }.get(service).let { (it as MediaSessionCompat).mediaSession as MediaSession }

        val (activity, details) = opened ?: running.openBookDetails(book)
        BooksGateway.bookLibraryController().audioPlayerGateway.state.subscribe { states += it }
        waitFor("the book's listen button") { details.bookDetailsListenButton.takeIf { it.isShown } }.performClick()
        val playerIntent = waitFor("the player activity") {
            shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == AudiobookPlayerActivity::class.java.name }
        }
        return Robolectric.buildActivity(AudiobookPlayerActivity::class.java, playerIntent).setup().get()
    }

    /**
     * The book's listen button opens its player, whose service plays the book: the miniplayers' gateway
     * hears it, and the player state (book, track and position) is saved for the next start. The player
     * screen's controls then send their commands to the player's media session: the seek bar a seek, the
     * speed sheet the chosen speed (its button shows it), the sleep timer sheet a timer whose end pauses the
     * player, and a chapter tapped in the table of contents a skip to it. (What the service's player does
     * with them is not checked here: under Robolectric playback runs through a chapter at once.)
     */
    @Test
    fun anAudiobooksListenButtonStartsItsPlayerWhoseControlsReachItsSession() {
        val activity = listen(audiobookApp { base -> clear(base, 0) + "," + clear(base, 1) })
        waitFor("playback") { states.firstOrNull { it.state == AudioPlayerGateway.StateContainer.State.Playing } }
        val saved = waitFor("the saved player state") { Provider.playerStateManager.get()?.playerState }
        assertEquals(Guid.newGuid(book), saved.guid)
        val context = RuntimeEnvironment.getApplication()
        val file = FileProvider.INSTANCE.playerStateFile(context, File(context.filesDir, "booklibrary"))
        assertTrue(waitFor("the player state file") { file.takeIf { it.exists() }?.readText() }.contains(book))

        val ui = DataBindingUtil.findBinding<ActivityAudiobookPlayerBinding>(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))!!
        fun sheetRow(text: String) = (ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content) as ViewGroup)
            .allViews.filterIsInstance<TextView>().first { it.text == text }.parent as View
        SessionRelay.commands.clear()
        ui.audiobooksPositionSeekBar.progress = 30_000
        shadowOf(ui.audiobooksPositionSeekBar).onSeekBarChangeListener.onStopTrackingTouch(ui.audiobooksPositionSeekBar)
        ui.audiobooksSpeedButton.performClick()
        sheetRow("1.5x").performClick()
        assertEquals("1.5x", ui.audiobooksSpeedButton.text.toString())
        // A tap on the chapter that plays does nothing; the other one is skipped to.
        val chapter = if (Provider.audiobookLibrary.get()?.audiobookPlayer?.currentTocEntry?.index == 1) 0 else 1
        ui.audiobooksTocButton.performClick()
        ui.audiobooksTocView.performItemClick(null, chapter, chapter.toLong())
        ui.audiobooksSleepTimerIconButton.performClick()
        sheetRow("5").performClick()
        assertTrue(ui.audiobooksSleepTimerIconButton.text.toString() in setOf("5:00", "4:59"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals("", ui.audiobooksSleepTimerIconButton.text.toString())
        assertEquals(listOf("onSeekTo 30000", "onCustomAction playbackspeed 1.5", "onSkipToTrack $chapter", "onPause"),
            SessionRelay.commands.filter { it.startsWith("onSeekTo") || it.startsWith("onCustomAction playbackspeed") || it.startsWith("onSkipToTrack") || it == "onPause" })
    }

    /**
     * The details' download button downloads every track of the book; with the network gone (and the
     * server no longer asked for audio), the listen button plays the book from the downloaded files.
     */
    @Test
    @Config(instrumentedPackages = ["fi.selbenix.audiobookdownloadjobtest"])
    fun anAudiobooksDownloadButtonDownloadsItsTracksWhichThenPlayOffline() {
        val running = audiobookApp { base -> clear(base, 0) + "," + clear(base, 1) }
        val opened = running.openBookDetails(book)
        waitFor("the download button") { opened.second.booklibraryuiDetailSecondaryDownloadButton.takeIf { it.isShown } }.performClick()
        waitFor("the downloaded tracks") {
            Provider.audiobookLibrary.get()?.audiobook(Guid.newGuid(book)!!)?.takeIf { it.diskState == Audiobook.DiskState.DOWNLOADED }
        }
        val requests = audioRequests
        offline()
        listen(running, opened)
        waitFor("playback") { states.firstOrNull { it.state == AudioPlayerGateway.StateContainer.State.Playing } }
        assertEquals(requests, audioRequests)
    }
}
