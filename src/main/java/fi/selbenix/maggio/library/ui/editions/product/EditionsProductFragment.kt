/*
 * Once the editions standalone is ready, onViewCreated starts three collectors in the view's
 * scope. One sends taps to the tap handler, one sends active downloads to the visible cells, and
 * one passes the content provider's models to show. show rebuilds the whole adapter chain for each
 * model and resets the span lookup to match it. The chain is one latest-edition adapter, then a
 * header adapter and an editions adapter per section. Download states reach the cells through
 * boundCells and latestCell, which the holders fill as they bind, so a change in downloads updates
 * the visible cells without rebinding.
 */
package fi.selbenix.maggio.library.ui.editions.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.common.IntSize
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.editions.EditionDownloadState
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.EditionsLatestEditionViewBinding
import fi.selbenix.maggio.library.standalone.databinding.MEditionsSectionHeaderBinding
import fi.selbenix.maggio.library.standalone.databinding.MFragmentIssuesRecyclerGridBinding
import fi.selbenix.maggio.library.standalone.databinding.MRecyclerGridItemIssueBinding
import fi.selbenix.maggio.library.ui.RefreshableEditionsContainerController
import fi.selbenix.maggio.library.ui.TabConfigEquality
import fi.selbenix.maggio.library.ui.editions.latesteditions.showDownloadState
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * A product tab: the product's latest edition on top, then its older editions in sections by month
 * or year (see [EditionsProductFragmentContentProvider]); a section without its editions loads them
 * when its header is tapped. A tapped edition is downloaded or opened by the tap handler.
 */
class EditionsProductFragment : Fragment(), TabConfigEquality, EditionTapSource {
    private var binding: MFragmentIssuesRecyclerGridBinding? = null
    /**
     * Set once the standalone is ready. Covers are requested through it with ?., so none load
     * before then.
     */
    private var standalone: EditionsStandalone? = null
    /**
     * Kept so that a header tap can call updateWithExpandedSection on the provider of the current
     * view.
     */
    private var contentProvider: EditionsProductFragmentContentProvider? = null
    /**
     * The latest state per edition id. An edition missing from it shows no progress and no
     * spinner.
     */
    private var downloads: Map<java.util.UUID, EditionDownloadState> = emptyMap()
    /**
     * The cell that shows each edition right now. A cell is under one key at most, because bind
     * first removes its old entry. Cleared with the view.
     */
    private val boundCells = mutableMapOf<Edition, MRecyclerGridItemIssueBinding>()
    /**
     * The latest edition's cell as last bound, so download changes can update its button and
     * indicators.
     */
    private var latestCell: Pair<Edition, EditionsLatestEditionViewBinding>? = null

    /**
     * Empty when the arguments hold no tags.
     */
    private val productTags: List<String> get() = requireArguments().getStringArray(KEY_PRODUCT_TAGS)?.toList() ?: emptyList()

    override val position: Int get() = requireArguments().getInt(KEY_POSITION)

    /**
     * Equal only for the same tags in the same order. A configuration with null tags never
     * matches.
     */
    override fun matches(configuration: TabConfiguration): Boolean = configuration.productTags?.toList() == productTags

    /**
     * extraBufferCapacity = 1 lets tryEmit from a click listener succeed without suspending. A tap
     * while that slot is full is dropped.
     */
    private val editionTappedMutableFlow = MutableSharedFlow<Edition>(extraBufferCapacity = 1)
    override fun getEditionTappedFlow(): SharedFlow<Edition> = editionTappedMutableFlow.asSharedFlow()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MFragmentIssuesRecyclerGridBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        val layoutManager = EditionsGridLayoutManager(requireContext())
        binding.mRecyclerGrid.layoutManager = layoutManager
        binding.mRecyclerGrid.addItemDecoration(EditionsProductFragmentMarginDecoration(layoutManager))
        // Hidden until the first model is shown.
        binding.mEmpty.visibility = View.GONE
        val scope = viewLifecycleOwner.lifecycleScope
        RefreshableEditionsContainerController(binding.mIssuesRefreshContainer, scope)

