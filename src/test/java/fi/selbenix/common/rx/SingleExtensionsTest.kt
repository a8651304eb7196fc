/*
 * Each test builds a Single, an emitter or a subject and checks what one of the Kotlin helpers
 * around this Single type makes of it. Together the tests cover both the coroutine bridge and the
 * callback-style helpers.
 */
package fi.selbenix.common.rx

import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.SingleEmitter
import fi.selbenix.rxjava.subjects.SingleSubject
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class SingleExtensionsTest {

    @Test
    fun awaitHelpersTurnASingleErrorIntoThrowNullOrFailure() = runBlocking {
        val failing = Single.error<String>(IOException("offline"))
        try {
            // valueOrThrow rethrows the single's own IOException, message included.
            failing.valueOrThrow()
            fail("valueOrThrow returned for a failed single")
        } catch (e: IOException) {
            assertEquals("offline", e.message)
        }
        // The same failure becomes null from valueOrNull and a failed Result from valueResult.
        assertNull(failing.valueOrNull())
        assertTrue(failing.valueResult().exceptionOrNull() is IOException)
        assertEquals("ok", Single.just("ok").valueOrNull())
    }

    @Test
    fun coroutineSingleFailsWithWhatItsBlockThrows() {
        // awaitDone limits the wait to five seconds in case the error never arrives.
        val error = CoroutineScope(Dispatchers.Unconfined)
            .coroutineSingle<String> { throw IllegalStateException("no editions") }
            .test()
            .awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)
        error.assertError { it is IllegalStateException && it.message == "no editions" }
    }

    @Test
    fun successThenErrorSubscribesAColdSingleOnce() {
        var runs = 0
        // A cold fromCallable runs again on each subscription, so runs = 1 shows that the two
        // handlers share one subscription.
        Single.fromCallable { ++runs }.success {}.error {}
        assertEquals(1, runs)
    }

    @Test
    fun emitterHelpersDropResultsAfterDisposalAndSubjectCompletionCountsErrors() {
        var emitter: SingleEmitter<String>? = null
        val observer = Single.create<String> { emitter = it }.test()
        observer.dispose()
        // Both calls come after dispose, and the observer must see neither the error nor the
        // value.
        emitter!!.onErrorIfNotDisposed(IOException("late"))
        emitter!!.onSuccessIfNotDisposed("late")
        observer.assertNoErrors().assertNoValues()

        val subject = SingleSubject.create<Unit>()
        assertFalse(subject.isCompleted())
        // An error on its own is enough to make isCompleted true.
        subject.onError(IOException("firebase"))
        assertTrue(subject.isCompleted())
    }
}
