/*
 * Shows the lists that DownloadedEditionsFragmentContentProvider emits. onViewCreated waits for
 * the editions standalone, keeps it in a field, builds the content provider with the download
 * coordinator and deleter, starts collecting its content flow and only then calls load. Each list
 * goes through showEditions, which redraws the grid, asks for the disk usage to refresh the
 * header, and gives the list to the edit mode. Taps go through the edit mode to the standalone's
 * tap handler and deletions go to its editions deleter, so both do nothing until the standalone
 * has been set.
 */
package fi.selbenix.maggio.library.ui.editions.downloads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.editions.loadEditionCover
import fi.selbenix.maggio.library.standalone.databinding.FragmentDownloadedEditionsBinding
import fi.selbenix.maggio.library.standalone.databinding.MEditionsSectionHeaderBinding
import fi.selbenix.maggio.library.standalone.databinding.MRecyclerGridItemIssueBinding
import fi.selbenix.maggio.library.ui.editions.DeleteItemsEditMode
import fi.selbenix.maggio.library.ui.editions.product.DownloadedEditionsFragmentMarginDecoration
import fi.selbenix.maggio.library.ui.editions.product.EditionsGridLayoutManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * The downloads tab: a grid of the downloaded editions, newest first, under a header with the disk
 * space they take. A tap opens an edition; in edit mode taps select editions, which the toolbar
 * deletes.
 */
class DownloadedEditionsFragment : Fragment() {
    private var binding: FragmentDownloadedEditionsBinding? = null
    /**
     * The list the adapter draws, one row per edition after the header. showEditions is the only
     * place that sets it.
     */
    private var editions: List<Edition> = emptyList()
    private var editMode: DeleteItemsEditMode<Edition>? = null
    /**
     * Null until the first disk-usage answer. Until then the header's title is set to null.
     */
    private var diskUsageBytes: Long? = null
    /**
     * Set once the standalone is ready. Before that, taps, deletions and disk usage go through ?.
     * and do nothing.
     */
    private var standalone: EditionsStandalone? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentDownloadedEditionsBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing is set up if the binding is already gone.
        val binding = binding ?: return
        val layoutManager = EditionsGridLayoutManager(requireContext())
        // The header takes a whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With a span count of 3, the header covers all 3 columns and each edition covers 1.
            override fun getSpanSize(position: Int): Int = if (position == 0) layoutManager.spanCount else 1
        }
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addItemDecoration(DownloadedEditionsFragmentMarginDecoration(layoutManager))
        binding.recyclerView.adapter = adapter

        // Each selected edition is handed to the deleter to delete in the background. The grid is
        // not changed here. The trailing lambda redraws positions 1 to editions.size so their
        // selection overlays follow the edit mode.
        editMode = DeleteItemsEditMode(binding.mDeleteItemsToolbar, { selected ->
            standalone?.editionsDeleter?.let { deleter -> selected.forEach { deleter.deleteEditionInBackground(it) } }
        }) { adapter.notifyItemRangeChanged(1, editions.size) }

        viewLifecycleOwner.lifecycleScope.launch {
            val standalone = Provider.editionsStandalone.value() ?: return@launch
            this@DownloadedEditionsFragment.standalone = standalone
            // Built once per view, so a recreated view gets its own provider and collector.
            val contentProvider = DownloadedEditionsFragmentContentProvider(
                standalone, standalone.downloadCoordinator, standalone.editionsDeleter, this)
            // Collecting from here on, so that the first load is not emitted before anyone takes it.
            launch(start = CoroutineStart.UNDISPATCHED) { contentProvider.contentFlow.collect { showEditions(it) } }
            // The UNDISPATCHED start above runs the collector at once, up to its first suspension
            // inside collect, so it is already subscribed when load runs.
            contentProvider.load()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        editMode = null
        binding = null
    }

    /**
     * Each new list also starts a fresh disk-usage query. Its callback stores the bytes and
     * redraws only the header at position 0.
     */
    private fun showEditions(editions: List<Edition>) {
        this.editions = editions
        binding?.empty?.visibility = if (editions.isEmpty()) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
        standalone?.editions?.editionsDiskUsageProvider?.totalDiskUsageByDownloadedEditionsInBytes { bytes ->
            diskUsageBytes = bytes
            adapter.notifyItemChanged(0)
        }
        editMode?.items = editions
    }

    private fun onEditionTapped(edition: Edition) {
        // Ignored while there is no edit mode. Otherwise the edit mode decides whether the tap
        // reaches the tap handler.
        editMode?.tap(edition) { standalone?.editionTapHandler?.handleTap(it) }
    }

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // One header row plus one row per edition, so an empty list still gives one item.
        override fun getItemCount(): Int = 1 + editions.size

        override fun getItemViewType(position: Int): Int =
            (if (position == 0) DownloadedEditionsFragmentViewType.HEADER else DownloadedEditionsFragmentViewType.EDITION).ordinal

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == DownloadedEditionsFragmentViewType.HEADER.ordinal) {
                HeaderHolder(MEditionsSectionHeaderBinding.inflate(inflater, parent, false))
            } else {
                EditionHolder(MRecyclerGridItemIssueBinding.inflate(inflater, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The header shows the bytes in whole mebibytes, rounded down: 5,500,000 / 1,048,576
            // gives 5. Edition rows map back into editions with position - 1.
            when (holder) {
                is HeaderHolder -> holder.cell.mSectionTitle.text =
                    diskUsageBytes?.let { getString(R.string.ui_downloaded_editions_disk_usage, it / (1024 * 1024)) }
                is EditionHolder -> holder.bind(editions[position - 1])
            }
        }
    }

    /**
     * Not inner, because it needs nothing from the fragment.
     */
    private class HeaderHolder(val cell: MEditionsSectionHeaderBinding) : RecyclerView.ViewHolder(cell.root)

    private inner class EditionHolder(val cell: MRecyclerGridItemIssueBinding) : RecyclerView.ViewHolder(cell.root) {
        private var coverRequest: fi.selbenix.common.interfaces.Cancelable? = null

        fun bind(edition: Edition) {
            cell.mName.text = edition.title
            cell.mSelectedIssueOverlay.visibility = if (editMode?.isSelected(edition) == true) View.VISIBLE else View.GONE
            // Progress and preparing indicators are always hidden in this grid.
            cell.mIssueLoadingProgress.visibility = View.GONE
            cell.mPreparingSpinner.root.visibility = View.GONE
            cell.root.setOnClickListener { onEditionTapped(edition) }
            // Cancels the cover still loading for the cell's last edition before loading the new
            // one.
            coverRequest?.cancel()
            coverRequest = cell.loadEditionCover(edition, standalone)
        }
    }
}
