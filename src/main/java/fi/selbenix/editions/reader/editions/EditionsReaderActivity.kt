/*
 * Hosts the reader for one issue presentation whose id arrives in the launching intent. It looks
 * up the presentation info, builds an EditionsReaderController around a heatmap collector held by
 * a view model, and renders the controller's Reader composable. Any exception during that setup
 * shows the intent's optional error message and finishes. Teardown always forwards onDestroy to
 * the controller but ends the reading session only when the activity is not being recreated for a
 * configuration change. Close events from outside and memory-trim levels are routed to finish()
 * and to the controller.
 */
package fi.selbenix.editions.reader.editions

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.RichieErrorReporting
import fi.selbenix.editions.reader.EditionsReader
import fi.selbenix.editions.reader.ExternalEvent
import fi.selbenix.editions.reader.ExternalEventReceiver
import kotlinx.coroutines.launch
import java.util.UUID

class EditionsReaderActivity : FragmentActivity() {
    /**
     * Stays null when no presentation info is found, so then only a close event with a null or
     * empty uuid list finishes this activity.
     */
    private var issueUuid: UUID? = null
    private var controller: EditionsReaderController? = null
    private var externalEventReceiver: ExternalEventReceiver? = null

    private fun displayCustomErrorToast() {
        intent.getStringExtra("errorMessage")?.let { message ->
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RichieErrorReporting.addBreadcrumb("EditionsReaderActivity onCreate, instance: ${System.identityHashCode(this)}, restored: ${savedInstanceState != null}")

        try {
            // A missing id throws into the catch below, which toasts the intent's message and
            // finishes.
            val issuePresentationId: String = intent.getStringExtra("MaggioReaderIssuePresentationIdentifier")
                ?: throw Exception("Issue presentation id not found")
            val presentationInfo = EditionsReader.getInstance().getPresentationInfo(issuePresentationId)
            presentationInfo?.let {
                issueUuid = UUID.fromString(it.issue.id)
                it.setProductTag(intent.getStringExtra("ProductTag"))
            }

            // viewModels keeps this view model across configuration changes, so the heatmap
            // collector outlives a rotation while the controller is rebuilt.
            val viewModel: EditionsReaderViewModel by viewModels {
                EditionsReaderViewModel.Factory(presentationInfo?.issue?.id ?: "")
            }

            controller = EditionsReaderController(
                activity = this@EditionsReaderActivity,
                lifecycleScope = lifecycleScope,
                presentationId = issuePresentationId,
                heatmapCollector = viewModel.heatmapCollector,
            ).also {
                // Only a fresh start begins a reading session, matching onDestroy, which skips
                // didEndReading during configuration changes.
                if (savedInstanceState == null) {
                    it.didBeginReading()
                }
            }

            setContent {
                controller?.Reader()
            }
        } catch (e: Exception) {
            displayCustomErrorToast()
            finish()
        }

        externalEventReceiver = ExternalEventReceiver(this).apply {
            events?.subscribeBy(
                onNext = { event ->
                    when (event) {
                        is ExternalEvent.CloseEdition -> {
                            val uuidsToCloseEdition = event.uuids
                            // A null or empty list closes every reader; otherwise only a listed
                            // issue closes, e.g. uuids [A, B] closes the reader for B but not for
                            // C.
                            if (uuidsToCloseEdition == null || uuidsToCloseEdition.isEmpty() || uuidsToCloseEdition.contains(issueUuid)) {
                                finish()
                            }
                        }
                    }
                },
            )?.ignoreDisposable()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RichieErrorReporting.addBreadcrumb("EditionsReaderActivity onDestroy, instance: ${System.identityHashCode(this@EditionsReaderActivity)}, issue uuid: $issueUuid, isChangingConfigurations: $isChangingConfigurations")

        // The controller is torn down on every destroy; didEndReading runs afterwards and deletes
        // the presentation info, so skipping it on rotation leaves the info for the recreated
        // activity to look up.
        controller?.onDestroy()
        externalEventReceiver?.onDestroy()
        externalEventReceiver = null
        if (!isChangingConfigurations) {
            controller?.didEndReading()
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // emit can suspend until subscribers receive the level, so it is launched instead of
        // blocking the callback.
        lifecycleScope.launch {
            controller?.onTrimMemoryFlow?.emit(level)
        }
    }
}
