/*
 * Holds the state of one reader session for a presentation id. Its init fetches the presentation
 * info, throwing when it is absent. It then builds the initial model and analytics and reports the
 * start of the issue's rendering context. It also launches lifecycle-scope coroutines that prepare
 * an optional reflow session and forward heatmap payloads to analytics. Reader() wires the model,
 * progress store, bookmarks gateway, trim-memory flow and callbacks into the EditionsReader
 * composable and keeps the latest model it reports. The host must call didBeginReading on a fresh
 * start, onDestroy on each destruction, and didEndReading only when reading really ends, since
 * that deletes the shared presentation info.
 */
package fi.selbenix.editions.reader.editions

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.LifecycleCoroutineScope
import fi.selbenix.editions.internal.provider.ProductTag
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.editions.reader.reflow.EditionsReflowReaderSession
import fi.selbenix.editions.reader.bookmarks.BookmarksGateway
import fi.selbenix.editions.reader.editions.ads.EditionsDynamicAdProvider
import fi.selbenix.editions.reader.editions.ads.EditionsReaderDynamicAdsViewModelUpdater
import fi.selbenix.editions.reader.editions.ads.EditionsReaderDynamicAdsViewModelUpdaterKt
import fi.selbenix.editions.reader.editions.compose.EditionsReader
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderAnalytics
import fi.selbenix.editions.reader.editions.analytics.EditionsReaderEvent
import fi.selbenix.editions.reader.editions.analytics.heatmap.EditionsHeatmapCollector
import fi.selbenix.editions.reader.rendering.IssueRenderingLifecycleListener
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.util.Objects
import java.util.UUID

internal class EditionsReaderController(
    private val activity: Activity,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val config: EditionsReaderConfiguration = EditionsReaderControllerKt.getConfiguration(),
    private val presentationId: String,
    heatmapCollector: EditionsHeatmapCollector,
) {
    /**
     * When the configuration disables heatmaps this is null, and every later use is null-safe, so
     * no heatmap work happens.
     */
    private val heatmapCollector: EditionsHeatmapCollector? = when {
        config.heatmapCollectorEnabled -> heatmapCollector
        else -> null
    }

    private val bookmarksGateway: BookmarksGateway? = EditionsReaderControllerKt.getBookmarksGateway()

    private val progressStore = ReadingProgressStore(activity)

    private val presentationInfo: EditionsReader.IssuePresentationInfo
    /**
     * The model handed to the composable; readerViewModel starts as the same object and is
     * replaced through onModelUpdated.
     */
    private var initialReaderViewModel: EditionsReaderModel
    /**
     * Tracks the newest model reported by the composable, so onDestroy invalidates the current
     * model rather than the initial one.
     */
    private var readerViewModel: EditionsReaderModel

    /**
     * No replay or buffer, so levels emitted while nothing collects are dropped.
     */
    val onTrimMemoryFlow = MutableSharedFlow<Int>()

    /** The issue's reader mode session, once its reflow sidecar is in place; null without reader mode. */
    private var reflowSession: EditionsReflowReaderSession? by mutableStateOf(null)

    private val renderingLifecycleListener: IssueRenderingLifecycleListener
    internal val analytics: EditionsReaderAnalytics

    init {
        // error() throws IllegalStateException; the activity catches it, toasts and finishes.
        presentationInfo = EditionsReader.getInstance().getPresentationInfo(presentationId) ?: error("Presentation info not found")
        renderingLifecycleListener = presentationInfo.renderingLifecycleListener
        initialReaderViewModel = EditionModelKt.presentationInfoToEditionsReaderModel(presentationInfo, EditionsReader.getInstance().adManager)
        readerViewModel = initialReaderViewModel

        analytics = EditionsReaderAnalytics(
            activity,
            initialReaderViewModel.edition,
            Objects.requireNonNull(presentationInfo.analyticsListener),
        )

        renderingLifecycleListener.issueRenderingContextDidBeginForIssue(presentationInfo.issue.id)

        // Reader mode is prepared asynchronously; because reflowSession is Compose state, Reader
        // recomposes once it is set, and it stays null when prepareReaderStore returns null.
        EditionsReader.getInstance().reflow?.let { reflow ->
            val issue = presentationInfo.issue.issue
            lifecycleScope.launch {
                val id = UUID.fromString(issue.id)
                val org = ProductTag.fromString(issue.productTag.orEmpty()).organization
                reflow.prepareReaderStore(id, org, issue.issueFileSource.issueContentsDir, issue)?.let {
                    reflowSession = reflow.makeReaderSession(id, it, issue, lifecycleScope)
                }
            }
        }

        this.heatmapCollector?.let { collector ->
            lifecycleScope.launch {
                // Collects until lifecycleScope is cancelled, turning each payload into a
                // DidReadSpread analytics event.
                collector.heatmapPayloadFlow.collect { payload ->
                    analytics.handleEvent(EditionsReaderEvent.DidReadSpread(payload))
                }
            }
        }
    }

    @Composable
    fun Reader() {
        EditionsReader(
            model = initialReaderViewModel,
            store = progressStore,
            gateway = bookmarksGateway,
            pageEventsFlow = onTrimMemoryFlow,
            onEvent = analytics::handleEvent,
            onModelUpdated = {
                readerViewModel = it
            },
            onBack = {
                activity.finish()
            },
            heatmapCollector = heatmapCollector,
            adsViewModelUpdaterProvider = { model -> dynamicAdsViewModelUpdater(initialReaderViewModel, model) },
            reflowSession = reflowSession,
        )
    }

    @Composable
    private fun dynamicAdsViewModelUpdater(model: EditionsReaderModel, currentModel: EditionsReaderModel): EditionsReaderDynamicAdsViewModelUpdater? {
        // Returns null when the edition has no ad slot name or dynamic ads are off; the provider
        // is remembered per slot name, so it is only rebuilt when the name changes.
        return model.edition.adSlotName?.takeIf { config.useDynamicAds }?.let { adSlotName ->
            val dynamicAdProvider = remember(adSlotName) {
                EditionsDynamicAdProvider(
                    Objects.requireNonNull(
                        EditionsReader.getInstance().adManager,
                    ),
                    adSlotName,
                )
            }
            EditionsReaderDynamicAdsViewModelUpdaterKt.rememberDynamicAdsViewModelUpdater(model, currentModel, dynamicAdProvider, currentComposer, 0)
        }
    }

    fun didBeginReading() {
        analytics.didBeginReading()
    }

    fun didEndReading() {
        // Ends the heatmap session and analytics before deleting the presentation info, after
        // which presentationId no longer resolves.
        heatmapCollector?.endSession()
        analytics.didEndReading()

        EditionsReader.getInstance().deletePresentationInfo(presentationId)
    }

    fun onDestroy() {
        // Runs on every destroy, including rotations, whereas the whole heatmap session ends only
        // in didEndReading.
        heatmapCollector?.endSpreadSession()
        renderingLifecycleListener.issueRenderingContextDidEndForIssue(presentationInfo.issue.id)
        readerViewModel.invalidate()
        // Only a prepared reflow session needs closing; none exists when reflow was unavailable or
        // preparation had not finished.
        reflowSession?.close()
    }
}
