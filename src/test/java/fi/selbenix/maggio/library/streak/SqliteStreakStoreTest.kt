/*
 * Uses SqliteStreakStoreFactory over a temporary directory and checks each step through load. One
 * user's store is written, closed, reopened, resolved and pruned, and a second user's store in the
 * same directory opens empty. Comparing with copies of StreakLocalState.EMPTY also asserts that
 * every queue not named stays empty.
 */
package fi.selbenix.maggio.library.streak

import android.app.Application
import java.io.File
import java.nio.file.Files
import java.time.Instant
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SqliteStreakStoreTest {
    private val directory: File = Files.createTempDirectory("streak").toFile()

    @Test
    fun theStoreKeepsOneUsersQueuesAcrossOpensAndStartsOverForAnother() {
        val day = LocalDate.of(2026, 3, 2)
        val read = StreakAction("r1", "a", Instant.parse("2026-03-02T06:00:00Z"), Instant.parse("2026-03-02T07:00:00Z"))
        val pending = StreakPendingId("p1", "b", Instant.parse("2026-03-02T08:00:00Z"))
        val factory = SqliteStreakStoreFactory(directory)
        factory.open("user-1").apply {
            insertAction(StreakActionKind.READ, read)
            insertPending(StreakActionKind.SHARE, pending)
            insertCompletedDay(day)
            // The same day inserted twice still loads as one entry.
            insertCompletedDay(day)
            close()
        }

        val reopened = factory.open("user-1")
        assertEquals(StreakLocalState.EMPTY.copy(readQueue = listOf(read), sharePending = listOf(pending), completedDayQueue = listOf(day)), reopened.load())
        // Resolving moves the pending share into the actions; dropping old rows spares completed days.
        val resolved = StreakRules.Resolution.Resolved(pending, Instant.parse("2026-03-02T05:00:00Z"))
        reopened.resolve(StreakActionKind.SHARE, listOf(resolved))
        assertEquals(listOf(resolved.action), reopened.load().shareQueue)
        // Every timestamp written lies before this cutoff, so all action and pending rows go and
        // only the day remains.
        reopened.deleteBefore(Instant.parse("2026-03-03T00:00:00Z"))
        assertEquals(StreakLocalState.EMPTY.copy(completedDayQueue = listOf(day)), reopened.load())
        reopened.close()

        val other = factory.open("user-2")
        // Rows are kept per user, so user-2 sees none of user-1's rows.
        assertEquals(StreakLocalState.EMPTY, other.load())
        other.close()
    }
}
