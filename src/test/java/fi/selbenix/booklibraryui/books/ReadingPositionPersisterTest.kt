/*
 * Checks that reading positions kept by ReadingPositionPersister in a JSON file survive into a new
 * persister over the same file. It also checks that a legacy position index in that file is turned
 * into a marker through a PositionConverter, and that a book with no entry reads back as null.
 * Each persister loads its positions on a single background thread, and the test blocks until that
 * is done. drain() then waits for every store or read queued after that, before the test checks
 * the results.
 */
package fi.selbenix.booklibraryui.books

import fi.selbenix.common.Guid
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReadingPositionPersisterTest {
    /**
     * Each test gets a fresh directory, so positions.json does not exist unless the test writes it
     * first.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val book = Guid.newGuid("00000000-0000-0000-0000-000000000001")!!
    private val other = Guid.newGuid("00000000-0000-0000-0000-000000000002")!!
    /**
     * There is one thread, so tasks run in the order they were submitted; drain() depends on this.
     */
    private val background: ExecutorService = Executors.newSingleThreadExecutor()

    @After
    fun tearDown() {
        // shutdown() lets queued tasks finish but accepts no new ones, so no thread is left
        // running into the next test.
        background.shutdown()
    }

    /** A persister over file whose positions are loaded, its file work on the background thread. */
    private fun loadedPersister(file: File) =
        ReadingPositionPersister(file, Executor { it.run() }, background).also { persister ->
            background.submit { persister.loadPositions() }.get()
        }

    /** Waits until the background thread has done everything queued before. */
    private fun drain() {
        // The empty task can only complete after every task queued before it, so get() returning
        // means all earlier file work and callbacks have run.
        background.submit {}.get()
    }

    @Test
    fun aStoredPositionIsReadBackByTheNextPersister() {
        val file = File(folder.root, "positions.json")
        val marker = PositionMarker(3, 7, 1, 20, 0.25)
        // storePosition is queued on the background thread, and drain() makes sure it is done
        // before the second persister loads the file.
        loadedPersister(file).storePosition(book, marker)
        drain()

        // A new persister has no memory of the first one, so a match proves that the marker made
        // the round trip through the file.
        val persister = loadedPersister(file)
        var read: PositionMarker? = null
        var all: Map<Guid, PositionMarker>? = null
        // The callbacks may run on the background thread, so read and all are only checked after
        // drain().
        persister.readStoredPosition(book, null) { read = it }
        persister.readStoredPositions(listOf(book, other)) { all = it }
        drain()

        assertEquals(marker, read)
        // A book without a stored position is left out of the map.
        assertEquals(mapOf(book to marker), all)
    }

    @Test
    fun aLegacyPositionIndexIsConvertedToAMarker() {
        val file = File(folder.root, "positions.json")
        // This is the legacy shape: the book's id maps to a "local" object that holds only a
        // positionIndex, and no marker.
        file.writeText("""{"$book": {"local": {"positionIndex": 42}}}""")
        val converted = PositionMarker(1, 2, 3, 4)
        val converter = object : PositionConverter {
            // If the persister ever asks for the reverse conversion, this throw fails the test.
            override fun positionIndexForPositionMarker(positionMarker: PositionMarker, callback: PositionConverter.PositionIndexCallback) =
                throw AssertionError("not asked")

            override fun positionMarkerForPositionIndex(positionIndex: Int, callback: PositionConverter.PositionMarkerCallback) {
                // The stored index, 42, must reach the converter unchanged.
                assertEquals(42, positionIndex)
                callback.onConvertedToPositionMarker(converted)
            }
        }

        val persister = loadedPersister(file)
        var read: PositionMarker? = null
        persister.readStoredPosition(book, converter) { read = it }
        drain()

        assertEquals(converted, read)
    }

    @Test
    fun aBookWithoutAStoredPositionOpensWithNoPositionEvenWithAConverter() {
        val file = File(folder.root, "positions.json")
        val converter = object : PositionConverter {
            override fun positionIndexForPositionMarker(positionMarker: PositionMarker, callback: PositionConverter.PositionIndexCallback) =
                throw AssertionError("not asked")

            // This converter would produce a marker if asked, so a null result shows that it is
            // not used when the book has no entry.
            override fun positionMarkerForPositionIndex(positionIndex: Int, callback: PositionConverter.PositionMarkerCallback) =
                callback.onConvertedToPositionMarker(PositionMarker(1, 2, 3, 4))
        }

        val persister = loadedPersister(file)
        // read starts out non-null, so the final null proves the callback ran and gave null,
        // rather than never running.
        var read: PositionMarker? = PositionMarker.beginningPositionMarker()
        persister.readStoredPosition(book, converter) { read = it }
        drain()

        assertEquals(null, read)
    }
}
