package fi.selbenix.booklibraryui.readinglist.sync

import com.google.gson.Gson
import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.common.Guid
import java.io.File
import java.util.Date
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReadingListSyncTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val direct = Executor { it.run() }
    private val a = Guid.newGuid("a")!!
    private val b = Guid.newGuid("b")!!
    private val c = Guid.newGuid("c")!!

    private fun edit(guid: Guid, state: ReadingListEdit.NewState, time: Long) =
        IdentifiedReadingListEdit(ReadingListEdit(guid, state, Date(time)))

    private fun ReadingListEventStore.all(new: List<IdentifiedReadingListEdit>? = null): List<IdentifiedReadingListEdit> {
        var result: List<IdentifiedReadingListEdit>? = null
        allEdits(new).subscribe { it -> result = it }
        return result!!
    }

    private fun ReadingListEventStore.edits(new: List<IdentifiedReadingListEdit>? = null) = all(new).map { it.edit }

    @Test
    fun localEditsKeepTheLatestPerBookAcrossRestartsAndMergeIntoTheServerList() {
        val file = File(folder.root, "events.json")
        val store = ReadingListEventStore(file, Gson(), direct, direct)
        store.edits(listOf(edit(a, ReadingListEdit.NewState.ACTIVE, 1000), edit(b, ReadingListEdit.NewState.ACTIVE, 2000)))
        val edits = store.edits(listOf(edit(a, ReadingListEdit.NewState.REMOVED, 3000)))
        // One edit per book, the newest one.
        assertEquals(setOf(a to ReadingListEdit.NewState.REMOVED, b to ReadingListEdit.NewState.ACTIVE),
            edits.map { it.contentGuid to it.newState }.toSet())
        // The edits are read back from the file by the next store.
        assertEquals(edits.toSet(), ReadingListEventStore(file, Gson(), direct, direct).edits().toSet())

        val server = ReadingList(listOf(ReadingListItem(c, Date(10)), ReadingListItem(a, Date(20)), ReadingListItem(b, Date(30))))
        val merged = ReadingListSyncServiceKt.mergeReadingListEdits(store.all(), server)
        // a is removed, b keeps the date of the local edit, c stays; sorted by guid.
        assertEquals(listOf(ReadingListItem(b, Date(2000)), ReadingListItem(c, Date(10))), merged)
        // Without a server list there is nothing to merge into.
        assertEquals(emptyList<ReadingListItem>(), ReadingListSyncServiceKt.mergeReadingListEdits(store.all(), null))
    }

    @Test
    fun editStatesGoOnTheWireInLowerCaseAndUnknownOnesReadAsNull() {
        val parser = NewStateParser()
        val gson = Gson().newBuilder().registerTypeAdapter(ReadingListEdit.NewState::class.java, parser).create()
        assertEquals("\"removed\"", gson.toJson(ReadingListEdit.NewState.REMOVED, ReadingListEdit.NewState::class.java))
        assertEquals(ReadingListEdit.NewState.ACTIVE, gson.fromJson("\"active\"", ReadingListEdit.NewState::class.java))
        assertEquals(null, gson.fromJson("\"Active\"", ReadingListEdit.NewState::class.java))
    }
}
