/*
 * Checks that SingleFlight lets callers who arrive during a run share its result, and that a call
 * made after that run finished starts a new run.
 */
package fi.selbenix.common.coroutines

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test

class SingleFlightTest {
    @Test
    fun concurrentCallersShareOneRunAndALaterCallRunsAgain() = runBlocking {
        var runs = 0
        val gate = CompletableDeferred<Unit>()
        val flight = SingleFlight(this) { runs++; gate.await(); runs }

        val first = async { flight.run() }
        val second = async { flight.run() }
        // Lets both callers start and join before the gate opens, so each of them sees runs = 1.
        yield()
        gate.complete(Unit)

        assertEquals(1, first.await())
        assertEquals(1, second.await())
        assertEquals(2, flight.run())
    }
}
