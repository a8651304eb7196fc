/*
 * Builds a grid of covers from the springboard config carried in the fragment's arguments. Once
 * the view exists, it waits for the shared editions standalone, asks it for one edition per
 * product tag in turn, and puts the result in a new adapter. Each event on the standalone's update
 * flow runs the same lookup again and swaps the adapter. The first load and the update collection
 * both run in the view lifecycle scope, so they stop when the view goes. Taps go through onTap,
 * which reads the tab list from the arguments to choose between switching tabs and passing the
 * edition to the standalone's tap handler.
 */
package fi.selbenix.maggio.library.ui.editions.springboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.editions.Edition
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.editions.EditionsStandalone
import fi.selbenix.maggio.library.model.SpringboardConfig
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.ui.editions.loadEditionCover
import fi.selbenix.maggio.library.standalone.databinding.MFragmentIssuesRecyclerGridBinding
import fi.selbenix.maggio.library.standalone.databinding.MRecyclerGridItemIssueBinding
import fi.selbenix.maggio.library.ui.SpringboardTab
import fi.selbenix.maggio.library.ui.TabConfigEquality
import fi.selbenix.maggio.library.ui.editions.product.SpringboardGridLayoutManager
import fi.selbenix.maggio.library.ui.editions.product.SpringboardMarginDecoration
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * A springboard tab: the latest edition of each of the springboard's products, in its order, as a
 * grid of covers. A tapped cover shows the product's own tab when one lists the product, else the
 * edition is downloaded or opened by the tap handler.
 */
class EditionsSpringboardFragment : Fragment(), TabConfigEquality {
    /**
     * Set in onCreateView and cleared in onDestroyView. Every user checks for null, so a load that
     * finishes after the view is gone draws nothing.
     */
    private var binding: MFragmentIssuesRecyclerGridBinding? = null
    /**
     * Assigned inside onViewCreated's coroutine before the first call to show, so any bound cell
     * and any tap see it set.
     */
    private var standalone: EditionsStandalone? = null

    /**
     * Parsed on first access from the JSON that newInstance stores. It needs the arguments, so it
     * must not be read before they are set.
     */
    private val springboardConfig: SpringboardConfig by lazy {
        Gson().fromJson(requireArguments().getString(KEY_CONFIG), SpringboardConfig::class.java)
    }

    /**
     * Read from the arguments again on each access. newInstance stores an ArrayList of the tabs,
     * which is what makes this unchecked cast hold.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private val tabs: List<SpringboardTab> get() = requireArguments().getSerializable(KEY_TABS) as List<SpringboardTab>

    override val position: Int get() = requireArguments().getInt(KEY_POSITION)

    /**
     * Two springboard tabs match when their product tag lists are equal in content and order. A
     * configuration without a springboard config gives null, which never equals this fragment's
     * list.
     */
    override fun matches(configuration: TabConfiguration): Boolean =
        configuration.springboardConfig?.productTags == springboardConfig.productTags

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        MFragmentIssuesRecyclerGridBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // The decoration gets the same layout manager, so margins follow the springboard config
        // the grid is laid out with.
        val layoutManager = SpringboardGridLayoutManager(requireContext(), springboardConfig)
        binding.mRecyclerGrid.layoutManager = layoutManager
        binding.mRecyclerGrid.addItemDecoration(SpringboardMarginDecoration(layoutManager))
        // Runs in the view lifecycle scope, so the wait for the standalone, the first load and the
        // update collection all end with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            // If the provider yields null, nothing is loaded and the grid stays without an
            // adapter.
            val standalone = Provider.editionsStandalone.value() ?: return@launch
            this@EditionsSpringboardFragment.standalone = standalone
            // launchIn(this) collects in a child of this coroutine, and each update reloads the
            // latest edition of every product. The next line does the first load without waiting
            // for an update.
            standalone.updateFlow.onEach { show(latestEditions(standalone)) }.launchIn(this)
            show(latestEditions(standalone))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** Products without an edition, or whose lookup fails, are left out. */
    private suspend fun latestEditions(standalone: EditionsStandalone): List<Edition> =
        springboardConfig.productTags.mapNotNull { product ->
            suspendCoroutine { continuation ->
                standalone.editions.editionProvider.editions(listOf(product), limit = 1).next { editions ->
                    continuation.resume(editions.getOrNull()?.editions?.firstOrNull())
                }
            }
        }

    /**
     * Builds a new adapter on each call, so every load rebinds every cell. The empty view shows
     * only when no product yielded an edition.
     */
    private fun show(editions: List<Edition>) {
        val binding = binding ?: return
        binding.mEmpty.visibility = if (editions.isEmpty()) View.VISIBLE else View.GONE
        binding.mRecyclerGrid.adapter = ProductsAdapter(editions)
    }

    private fun onTap(edition: Edition) {
        // The first tab whose product tags include the edition's product wins. If no tab matches,
        // or there is no library view controller, the edition goes to the standalone's tap handler
        // instead.
        val tab = tabs.firstOrNull { it.productTags.contains(edition.productTag) }
        val libraryViewController = Provider.libraryViewController.value
        if (tab != null && libraryViewController != null) {
            libraryViewController.showTab(tab.identifier)
        } else {
            standalone?.editionTapHandler?.handleTap(edition)
        }
    }

    /**
     * Holds a fixed list of editions that is never changed in place; show replaces the whole
     * adapter instead.
     */
    private inner class ProductsAdapter(private val editions: List<Edition>) : RecyclerView.Adapter<ProductHolder>() {
        override fun getItemCount(): Int = editions.size

        override fun getItemViewType(position: Int): Int = EditionsSpringboardFragmentViewType.PRODUCT.ordinal

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductHolder =
            ProductHolder(MRecyclerGridItemIssueBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ProductHolder, position: Int) = holder.bind(editions[position])
    }

    private inner class ProductHolder(val cell: MRecyclerGridItemIssueBinding) : RecyclerView.ViewHolder(cell.root) {
        /**
         * The cover load in flight for this holder. It is canceled before the next bind, so a
         * recycled cell does not receive an older edition's cover.
         */
        private var coverRequest: Cancelable? = null

        fun bind(edition: Edition) {
            cell.mName.text = edition.productName
            // Springboard cells never show selection or download progress. These views are hidden
            // again on every bind because cells are recycled.
            cell.mSelectedIssueOverlay.visibility = View.GONE
            cell.mIssueLoadingProgress.visibility = View.GONE
            cell.mPreparingSpinner.root.visibility = View.GONE
            cell.root.setOnClickListener { onTap(edition) }
            coverRequest?.cancel()
            coverRequest = cell.loadEditionCover(edition, standalone)
        }
    }

    companion object {
        private const val KEY_CONFIG = "springboardConfig"
        private const val KEY_TABS = "tabs"
        private const val KEY_POSITION = "position"

        fun newInstance(springboardConfig: SpringboardConfig, tabs: List<SpringboardTab>, position: Int): EditionsSpringboardFragment =
            EditionsSpringboardFragment().apply {
                arguments = Bundle().apply {
                    // The config is stored as JSON and read back through Gson in
                    // springboardConfig. The tabs are copied into an ArrayList so the bundle holds
                    // a Serializable list.
                    putString(KEY_CONFIG, Gson().toJson(springboardConfig))
                    putSerializable(KEY_TABS, ArrayList(tabs))
                    putInt(KEY_POSITION, position)
                }
            }
    }
}
