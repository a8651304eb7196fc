package fi.selbenix.maggio.library.n4k

import android.os.SystemClock
import fi.selbenix.common.CoroutineContexts
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.maggio.library.n3k.AssetAccess
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * Lays out a News4000 feed with its JavaScript bundle and decodes the resulting tree into a
 * [News4000LayoutOutput]. The work is performed on a coroutine that is cancelled and restarted on
 * each load. Whether the work is in progress is reported via [isLoading], and failures via
 * [failures].
 */
class News4000FeedStylingController(private val scope: CoroutineScope) {
    class LoadInput(
        val bundleJs: String,
        val inputJson: String,
        val assetAccess: AssetAccess,
        val fonts: News4000Fonts,
        val scale: News4000Scale,
        val parameters: News4000JavaScriptRunner.Parameters,
        /** A fixed value for the feed JavaScript's `now`, in milliseconds. */
        val fixedNowMillis: Long? = null,
    )

    private var job: Job? = null
    internal val mutableOutput = MutableStateFlow<News4000LayoutOutput?>(null)
    internal val mutableIsLoading = MutableStateFlow(false)
    internal val failed = News4000ChangeSignal()

    val output: StateFlow<News4000LayoutOutput?> = mutableOutput
    val isLoading: StateFlow<Boolean> = mutableIsLoading

    /** Fires, once, per failed load. */
    val failures = failed.flow

    fun load(input: LoadInput) {
        // Stops any previous load before this one starts, leaving at most one job tracked.
        job?.cancel()
        mutableIsLoading.value = true

        job = scope.launchWithOuterScope {
            val host =
                News4000AndroidHost(input.assetAccess, input.fonts, input.scale, ceil(input.scale.density).toInt())
            val runner = News4000JavaScriptRunner(host, fixedNowMillis = input.fixedNowMillis)

            val tree = runner.layout(input.bundleJs, input.inputJson, input.parameters)
            val decodedTree =
                tree?.let {
                    // Decoding runs on the CPU context rather than on the scope's own context.
                    withContext(CoroutineContexts.cpu) {
                        try {
                            val start = SystemClock.elapsedRealtime()
                            val decoded = News4000ViewDecoder().decode(it)
                            Log.debug { "N4K: tree decoded in ${SystemClock.elapsedRealtime() - start} ms" }
                            decoded
                        } catch (e: Exception) {
                            Log.error("N4K: failed to decode the layout tree", e)
                            null
                        }
                    }
                }
            // On failure the previous output is kept.
            if (decodedTree == null) {
                failed.send()
            } else {
                mutableOutput.value =
                    News4000LayoutOutput(decodedTree, input.assetAccess, input.fonts, input.scale)
            }
            mutableIsLoading.value = false
        }
    }

    fun freeMemory() {
        // A cancelled job may never reach the end of load, so the loading flag is reset here.
        job?.cancel()
        job = null
        mutableOutput.value = null
        mutableIsLoading.value = false
    }
}
