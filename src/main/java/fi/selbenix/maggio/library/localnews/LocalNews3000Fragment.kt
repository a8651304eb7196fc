/*
 * Hosts the local news screen for one tab group. The group id travels in the fragment arguments.
 * Once the view exists, a coroutine awaits the shared providers, looks up the group's config and
 * builds a controller around the inflated binding. The controller is published through a deferred,
 * so configuration changes, edit clicks and teardown reach it only once it is ready. Each new view
 * gets a fresh deferred, which is cancelled when that view is destroyed.
 */
package fi.selbenix.maggio.library.localnews

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.selbenix.common.coroutines.getCompletedValue
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.standalone.databinding.MLocalN3kContainerBinding
import fi.selbenix.maggio.library.ui.applyEdgeToEdgeInsets
import kotlinx.coroutines.CompletableDeferred

class LocalNews3000Fragment : Fragment() {
    companion object {
        private const val TAB_GROUP_NAME_KEY = "TAB_GROUP_NAME_KEY"

        /**
         * The id is read back in onViewCreated; if it is missing or the config provider has no
         * group for it, no controller is built.
         */
        fun create(tabGroupId: String): LocalNews3000Fragment {
            return LocalNews3000Fragment().apply {
                arguments = Bundle().apply {
                    putString(TAB_GROUP_NAME_KEY, tabGroupId)
                }
            }
        }
    }

    /**
     * Callers use the safe-call operator, so they do nothing while getCompletedValue yields null.
     */
    private var controller: CompletableDeferred<LocalNews3000FragmentController> = CompletableDeferred()
    private var binding: MLocalN3kContainerBinding? = null

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)

        controller.getCompletedValue()?.onConfigurationChanged(configuration)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewBinding = MLocalN3kContainerBinding.inflate(inflater, container, false).also {
            binding = it
        }

        // Pushes the toolbar below the top inset, so a 24px top inset gives a 24px top margin.
        applyEdgeToEdgeInsets { insets ->
            viewBinding.localNewsToolbar.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insets.top
            }
        }

        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // A finished controller is cleaned up first; cancelling a deferred that is still pending
        // lets the check in onViewCreated stop building.
        controller.getCompletedValue()?.cleanup()
        controller.cancel()
        // A coroutine still awaiting providers sees this null and quits before touching views.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        controller = CompletableDeferred()
        // Keeps this view's deferred in a local, so the cancellation check refers to it even after
        // the field is replaced.
        val deferred = controller
        lifecycleScope.launchWithOuterScope {
            val tabGroupConfigProvider = Provider.asyncSingle {
                it.tabGroupConfigProvider
            }.valueOrNull() ?: return@launchWithOuterScope

            val newsFeedsUpdatedNotifier = Provider.asyncSingle {
                it.newsFeedsUpdatedNotifier
            }.valueOrNull() ?: return@launchWithOuterScope

            val tabGroupName = arguments?.getString(TAB_GROUP_NAME_KEY)
            val tabGroupConfig = tabGroupName?.let(tabGroupConfigProvider::getGroupConfig) ?: return@launchWithOuterScope
            // Null when the view was destroyed while the providers were being awaited; the
            // controller is then never built. The same holds when the view was replaced meanwhile.
            val viewBinding = binding ?: return@launchWithOuterScope
            if (deferred.isCancelled) return@launchWithOuterScope

            viewBinding.localNewsToolbar.mLocalNewsTitle.text = tabGroupConfig.name

            // Reads the field at click time, so clicks before the controller exists are ignored.
            viewBinding.localNewsToolbar.mLocalNewsEditButton.setOnClickListener {
                controller.getCompletedValue()?.onEditButtonClicked()
            }

            // Runs in the view lifecycle scope, so its work ends with this view.
            val controller = LocalNews3000FragmentController(
                requireActivity(),
                viewBinding,
                viewLifecycleOwner.lifecycleScope,
                Provider.static.localNewsFeedIdListManager,
                Provider.static.userProfile,
                tabGroupName,
                Provider.static.assetPackHtmlProvider,
                newsFeedsUpdatedNotifier,
                tabGroupConfig,
            )

            this@LocalNews3000Fragment.controller.complete(controller)
        }
    }
}