        scope.launch {
            val standalone = Provider.editionsStandalone.value() ?: return@launch
            this@EditionsProductFragment.standalone = standalone
            // launchIn(this) makes the collector a child of this coroutine, so it ends with the
            // view's scope.
            getEditionTappedFlow().onEach { standalone.editionTapHandler.handleTap(it) }.launchIn(this)
            standalone.downloadCoordinator.activeDownloadsFlow.onEach { active ->
                downloads = active.mapValues { it.value.state }
                boundCells.forEach { (edition, cell) -> showDownload(cell, edition) }
                latestCell?.let { (edition, cell) -> cell.showDownloadState(downloads[edition.id]) }
            }.launchIn(this)
            // Reads the default locale once, when the provider is built.
            val provider = EditionsProductFragmentContentProvider(productTags, standalone, this, Locale.getDefault())
            contentProvider = provider
            // A new model and an updated one are both shown by the same full rebuild.
            provider.contentFlow.onEach { update ->
                val model = when (update) {
                    is EditionsProductModelUpdate.New -> update.model
                    is EditionsProductModelUpdate.Update -> update.model
                }
                show(model, layoutManager)
            }.launchIn(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        boundCells.clear()
        latestCell = null
        binding = null
    }

    /**
     * A null model gives an empty ConcatAdapter and shows the empty view.
     */
    private fun show(model: EditionsProductModel?, layoutManager: GridLayoutManager) {
        val binding = binding ?: return
        binding.mEmpty.visibility = if (model == null) View.VISIBLE else View.GONE
        val adapters = mutableListOf<RecyclerView.Adapter<out RecyclerView.ViewHolder>>()
        model?.let {
            adapters += LatestEditionAdapter(it.bestEdition)
            it.sections.forEach { section ->
                adapters += HeaderAdapter(section)
                adapters += EditionsAdapter(section.editions)
            }
        }
        // With isolated view types off, each child adapter's own view type is used for the whole
        // list, so section cells are recycled across sections and the span lookup below can test
        // for EDITION.ordinal.
        val adapter = ConcatAdapter(ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build(), adapters)
        // The latest edition and the headers take a whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The lookup is replaced for each model because it reads this adapter. With a span
            // count of 3, the latest edition and each header cover 3 columns and each edition
            // covers 1.
            override fun getSpanSize(position: Int): Int =
                if (adapter.getItemViewType(position) == EditionsProductFragmentViewType.EDITION.ordinal) 1 else layoutManager.spanCount
        }
        binding.mRecyclerGrid.adapter = adapter
    }

    private fun coverInto(edition: Edition, width: Int, onCover: (android.graphics.Bitmap) -> Unit): Cancelable? {
        // At a width of 300 and a cover of 1000 × 1400, the height is 420. A cover width of 0
        // gives a square.
        val height = if (edition.coverSize.width > 0) width * edition.coverSize.height / edition.coverSize.width else width
        return standalone?.editions?.editionCoverProvider?.coverBitmapForEdition(edition, IntSize(width, height)) { bitmap, _ ->
            bitmap?.let(onCover)
        }
    }

    /**
     * Only DOWNLOADING shows the progress and only PREPARING_FOR_PRESENTATION shows the spinner.
     * Any other state hides both.
     */
    private fun showDownload(cell: MRecyclerGridItemIssueBinding, edition: Edition) {
        val state = downloads[edition.id]
        cell.mIssueLoadingProgress.visibility = if (state == EditionDownloadState.DOWNLOADING) View.VISIBLE else View.GONE
        cell.mPreparingSpinner.root.visibility = if (state == EditionDownloadState.PREPARING_FOR_PRESENTATION) View.VISIBLE else View.GONE
    }

    private inner class LatestEditionAdapter(private val edition: Edition) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = 1

