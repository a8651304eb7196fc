package fi.selbenix.booklibraryui.audiobooks

import android.content.ComponentName
import android.content.Context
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
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import android.media.MediaFormat
import androidx.media3.common.C
import androidx.media3.exoplayer.drm.DrmSession
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * J11: an audiobook's listen button in its details (opened as a book link opens it) streams the book:
 * its download info comes from the books config's book URL, the audiobook player activity opens and
 * its player connects to AudiobookPlayerService, whose ExoPlayer plays the track from the server, and the
 * player state is saved. (Its tracks are clear progressive ones; a DASH track first gets its playback URL
 * through PlaybackUrlFetch, then its MPD and fragmented MP4 segments, which the DASH tests write.)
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
     * transport commands reach the session's callback, and the session's metadata and events reach that
     * controller (the events are noted among the commands, with their exception's class). A command goes to the
     * session whose token its controller holds (of those made since), else to [session].
     */
    object SessionRelay {
        var session: MediaSession? = null
        private val sessions = mutableListOf<MediaSession>()
        val commands = mutableListOf<String>()
        private var controller: MediaController? = null

        @Implements(MediaController.TransportControls::class)
        class Commands {
            @RealObject lateinit var controls: MediaController.TransportControls

            private fun relay(command: String, vararg args: Any?) {
                commands += (listOf(command) + args.map { (it as? Bundle)?.getFloat("playbackspeedvalue") ?: it }).joinToString(" ")
                controller = controls.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(controls) as MediaController
                val stub = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }
                    .get(sessions.lastOrNull { it.sessionToken == controller!!.sessionToken } ?: session)
                stub.javaClass.methods.first { it.name == command }.invoke(stub, "test", 0, 0, *args)
            }

            @Implementation protected fun sendCustomAction(action: String, args: Bundle?) = relay("onCustomAction", action, args)
            @Implementation protected fun play() = relay("onPlay")
            @Implementation protected fun pause() = relay("onPause")
            @Implementation protected fun seekTo(position: Long) = relay("onSeekTo", position)
            @Implementation protected fun skipToQueueItem(id: Long) = relay("onSkipToTrack", id)
            @Implementation protected fun skipToNext() = relay("onNext")
            @Implementation protected fun skipToPrevious() = relay("onPrevious")
            @Implementation protected fun fastForward() = relay("onFastForward")
            @Implementation protected fun rewind() = relay("onRewind")
            @Implementation protected fun stop() = relay("onStop")
        }

        @Implements(MediaSession::class)
        class Metadata : ShadowMediaSession() {
            @RealObject lateinit var real: MediaSession

            @ForType(MediaSession::class) interface Made { @Direct fun __constructor__(context: Context, tag: String, info: Bundle?) }

            @Implementation protected fun __constructor__(context: Context, tag: String, info: Bundle?) {
                reflector(Made::class.java, real).__constructor__(context, tag, info)
                sessions += real
            }

            @Implementation protected fun setMetadata(metadata: MediaMetadata?) {
                controller?.let { shadowOf(it).executeOnMetadataChanged(metadata) }
            }

            @Implementation protected fun sendSessionEvent(event: String, extras: Bundle?) {
                commands += "$event ${extras?.getString("exceptionclassname")}"
                controller?.let { shadowOf(it).callbacks.forEach { callback -> callback.onSessionEvent(event, extras) } }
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
     * The running app whose book has one DASH track: its URL gives the playback URL of a one-second MPD, whose
     * one representation is fragmented MP4 AAC; with a [keyId] the asset is protected (its init segment names
     * Widevine and its samples are encrypted).
     */
    private fun dashApp(keyId: String? = null): RunningApp {
        val running = audiobookApp { base ->
            val (asset, keys) = if (keyId == null) "richie-clear-1" to "" else "richie-multi-1" to ""","asset_id":"$book","key_ids":{"AUDIO":"$keyId"}"""
            """{"title":"Chapter 0","guid":"${tracks[0]}","pkgs":{"$asset":{"url":"$base/playback/0","duration":1.0,"length":16000,"audio_format":0$keys}}}"""
        }
        running.serve("/playback/0") { _ -> 200 to """{"url":"${running.base}/dash/a.mpd"}""" }
        running.serve("/dash/a.mpd") { _ -> 200 to """<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static"
            mediaPresentationDuration="PT1S" minBufferTime="PT1S"><Period><AdaptationSet contentType="audio"
            mimeType="audio/mp4" codecs="mp4a.40.2" audioSamplingRate="8000"><Representation id="a" bandwidth="64000">
            <SegmentTemplate timescale="8000" duration="8000" initialization="init.mp4" media="${'$'}Number${'$'}.m4s"/>
            </Representation></AdaptationSet></Period></MPD>""" }
        running.serveBytes("/dash/init.mp4") { Fmp4.init(keyId != null) }
        running.serveBytes("/dash/1.m4s") { Fmp4.segment(keyId != null) }
        return running
    }

    /**
     * ISO BMFF boxes of one second of 8 kHz mono AAC (32 samples of 500 bytes) as a DASH representation's
     * init and media segment; protected, the init segment holds a Widevine pssh and the samples are 'cbcs'
     * encrypted with a constant IV.
     */
    private object Fmp4 {
        private fun box(type: String, vararg children: ByteArray, fields: DataOutputStream.() -> Unit = {}): ByteArray {
            val body = ByteArrayOutputStream().also { DataOutputStream(it).apply { fields(); children.forEach { c -> write(c) } } }.toByteArray()
            return ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(8 + body.size); writeBytes(type); write(body) } }.toByteArray()
        }

        fun init(protected: Boolean): ByteArray {
            // esds: AAC LC, 8 kHz, mono.
            val esds = box("esds") { writeInt(0); write(byteArrayOf(3, 25, 0, 0, 0, 4, 17, 0x40, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 2, 0x15, 0x88.toByte(), 6, 1, 2)) }
            val sinf = box("sinf", box("frma") { writeBytes("mp4a") }, box("schm") { writeInt(0); writeBytes("cbcs"); writeInt(0x10000) },
                box("schi", box("tenc") { writeInt(0x01000000); writeByte(0); writeByte(0x19); writeByte(1); writeByte(0); write(ByteArray(16)); writeByte(16); write(ByteArray(16)) }))
            val entry = box(if (protected) "enca" else "mp4a", *listOfNotNull(esds, sinf.takeIf { protected }).toTypedArray()) {
                write(ByteArray(6)); writeShort(1); write(ByteArray(8)); writeShort(1); writeShort(16); writeInt(0); writeInt(8000 shl 16)
            }
            val stbl = box("stbl", box("stsd", entry) { writeInt(0); writeInt(1) }, box("stts") { writeLong(0) }, box("stsc") { writeLong(0) },
                box("stsz") { writeLong(0); writeInt(0) }, box("stco") { writeLong(0) })
            val trak = box("trak", box("tkhd") { writeInt(7); writeLong(0); writeInt(1); write(ByteArray(68)) },
                box("mdia", box("mdhd") { writeLong(0); writeInt(0); writeInt(8000); writeInt(0); writeInt(0x55c40000) },
                    box("hdlr") { writeLong(0); writeBytes("soun"); write(ByteArray(13)) }, box("minf", stbl)))
            val pssh = box("pssh") { writeInt(0); writeLong(C.WIDEVINE_UUID.mostSignificantBits); writeLong(C.WIDEVINE_UUID.leastSignificantBits); writeInt(1); writeByte(0) }
            return box("moov", *listOfNotNull(box("mvhd") { writeLong(0); writeInt(0); writeInt(8000); write(ByteArray(84)) }, trak,
                box("mvex", box("trex") { writeLong(1); writeInt(1); writeLong(0); writeInt(0) }), pssh.takeIf { protected }).toTypedArray())
        }

        fun segment(protected: Boolean): ByteArray {
            fun moof(dataOffset: Int) = box("moof", box("mfhd") { writeInt(0); writeInt(1) }, box("traf",
                box("tfhd") { writeInt(0x020018); writeInt(1); writeInt(250); writeInt(500) }, box("tfdt") { writeLong(0) },
                box("trun") { writeInt(1); writeInt(32); writeInt(dataOffset) }))
            return moof(moof(0).size + 8) + box("mdat") { write(ByteArray(16000) { if (protected) 0x5a else 0 }) }
        }
    }

    /** An AAC decoder as a device lists it (Robolectric lists none); Robolectric's codec hands each sample on as PCM. */
    private fun aacDecoder() = ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.aac.decoder")
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1)).build()).build())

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
        waitFor("the book's listen button") { details.bookDetailsListenButton.takeIf { it.isShown && it.hasOnClickListeners() } }.performClick()
        val playerIntent = waitFor("the player activity") {
            shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == AudiobookPlayerActivity::class.java.name }
        }
        return Robolectric.buildActivity(AudiobookPlayerActivity::class.java, playerIntent).setup().get()
    }

    /**
     * The book's listen button opens its player (once), whose service plays the book: the miniplayers' gateway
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
        // The one tap started the player once: no second player was started.
        assertEquals(null, generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == AudiobookPlayerActivity::class.java.name })

        val ui = DataBindingUtil.findBinding<ActivityAudiobookPlayerBinding>(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))!!
        // The player draws its own top row (Close, the title, Contents), under no action bar.
        assertEquals(null, activity.supportActionBar)
        // Each control shows its image (the speed and sleep timer buttons theirs beside their text).
        assertTrue(listOf(ui.audiobooksCloseButton, ui.audiobooksTocButton, ui.audiobooksSkipPreviousButton, ui.audiobooksRewindButton,
            ui.audiobooksPlayPauseButton, ui.audiobooksForwardButton, ui.audiobooksSkipNextButton).all { it.drawable != null })
        assertTrue(listOf(ui.audiobooksSpeedButton, ui.audiobooksSleepTimerIconButton).all { it.compoundDrawablesRelative[0] != null })
        // The time left keeps its separator's spaces ("1 min 03 left", not "1min03 left").
        assertTrue(ui.audiobooksSeekBarTotalTimeRemainingLabel.text.contains(Regex("\\d min \\d")))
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
        // Positions map through the toc of two one-minute chapters: 5 s into the second is 65 s into the book, one
        // past the last chapter counts from the start; the book's time before and from the playing chapter.
        val player = Provider.audiobookLibrary.get()!!.audiobookPlayer!!
        assertEquals(listOf(5_000L, 65_000L, 5_000L), (0..2).map { (player.audiobook.playbackInfoAtPosition(Position(it, 5_000L, 0.0)) as PositionPlaybackAvailable).totalDuration })
        assertEquals(player.currentTocEntry!!.index.let { listOf(120, 60 * it, 120 - 60 * it) }, listOf(player.totalDuration, player.previousTocEntriesDuration, player.remainingTocEntriesDuration))
        ui.audiobooksSleepTimerIconButton.performClick()
        sheetRow("5 min").performClick()
        assertTrue(ui.audiobooksSleepTimerIconButton.text.toString() in setOf("5:00", "4:59"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals("", ui.audiobooksSleepTimerIconButton.text.toString())
        assertEquals(listOf("onSeekTo 30000", "onCustomAction playbackspeed 1.5", "onSkipToTrack $chapter", "onPause"),
            SessionRelay.commands.filter { it.startsWith("onSeekTo") || it.startsWith("onCustomAction playbackspeed") || it.startsWith("onSkipToTrack") || it == "onPause" })
    }

    /**
     * A DASH audiobook streams: the track's playback URL gives its MPD, the player reads the format from its
     * init segment and plays the track through its DASH source.
     */
    @Test
    @Config(instrumentedPackages = ["fi.selbenix.dashaudiobookjobtest"])
    fun aDashAudiobookPlays() {
        aacDecoder()
        listen(dashApp())
        // The player's thread schedules its work on Robolectric's clock, which stands still unless moved:
        // the wait moves it on (10 ms a round) as a device's clock would, else the player may never get ready.
        waitFor("playback") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            states.firstOrNull { it.state == AudioPlayerGateway.StateContainer.State.Playing }
        }
    }

    /**
     * A protected (Widevine) DASH audiobook on a device without Widevine (Robolectric's MediaDrm has no DRM
     * system, so its sessions fail to open): the player's DRM session fails, the service sends its permanent
     * player error, and the player screen shows its playback error dialog.
     */
    @Test
    @Config(instrumentedPackages = ["fi.selbenix.drmaudiobookjobtest"])
    fun aProtectedAudiobookWithoutWidevineShowsThePlaybackError() {
        aacDecoder()
        val activity = listen(dashApp(keyId = "0123456789abcdef0123456789abcdef"))
        val title = activity.getString(fi.selbenix.booklibraryui.R.string.audiobooks_alert_playback_error_title)
        waitFor("the playback error") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == title }
        }
        assertTrue(SessionRelay.commands.contains("drmerror ${DrmSession.DrmSessionException::class.java.name}"))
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
        waitFor("the download button") { opened.second.booklibraryuiDetailSecondaryDownloadButton.takeIf { it.isShown && it.hasOnClickListeners() } }.performClick()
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
