/*
 * Covers the reading-list sync parts: the event store that keeps local edits on disk, and the
 * merge of those edits into a server list. It also follows an edit from ReadBooksListStore through
 * ReadingListSyncNetworking to a loopback HTTP server, and checks the wire form of edit states.
 * The direct executor runs every background step inline, so store results are ready as soon as a
 * call returns; only the network test must wait for a real request.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.common.Guid
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.networking.AppdataNetworkingImpl
import fi.selbenix.common.shared.TokenProvider
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.Date
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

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

    /**
     * Subscribes to allEdits with any new edits and returns what was emitted; with direct
     * executors the callback has run before subscribe returns, and the !! fails the test
     * otherwise.
     */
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
        // Book a gets ACTIVE at 1000 and b ACTIVE at 2000; the next call adds REMOVED for a at
        // 3000, which should replace a's older edit.
        store.edits(listOf(edit(a, ReadingListEdit.NewState.ACTIVE, 1000), edit(b, ReadingListEdit.NewState.ACTIVE, 2000)))
        val edits = store.edits(listOf(edit(a, ReadingListEdit.NewState.REMOVED, 3000)))
        // One edit per book, the newest one.
        assertEquals(setOf(a to ReadingListEdit.NewState.REMOVED, b to ReadingListEdit.NewState.ACTIVE),
            edits.map { it.contentGuid to it.newState }.toSet())
        // The edits are read back from the file by the next store.
        assertEquals(edits.toSet(), ReadingListEventStore(file, Gson(), direct, direct).edits().toSet())

        // The server list holds c, a and b with dates 10, 20 and 30; the local edits from above
        // touch only a and b.
        val server = ReadingList(listOf(ReadingListItem(c, Date(10)), ReadingListItem(a, Date(20)), ReadingListItem(b, Date(30))))
        val merged = ReadingListSyncServiceKt.mergeReadingListEdits(store.all(), server)
        // a is removed, b keeps the date of the local edit, c stays; sorted by guid.
        assertEquals(listOf(ReadingListItem(b, Date(2000)), ReadingListItem(c, Date(10))), merged)
        // Without a server list there is nothing to merge into.
        assertEquals(emptyList<ReadingListItem>(), ReadingListSyncServiceKt.mergeReadingListEdits(store.all(), null))
    }

    @Test
    fun aBookReadBeforeTheListWasClearedIsNotSentAgain() {
        val context = RuntimeEnvironment.getApplication()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // Gives the shadowed active network the internet capability, so code reading connectivity
        // sees an online device.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val posted = mutableListOf<String>()
        // Port 0 binds a free loopback port; each body is recorded under the lock because the
        // handler runs on the server's thread while the test polls, and every answer is an empty
        // item list.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            synchronized(posted) { posted += exchange.requestBody.readBytes().decodeToString() }
            val bytes = """{"items":[]}""".toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        val gson = GsonProvider.INSTANCE.defaultGson
        val serverStore = ReadingListSyncServerDiskStore(File(folder.root, "read-books.json"), gson, direct, direct)
        // The signed-in user had read a book; the user then signs out, which clears the list.
        serverStore.save(ReadingList(listOf(ReadingListItem(a, Date(10)))))
        val networking = AppdataNetworkingImpl(context)
        val token = object : TokenProvider {
            override val hasToken = true
            override fun token(reason: TokenProvider.RequestReason, trigger: TokenProvider.TokenRequestTrigger, callback: (String?) -> Unit) = callback("t")
        }
        // The URL is built from the bound address so requests reach the server above; the token
        // provider hands back a token synchronously.
        val store = ReadBooksListStore(ReadingListSyncNetworking(URL("http", server.address.hostString, server.address.port, "/read"),
            networking, token, TokenProvider.TokenRequestTrigger.READ_BOOKS_LIST_SYNC, networking, gson),
            serverStore, ReadingListEventStore(File(folder.root, "read-books-events.json"), gson, direct, direct))
        // Clearing must also forget a, which the server store above still holds.
        store.clear()

        // The next user marks another book as read: only that book is sent.
        store.setCompleted(listOf(b), true)
        // Polls for up to 20 seconds, idling the main looper each round so any work queued there
        // gets to run until a request arrives.
        val end = System.currentTimeMillis() + 20_000
        while (synchronized(posted) { posted.isEmpty() } && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        server.stop(0)
        // single() fails the test unless exactly one request was posted; the body must contain b's
        // quoted GUID but not a's.
        val body = synchronized(posted) { posted.single() }
        assertEquals(listOf(true, false), listOf(body.contains("\"$b\""), body.contains("\"$a\"")))
    }

    @Test
    fun editStatesGoOnTheWireInLowerCaseAndUnknownOnesReadAsNull() {
        // Only NewState uses the parser, so the expected strings come from it: lower case on
        // output, while a value in other case, like Active, reads as null.
        val parser = NewStateParser()
        val gson = Gson().newBuilder().registerTypeAdapter(ReadingListEdit.NewState::class.java, parser).create()
        assertEquals("\"removed\"", gson.toJson(ReadingListEdit.NewState.REMOVED, ReadingListEdit.NewState::class.java))
        assertEquals(ReadingListEdit.NewState.ACTIVE, gson.fromJson("\"active\"", ReadingListEdit.NewState::class.java))
        assertEquals(null, gson.fromJson("\"Active\"", ReadingListEdit.NewState::class.java))
    }
}
