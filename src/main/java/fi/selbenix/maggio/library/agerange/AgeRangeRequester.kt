package fi.selbenix.maggio.library.agerange

import android.app.Activity
import com.google.android.play.agesignals.AgeSignalsAccessRequest
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import fi.selbenix.common.Log
import java.util.Objects
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Requests the user's age range from the Play Age Signals API
 *
 * The access request is made first; if its status does not decide the range, the age bounds from
 * a check query decide it. Definite answers are cached statically in [processAnswer] for the
 * process lifetime, while error and verification states are kept per instance in [activityAnswer].
 * Callers that cannot run the request themselves wait for [decided] through [awaitDecision].
 */
internal class AgeRangeRequester private constructor(
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val manager: AgeSignalsManager,
) {
    /** Answer captured from this activity's lifetime as a fallback if the static answer is empty */
    private var activityAnswer: AgeRange? = null

    /** In-flight request job, shared across callers to avoid duplicate calls to Play Age Signals */
    private var inFlightRequest: Deferred<AgeRange>? = null

    /** Completed once [request] has finished or timed out; awaited by [awaitDecision] */
    private val decided = CompletableDeferred<Unit>()

    /**
     * The process-wide answer takes precedence over this instance's answer.
     */
    val current: AgeRange?
        get() = processAnswer ?: activityAnswer

    /**
     * Re-requests the age range from the manager on the VerificationRequired state
     *
     * [onChange] is invoked if the state is no longer VerificationRequired after the request
     */
    fun recheckVerification(onChange: () -> Unit) {
        if (current != AgeRange.VerificationRequired) return

        val inFlight = inFlightRequest
        // While a request is already running, nothing new is started and onChange is not
        // registered for this call.
        if (inFlight == null || !inFlight.isActive) {
            val request = startRequest()
            scope.launch {
                request.await()
                if (current != AgeRange.VerificationRequired) {
                    onChange()
                }
            }
        }
    }

    suspend fun request() {
        val request = startRequest()
        val result = withTimeoutOrNull(AgeRangeRequesterKt.REQUEST_TIMEOUT) {
            request.await()
        }

        // The request timed out, ensure there's a value
        if (result == null && activityAnswer == null) {
            // Timing out only stops this wait; the fetch keeps running and may still overwrite
            // this Error when it finishes.
            activityAnswer = AgeRange.Error
        }

        // Completed on timeout too, so awaitDecision callers are released after at most one
        // timeout.
        decided.complete(Unit)
    }

    suspend fun awaitDecision() {
        // Returns at once when a cached answer exists, including one left by an earlier instance.
        if (current == null) {
            withTimeoutOrNull(AgeRangeRequesterKt.REQUEST_TIMEOUT) {
                decided.await()
            }
        }
    }

    private fun startRequest(): Deferred<AgeRange> {
        val existing = inFlightRequest
        // Only an active request is reused; a finished one is replaced by a new fetch.
        if (existing?.isActive == true) return existing

        val fresh = scope.async { fetch() }
        inFlightRequest = fresh
        return fresh
    }

    private suspend fun fetch(): AgeRange {
        val startTime = TimeSource.Monotonic.markNow()
        val answer = try {
            val accessRequest = AgeSignalsAccessRequest.builder().setActivity(activity).build()
            // A null range from the access status means the status alone doesn't decide; only then
            // is the age bounds check run.
            AgeRangeKt.ageRangeForAccessStatus(manager.requestAgeSignalsAccess(accessRequest).await().ageSignalsStatus())
                ?: manager.checkAgeSignals(AgeSignalsRequest.builder().build())
                    .await()
                    .let { result -> AgeRangeKt.ageRangeForBounds(result.ageLower(), result.ageUpper()) }

        } catch (e: CancellationException) {
            // Rethrown so cancellation of the scope isn't turned into an Error answer by the catch
            // below.
            throw e
        } catch (e: Exception) {
            Log.warn { "Age range request failed: $e" }
            AgeRange.Error
        }

        Log.debug { "Age range: ${answer.status} after ${startTime.elapsedNow().inWholeMilliseconds} ms" }
        when {
            // Definite answers are cached for the whole process
            answer != AgeRange.Error && answer != AgeRange.VerificationRequired -> processAnswer = answer
            // VerificationRequired always replaces the activity answer, so a later recheck can
            // move it away from an earlier Error.
            answer != AgeRange.Error -> activityAnswer = answer
            // Error only fills an empty activity answer
            activityAnswer == null -> activityAnswer = answer
        }

        return answer
    }

    companion object {
        /** App-level cache that survives across [AgeRangeRequester] instances */
        private var processAnswer: AgeRange? = null

        fun create(activity: Activity, scope: CoroutineScope) = AgeRangeRequester(
            activity = activity,
            scope = scope,
            manager = Objects.requireNonNull(AgeSignalsManagerFactory.create(activity.applicationContext)),
        )
    }
}
