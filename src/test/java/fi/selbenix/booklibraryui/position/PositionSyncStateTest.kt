/*
 * Exercises how PositionSyncState picks reading positions and how it keeps track of uploads, and
 * checks that the local store removes device keys. Each test builds a state from server entries,
 * local positions and queued uploads, then reads its derived properties. The device key mapped
 * from the user key decides which entries count as this device's.
 */
package fi.selbenix.booklibraryui.position

import com.google.gson.Gson
import java.io.File
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executor
import kotlin.io.path.createTempDirectory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PositionSyncStateTest {
    private val book = UUID.fromString("00000000-0000-0000-0000-000000000001")
    private val other = UUID.fromString("00000000-0000-0000-0000-000000000002")

    /**
     * Track n gets the values n, 1000·n and 0.1·n, so each audio(n) is distinct and easy to match
     * in assertions.
     */
    private fun audio(track: Int) = AudioPosition(track, 1000L * track, 0.1 * track)

    /**
     * The device string fills both device fields and the time becomes the entry's date; entries
     * belong to the first book unless another content id is given.
     */
    private fun entry(device: String, time: Long, audio: AudioPosition, content: UUID = book) =
        ContentPosition(ServerContentId(content, MediaType.AUDIO), device, device, Position(null, audio, null), Date(time))

    /**
     * Maps the user key to phone, so phone's entries are this device's and all others belong to
     * other devices.
     */
    private fun state(vararg entries: ContentPosition) = PositionSyncState(
        serverState = ServerState(ContentPositions(entries.toList()), null),
        userKey = "user",
        deviceKeys = mapOf("user" to "phone"),
    )

    @Test
    fun thisDeviceGetsItsNewestEntryAndOtherDevicesOnlyWhenNewer() {
        // Worked case: phone's newest entry for the book is at 300, tablet's at 200 is older,
        // laptop's at 400 is newer, and tablet's at 500 is for another book and must be ignored.
        val synced = state(
            entry("phone", 100, audio(1)),
            entry("phone", 300, audio(3)),
            entry("tablet", 200, audio(2)),
            entry("laptop", 400, audio(4)),
            entry("tablet", 500, audio(5), content = other),
        )
        assertEquals(audio(3), synced.latestPositionOnThisDevice(book)?.audio)
        // Only laptop's entry is newer than this device's own; the newest of the others wins.
        assertEquals(audio(4).position, synced.latestAudioPositionOnOtherDevice(book))
        // Tablet's entry at 50 is older than phone's at 100, so no other-device audio is expected
        // even though another device has an entry.
        assertNull(state(entry("tablet", 50, audio(2)), entry("phone", 100, audio(1)))
            .latestPositionOnOtherDevice(book).audio)
        // Without a device key for the user nothing is known about this device.
        assertNull(synced.copy(deviceKeys = emptyMap()).latestPositionOnThisDevice(book))
    }

    @Test
    fun aBookWithPositionsOnlyOnOtherDevicesHasNoneOnThisDevice() {
        // So that the position on any device falls back to the other devices' one.
        assertNull(state(entry("tablet", 200, audio(2))).latestPositionOnThisDevice(book))
    }

    @Test
    fun uploadTakesLocalPositionsFirstAndClearingKeepsValuesChangedMeanwhile() {
        val queued = UploadablePosition("phone", ServerContentId(book, MediaType.AUDIO), Position(null, audio(1), null), "user")
        val queuedOther = UploadablePosition("phone", ServerContentId(other, MediaType.AUDIO), Position(null, audio(7), null), "user")
        val pending = state().copy(
            localPositions = mapOf(book to Position(null, audio(2), null)),
            localPositionsWaitingForUpload = listOf(queued, queuedOther),
        )
        // The local position for book comes first and replaces the queued one for the same book,
        // so only audio(2) and then audio(7) are expected.
        assertEquals(
            listOf(audio(2), audio(7)),
            pending.allPositionsForUpload.map { it.position.audio },
        )
        // book changed after it was queued, so it stays local; other had no local value.
        assertEquals(mapOf(book to Position(null, audio(2), null)), pending.localPositionsWithUploadedRemoved)
        // Once the local value equals what was queued, the upload covers it and the entry is
        // expected to be cleared.
        val uploaded = pending.copy(localPositions = mapOf(book to Position(null, audio(1), null)))
        assertEquals(emptyMap<UUID, Position>(), uploaded.localPositionsWithUploadedRemoved)
        // With no user key and nothing queued, nothing is expected to upload even though a local
        // position exists.
        assertEquals(emptyList<UploadablePosition>(), uploaded.copy(userKey = null, localPositionsWaitingForUpload = emptyList()).allPositionsForUpload)
    }

    @Test
    fun aBookWhoseAudioAndEpubPositionsWereUploadedSeparatelyIsDropped() {
        val epub = EpubPosition(1, 2, 3, 4, 0.5)
        val uploaded = state().copy(
            localPositions = mapOf(book to Position(epub, audio(1), null)),
            localPositionsWaitingForUpload = listOf(
                UploadablePosition("phone", ServerContentId(book, MediaType.AUDIO), Position(null, audio(1), null), "user"),
                UploadablePosition("phone", ServerContentId(book, MediaType.EPUB), Position(epub, null, null), "user"),
            ),
        )
        // The audio and EPUB halves were queued as two uploads that together equal the local
        // position, so the book is expected to be dropped.
        assertEquals(emptyMap<UUID, Position>(), uploaded.localPositionsWithUploadedRemoved)
    }

    @Test
    fun deviceKeysAreGoneOnceTheLocalContentIsRemoved() {
        val dir = createTempDirectory().toFile()
        // Both executors run tasks on the calling thread, so each store call below has finished by
        // the time its line returns.
        val store = PositionSyncLocalStore(Executor { it.run() }, File(dir, "keys.json"), File(dir, "positions.json"), Gson(), Executor { it.run() })
        store.saveDeviceKey("user", "phone").run {}
        store.removeLocalContent().run {}
        val read = mutableListOf<PositionSyncCommand>()
        store.readStoredKeys().run { read += it }
        assertEquals(listOf(UpdateWithStoredKeys(emptyMap())), read)
    }
}