        override fun getItemViewType(position: Int): Int = EditionsProductFragmentViewType.LATEST_EDITION.ordinal

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(EditionsLatestEditionViewBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The binding is rebuilt from the holder's view on each bind, because the holder keeps
            // none.
            val cell = EditionsLatestEditionViewBinding.bind(holder.itemView)
            cell.latestEditionTitle.text = edition.title
            cell.latestEditionDescription.text = edition.description
            cell.latestEditionDownloadReadButton.setOnClickListener { editionTappedMutableFlow.tryEmit(edition) }
            cell.latestEditionCover.setOnClickListener { editionTappedMutableFlow.tryEmit(edition) }
            cell.showDownloadState(downloads[edition.id])
            latestCell = edition to cell
            // The latest edition's cover is requested at twice the grid cell's target width.
            coverInto(edition, 2 * resources.getDimensionPixelSize(R.dimen.m_editions_grid_cell_target_width)) {
                cell.latestEditionCover.setImageBitmap(it)
            }
        }
    }

    private inner class HeaderAdapter(private val section: EditionsSection) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = 1

        override fun getItemViewType(position: Int): Int = EditionsProductFragmentViewType.HEADER.ordinal

        // The headers share one view type, so the first header's adapter creates every header: each is bound here.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(MEditionsSectionHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The binding is rebuilt from the holder's view on each bind, because the holder keeps
            // none.
            val header = MEditionsSectionHeaderBinding.bind(holder.itemView)
            header.mSectionTitle.text = section.title
            // A section whose editions are not loaded yet shows its indicator and loads on a tap.
            header.mSectionIndicator.visibility = if (section.editions.isEmpty()) View.VISIBLE else View.GONE
            // The emptiness is checked at tap time. A section whose editions are already shown
            // ignores taps.
            header.root.setOnClickListener {
                if (section.editions.isEmpty()) contentProvider?.updateWithExpandedSection(section)
            }
        }
    }

    private inner class EditionsAdapter(private val editions: List<Edition>) : RecyclerView.Adapter<EditionHolder>() {
        override fun getItemCount(): Int = editions.size

        override fun getItemViewType(position: Int): Int = EditionsProductFragmentViewType.EDITION.ordinal

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditionHolder =
            EditionHolder(MRecyclerGridItemIssueBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        /**
         * This adapter's positions start at 0 within its own section, so no header offset is
         * subtracted.
         */
        override fun onBindViewHolder(holder: EditionHolder, position: Int) = holder.bind(editions[position])
    }

    private inner class EditionHolder(val cell: MRecyclerGridItemIssueBinding) : RecyclerView.ViewHolder(cell.root) {
        private var coverRequest: Cancelable? = null

        fun bind(edition: Edition) {
            // Removes by identity, so a recycled cell stops receiving download states for the
            // edition it showed before.
            boundCells.entries.removeAll { it.value === cell }
            boundCells[edition] = cell
            cell.mName.text = edition.title
            // Selection is never shown in this tab.
            cell.mSelectedIssueOverlay.visibility = View.GONE
            showDownload(cell, edition)
            cell.root.setOnClickListener { editionTappedMutableFlow.tryEmit(edition) }
            // Cancels the cover still loading for the cell's last edition and clears the old image
            // before loading the new one.
            coverRequest?.cancel()
            cell.mImage.setImageDrawable(null)
            coverRequest = coverInto(edition, resources.getDimensionPixelSize(R.dimen.m_editions_grid_cell_target_width)) {
                cell.mImage.setImageBitmap(it)
            }
        }
    }

    companion object {
        private const val KEY_PRODUCT_TAGS = "productTags"
        private const val KEY_POSITION = "position"

        fun newInstance(productTags: Array<String>, position: Int): EditionsProductFragment =
            EditionsProductFragment().apply {
                arguments = Bundle().apply {
                    putStringArray(KEY_PRODUCT_TAGS, productTags)
                    putInt(KEY_POSITION, position)
                }
            }
    }
}
