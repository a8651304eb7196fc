/*
 * Checks that positions written by one PlayingPositionPersister are read back by a new one over
 * the same file, and that a hand-written file with incomplete entries is read without failing.
 * withPersister gives each persister a callback executor that runs work inline and a single
 * background thread. It queues loadPositions on that thread first, then lets the test's block add
 * its calls. Before returning, it waits for the background thread to drain, so queued file work
 * and the result callback are done before the next persister or assertion runs.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayingPositionPersisterTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Fixed GUIDs let both persisters and the hand-written JSON name the same books.
     */
    private val book = Guid.newGuid("00000000-0000-0000-0000-000000000001")!!
    private val other = Guid.newGuid("00000000-0000-0000-0000-000000000002")!!
    private val gone = Guid.newGuid("00000000-0000-0000-0000-000000000003")!!

    /** Runs block on a fresh persister over file, its file work on a background thread, and waits. */
    private fun <T> withPersister(file: File, block: (PlayingPositionPersister, (T) -> Unit) -> Unit): T? {
        // A single-thread executor runs tasks in submission order, so loadPositions runs before
        // anything the persister queues afterwards.
        val background = Executors.newSingleThreadExecutor()
        var result: T? = null
        // Callbacks handed to the first executor run at once on whichever thread posts them, so
        // result is set on that thread.
        val persister = PlayingPositionPersister(file, Executor { it.run() }, background)
        background.execute { persister.loadPositions() }
        block(persister) { result = it }
        // shutdown still lets queued tasks finish. If they take longer than 5 seconds, result
        // stays null and the assertion fails instead of hanging.
        background.shutdown()
        background.awaitTermination(5, TimeUnit.SECONDS)
        return result
    }

    @Test
    fun storedPositionsAreRestoredByTheNextPersisterAndRemovedOnesAreNot() {
        val file = File(folder.root, "positions.json")
        withPersister<Unit>(file) { persister, _ ->
            persister.storePosition(book, Position(2, 45_000L, 0.4))
            persister.storePosition(other, Position(0, 1_000L, 0.01))
            persister.storePosition(gone, Position(1, 5L, 0.2))
            // The second store for book, at (3, 10000, 0.6), must replace the first.
            persister.storePosition(book, Position(3, 10_000L, 0.6))
            persister.removePosition(gone)
        }
        // The fresh persister sees only what the first one left in the file. Asking for gone
        // checks that it has no key at all, not a key mapped to null.
        val restored = withPersister<Map<Guid, Position?>>(file) { persister, done ->
            persister.readStoredPositions(listOf(book, other, gone), done)
        }
        // The newest value per book wins; a removed book is left out of the map.
        assertEquals(mapOf(book to Position(3, 10_000L, 0.6), other to Position(0, 1_000L, 0.01)), restored)
    }

    @Test
    fun anEntryWithoutItsPlaceReadsAsNoPositionAndMissingProgressAsZero() {
        val file = File(folder.root, "positions.json")
        // book lacks positionInFile, and other lacks the progress value.
        file.writeText("""{"$book": {"fileIndex": 1}, "$other": {"fileIndex": 4, "positionInFile": 900}}""")
        val restored = withPersister<Map<Guid, Position?>>(file) { persister, done ->
            persister.readStoredPositions(listOf(book, other), done)
        }
        // book is dropped entirely, while other's missing progress reads as 0.0.
        assertEquals(mapOf(other to Position(4, 900L, 0.0)), restored)
    }
}
