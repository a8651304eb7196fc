/*
 * Hosts a tab-group news screen whose controller is built by a coroutine after the view is created
 * and published through a CompletableDeferred. Lifecycle, tab and edit-button callbacks reach the
 * controller only when getCompletedValue yields one, so events arriving before setup finishes are
 * dropped. Destroying the view cleans up and cancels the deferred. The setup coroutine checks for
 * that cancellation after its awaits, so it does not build a controller for a gone view.
 */
package fi.selbenix.maggio.library.localnews

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import fi.selbenix.common.coroutines.getCompletedValue
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.common.ui.tabbar.TabReselection
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.n4k.News4000Bundle
import fi.selbenix.maggio.library.n4k.News4000FeedListSources
import fi.selbenix.maggio.library.standalone.databinding.MLocalN3kContainerBinding
import fi.selbenix.maggio.library.ui.applyEdgeToEdgeInsetsConsideringBottomTabBar

import kotlinx.coroutines.CompletableDeferred

class LocalNewsFragment : Fragment(), TabReselection {
    /**
     * Replaced with a fresh deferred in each onViewCreated, so a controller from a destroyed view
     * is not reached through a new one.
     */
    private var controller: CompletableDeferred<LocalNewsFragmentController> = CompletableDeferred()
    /**
     * Non-null only between onCreateView and onDestroyView; the setup coroutine reads it and gives
     * up when it is null.
     */
    private var binding: MLocalN3kContainerBinding? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = MLocalN3kContainerBinding.inflate(inflater, container, false)
        this.binding = binding
        // Moves the toolbar below the top inset through its top margin, and gives the scroll view
        // the bottom padding the helper computes for the tab bar.
        applyEdgeToEdgeInsetsConsideringBottomTabBar { insets, paddingBottom ->
            binding.localNewsToolbar.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insets.top
            }
            binding.mN3kContentScrollView.updatePadding(
                bottom = paddingBottom,
            )
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleanup runs before cancel. If setup is still awaiting, cancel marks the deferred so the
        // coroutine's isCancelled check stops it.
        controller.getCompletedValue()?.cleanup()
        controller.cancel()
        binding = null
    }

    override fun onTabReselected() {
        controller.getCompletedValue()?.scrollToTop()
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        controller.getCompletedValue()?.onConfigurationChanged(configuration)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The local copy lets the coroutine check this view's deferred even if a later
        // onViewCreated replaces the field.
        this.controller = CompletableDeferred()
        val deferred = this.controller
        lifecycleScope.launchWithOuterScope {
            // Each missing dependency, argument or group config ends setup without a controller,
            // so the deferred stays incomplete and forwarding calls do nothing.
            val tabGroupConfigProvider = Provider.asyncSingle { it.tabGroupConfigProvider }.valueOrNull() ?: return@launchWithOuterScope
            val notifier = Provider.asyncSingle { it.newsFeedsUpdatedNotifier }.valueOrNull() ?: return@launchWithOuterScope
            val tabGroupName = arguments?.getString(TAB_GROUP_NAME_KEY)
            val tabGroupConfig = tabGroupName?.let(tabGroupConfigProvider::getGroupConfig) ?: return@launchWithOuterScope
            val binding = binding ?: return@launchWithOuterScope
            // Feed list sources are awaited only when a current bundle exists; otherwise the
            // controller receives null.
            val n4kFeedListSources = if (News4000Bundle.INSTANCE.current() != null) {
                News4000FeedListSources.await(requireContext())
            } else {
                null
            }
            // The view this setup belongs to may have been destroyed while awaiting.
            if (deferred.isCancelled) return@launchWithOuterScope

            // Set up toolbar
            binding.localNewsToolbar.mLocalNewsTitle.text = tabGroupConfig.name
            // Looks up the controller at click time, so clicks before setup completes are ignored.
            binding.localNewsToolbar.mLocalNewsEditButton.setOnClickListener {
                this@LocalNewsFragment.controller.getCompletedValue()?.onEditButtonClicked()
            }

            // Receives the view lifecycle scope, tying its coroutines to the view rather than the
            // fragment.
            val controller = LocalNewsFragmentController(
                requireActivity(),
                binding,
                viewLifecycleOwner.lifecycleScope,
                Provider.static.localNewsFeedIdListManager,
                Provider.static.userProfile,
                tabGroupName,
                n4kFeedListSources,
                Provider.static.assetPackHtmlProvider,
                notifier,
                tabGroupConfig,
            )
            // Publishing the controller is what enables forwarding in onTabReselected,
            // onConfigurationChanged, onDestroyView and the edit button.
            this@LocalNewsFragment.controller.complete(controller)
        }
    }
    companion object {
        private const val TAB_GROUP_NAME_KEY = "TAB_GROUP_NAME_KEY"

        /**
         * The tab group name stored here is read back in onViewCreated under the same key; without
         * it, setup stops.
         */
        fun create(tabGroupName: String)= LocalNewsFragment().apply {
            arguments = Bundle().apply {
                putString(TAB_GROUP_NAME_KEY, tabGroupName)
            }
        }
    }

}
