/*
 * update rebuilds the row from scratch on each call. It cancels the last call's cover loads and
 * download subscription, removes the old cells, inflates one cell per edition, and then subscribes
 * to the coordinator's active downloads to set each cell's state. cells pairs each edition with
 * its binding, so the title color and later download states can be applied without rebuilding. The
 * download subscription runs in the scope passed to update, so it ends with that scope or with the
 * next update.
 */
package fi.selbenix.maggio.library.ui.editions.latesteditions

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.Edition
import fi.selbenix.editions.EditionCoverProvider
import fi.selbenix.maggio.library.editions.EditionDownloadState
import fi.selbenix.maggio.library.editions.EditionsDownloadCoordinator
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.EditionsLatestEditionViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * A row of editions, each a cell of editions_latest_edition_view: the cover, title, description
 * and a download/read button, with the download's progress from the coordinator. A tap on a cover
 * or a button is sent to [editionTappedFlow].
 */
class LatestEditionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    /**
     * extraBufferCapacity = 1 lets tryEmit from a click listener succeed without suspending. A tap
     * while that slot is full is dropped.
     */
    private val editionTappedMutableFlow = MutableSharedFlow<Edition>(extraBufferCapacity = 1)
    val editionTappedFlow: Flow<Edition> = editionTappedMutableFlow.asSharedFlow()

    /**
     * Kept so that cells built by later updates also get the color.
     */
    private var titleColor: Int? = null
    private var cells: List<Pair<Edition, EditionsLatestEditionViewBinding>> = emptyList()
    /**
     * Cover requests started by the last update. The next update cancels them before their cells
     * are removed.
     */
    private val coverRequests = mutableListOf<Cancelable>()
    /**
     * Subscription to the active downloads for the current cells. It is cancelled by the next
     * update.
     */
    private var downloadsJob: Job? = null

    init {
        orientation = HORIZONTAL
    }

    fun setIssuesTitleColor(color: Int) {
        titleColor = color
        cells.forEach { (_, cell) -> cell.latestEditionTitle.setTextColor(color) }
    }

    fun update(
        editions: List<Edition>,
        editionCoverProvider: EditionCoverProvider,
        downloadCoordinator: EditionsDownloadCoordinator,
        iconGravity: Int,
        layoutMode: LatestEditionsViewLayoutMode,
        scope: CoroutineScope,
    ) {
        // Old work is stopped before the old cells are removed, so no callback is left aimed at a
        // cell that is gone.
        coverRequests.forEach { it.cancel() }
        coverRequests.clear()
        downloadsJob?.cancel()
        removeAllViews()
        gravity = iconGravity

        val fillWidth = layoutMode == LatestEditionsViewLayoutMode.FILL_WIDTH ||
            layoutMode == LatestEditionsViewLayoutMode.FILL_WIDTH_EXTRA_HEIGHT
        // At density 2.0 in FILL_WIDTH, the cover is 2.0 * 240 = 480 px tall.
        val coverHeight = (resources.displayMetrics.density * coverHeightDp(layoutMode)).toInt()
        val inflater = LayoutInflater.from(context)
        cells = editions.mapIndexed { index, edition ->
            val cell = EditionsLatestEditionViewBinding.inflate(inflater, this, false)
            // Only the first cell has no divider. The divider is reached with ?. because the
            // binding can lack it.
            cell.divider?.visibility = if (index == 0) View.GONE else View.VISIBLE
            cell.latestEditionTitle.text = edition.title
            titleColor?.let { cell.latestEditionTitle.setTextColor(it) }
            cell.latestEditionDescription.text = edition.description
            cell.latestEditionDescription.visibility = if (edition.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            cell.latestEditionCover.contentDescription = edition.title
            cell.latestEditionCover.setOnClickListener { editionTappedMutableFlow.tryEmit(edition) }
            cell.latestEditionDownloadReadButton.setOnClickListener { editionTappedMutableFlow.tryEmit(edition) }

            // The cover keeps the edition's aspect ratio at the mode's height.
            val coverWidth = if (edition.coverSize.height > 0) coverHeight * edition.coverSize.width / edition.coverSize.height else coverHeight
            // At a height of 480 and a cover of 1000 × 1400, the width is 480 * 1000 / 1400 = 342
            // after integer division. A cover height of 0 gives a square.
            cell.latestEditionCover.layoutParams = cell.latestEditionCover.layoutParams.apply {
                width = coverWidth
                height = coverHeight
            }
            coverRequests += editionCoverProvider.coverBitmapForEdition(edition, IntSize(coverWidth, coverHeight)) { bitmap, _ ->
                bitmap?.let { cell.latestEditionCover.setImageBitmap(it) }
            }

            // In the fill-width modes, each cell gets zero width and weight 1, so the cells share
            // the row equally.
            val params = if (fillWidth) LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f) else LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            addView(cell.root, params)
            edition to cell
        }

        // Downloads are looked up by edition id. An edition with no active download gets null,
        // which hides both indicators and shows the download title.
        downloadsJob = downloadCoordinator.activeDownloadsFlow
            .onEach { downloads ->
                cells.forEach { (edition, cell) -> cell.showDownloadState(downloads[edition.id]?.state) }
            }
            .launchIn(scope)
    }

    /**
     * Heights in dp, converted to pixels above with the display density.
     */
    private fun coverHeightDp(layoutMode: LatestEditionsViewLayoutMode): Int = when (layoutMode) {
        LatestEditionsViewLayoutMode.FILL_WIDTH -> 240
        LatestEditionsViewLayoutMode.FILL_WIDTH_EXTRA_HEIGHT -> 320
        LatestEditionsViewLayoutMode.LESS_REDUCED_HEIGHT -> 200
        LatestEditionsViewLayoutMode.REDUCED_HEIGHT -> 160
    }
}

/** A latest edition cell's download state (also the product tab's): progress, preparing, and "Read issue" once downloaded. */
internal fun EditionsLatestEditionViewBinding.showDownloadState(state: EditionDownloadState?) {
    // Only DOWNLOADING shows the progress and only PREPARING_FOR_PRESENTATION shows the spinner.
    // Any other state, or null, hides both, and the button reads as read only for COMPLETED.
    issueLoadingProgress.visibility = if (state == EditionDownloadState.DOWNLOADING) View.VISIBLE else View.GONE
    issuePreparingSpinner.root.visibility =
        if (state == EditionDownloadState.PREPARING_FOR_PRESENTATION) View.VISIBLE else View.GONE
    latestEditionDownloadReadButton.setText(
        if (state == EditionDownloadState.COMPLETED) R.string.ui_read_issue_button_title else R.string.ui_download_issue_button_title,
    )
}
