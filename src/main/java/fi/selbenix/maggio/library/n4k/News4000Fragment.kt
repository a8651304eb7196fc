/*
 * Shows one news feed page whose work is done by a News4000FragmentController that is built
 * asynchronously once the view exists. The controller is held in a CompletableDeferred, and each
 * lifecycle, visibility, page-selection and configuration callback suspends on it before
 * forwarding. onViewCreated replaces the deferred, gathers the providers and completes it.
 * onDestroyView cleans up and cancels it, so a recreated view starts with a fresh deferred. The
 * page-selection flag is recorded immediately, so a controller built later starts in the right
 * active state.
 */
package fi.selbenix.maggio.library.n4k

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import fi.selbenix.common.coroutines.getCompletedValue
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.standalone.databinding.MFragmentN4kBinding
import fi.selbenix.maggio.library.ui.ContainerVisibilityListener
import fi.selbenix.maggio.library.ui.RemoteDataUpdateCoordinator
import fi.selbenix.maggio.library.ui.ScrollableFragment
import fi.selbenix.maggio.library.ui.SectionFrontChangeNotifier
import fi.selbenix.maggio.library.ui.TabConfigEquality
import fi.selbenix.maggio.library.ui.WebViewMediaUploadHelper
import fi.selbenix.maggio.library.ui.applyEdgeToEdgeInsetsConsideringBottomTabBar

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CompletableDeferred

class News4000Fragment : Fragment(), TabConfigEquality,
    ScrollableFragment,
    SectionFrontChangeNotifier.FrontSectionChangeNotifierListener,
    ContainerVisibilityListener {

    /**
     * Replaced for every new view, and cancelled when that view is destroyed.
     */
    private var controller: CompletableDeferred<News4000FragmentController> = CompletableDeferred()

    /**
     * Read lazily from the arguments; throws if the entry is absent or is not a
     * NewsFeedClientConfiguration.
     */
    private val feedConfiguration: NewsFeedClientConfiguration by lazy {
        val arguments = requireArguments()
        // The typed getParcelable overload is only available from API 33
        val configuration = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable(KEY_NEWS_FEED_CONFIGURATION, NewsFeedClientConfiguration::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getParcelable<Parcelable>(KEY_NEWS_FEED_CONFIGURATION) as? NewsFeedClientConfiguration
        }
        configuration!!
    }
    /**
     * Falls back to -1 when newInstance did not set a position.
     */
    private val _position: Int by lazy {
        requireArguments().getInt(KEY_POSITION, -1)
    }

    override val position: Int
        get() = _position

    private val mediaUploadHelper = WebViewMediaUploadHelper(this)

    /**
     * Each of these getters asks the Provider again on every access rather than caching a result.
     */
    private val entitlementsProviderSingle
        get() = Provider.asyncOptionalSingle { it.entitlementsProvider }

    private val newsFeedProviderFactorySingle
        get() = Provider.asyncSingle { it.newsFeedProviderFactory }

    private val purchaseFlowViewPresenterFactorySingle
        get() = Provider.purchaseFlowViewPresenterFactory.validSingle

    private val fragmentPresenterSingle
        get() = Provider.fragmentPresenter.validSingle

    private val oauth2LoginManagerSingle
        get() = Provider.asyncOptionalSingle { it.oauth2LoginManager }

    private val remoteDataUpdateCoordinator: RemoteDataUpdateCoordinator
        get() = Provider.static.remoteDataUpdateCoordinator

    private val userProfile: UserProfile
        get() = Provider.static.userProfile

    private var binding: MFragmentN4kBinding? = null

    private val frontSectionChangeNotifier = Provider.static.sectionFrontChangeNotifier

    private var isActiveForTheUser = false

    /**
     * Tabs are identified by feed URL alone; a tab configuration without a feed config or URL
     * never matches.
     */
    override fun matches(configuration: TabConfiguration): Boolean =
        configuration.newsFeedConfig?.url?.equals(feedConfiguration.url) ?: false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering the fragment as component callbacks makes the context deliver
        // onConfigurationChanged; onDetach unregisters it.
        context.registerComponentCallbacks(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // viewLifecycleOwner throws when there is no view, so configuration changes arriving
        // without a view are dropped.
        if (view != null) {
            viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
                controller.await().onConfigurationChanged()
            }
        }
    }

    override fun onContainerAppeared() {
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            controller.await().containerVisibilityChanged(true)
        }
    }

    override fun onContainerDisappeared() {
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            controller.await().containerVisibilityChanged(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MFragmentN4kBinding.inflate(inflater, container, false)
        // The listener is removed again in onDestroyView, pairing the registration with the view's
        // lifetime.
        frontSectionChangeNotifier.addListener(this)

        // Apply the selection if this page is already the current one
        if (frontSectionChangeNotifier.currentPage == _position) {
            // This sets isActiveForTheUser before the controller is constructed, because the flag
            // is passed into its constructor.
            onPageSelected(_position)
        }

        return binding!!.root
    }

    override fun onDestroyView() {
        // Only an already-built controller needs cleanup; the cancel then also makes coroutines
        // still waiting on this deferred fail instead of waiting.
        controller.getCompletedValue()?.cleanup()
        controller.cancel(null)

        binding = null
        frontSectionChangeNotifier.removeListener(this)

        super.onDestroyView()
    }

    override fun onDetach() {
        requireContext().unregisterComponentCallbacks(this)
        super.onDetach()
    }

    override fun onPageSelected(selectedIndex: Int) {
        // For example, a page at position 2 becomes active on selectedIndex 2 and inactive on 3.
        // The field is stored at once for a controller not yet built.
        isActiveForTheUser = position == selectedIndex
        // The await runs in the view's scope, so a forward that is still waiting is dropped when
        // the view goes away.
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            controller.await().setViewActive(isActiveForTheUser)
        }
    }

    override fun onResume() {
        super.onResume()
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            controller.await().onResume()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // A fresh deferred is needed because the previous one was cancelled in onDestroyView.
        controller = CompletableDeferred()
        // Captured so that this coroutine completes the deferred for this view, even if the field
        // is replaced later.
        val viewController = controller
        val viewBinding = binding
        // This runs in the fragment's scope, which outlives the view. That is why the binding
        // identity check below is needed before anything is built.
        lifecycleScope.launchWithOuterScope {
            // If any required dependency is null, the coroutine returns and the deferred is never
            // completed. Forwarders stay suspended until their view scope ends.
            val newsFeedProviderFactory = newsFeedProviderFactorySingle.valueOrNull()
                ?: return@launchWithOuterScope
            val purchaseFlowViewPresenterFactory = purchaseFlowViewPresenterFactorySingle.valueOrNull()
                ?: return@launchWithOuterScope
            val fragmentPresenter = fragmentPresenterSingle.valueOrNull()
                ?: return@launchWithOuterScope
            val n4KFeedListSources = News4000FeedListSources.await(requireContext())
                ?: return@launchWithOuterScope
            // These two are optional; a missing value is passed to the controller as null.
            val entitlementsProvider = entitlementsProviderSingle.valueOrNull()?.value
            val oauth2LoginManager = oauth2LoginManagerSingle.valueOrNull()?.value
            val arguments = requireArguments()
            val fragmentActivity = requireActivity()
            // The view may have been destroyed or replaced while the awaits above were suspended. In
            // that case the controller is not built.
            val currentBinding = binding?.takeIf { it === viewBinding } ?: return@launchWithOuterScope
            val newController = News4000FragmentController(
                fragmentActivity,
                currentBinding,
                viewLifecycleOwner.lifecycleScope,
                newsFeedProviderFactory.getNewsFeedProvider(feedConfiguration),
                arguments.getBoolean(IS_DYNAMIC_CONTENT, false),
                mediaUploadHelper,
                purchaseFlowViewPresenterFactory,
                fragmentPresenter,
                userProfile,
                feedConfiguration,
                arguments.getString("group_id", null),
                arguments.getString(SECTION, "") ?: "",
                arguments.getString(KEY_WEB_URL),
                entitlementsProvider,
                oauth2LoginManager,
                remoteDataUpdateCoordinator,
                n4KFeedListSources,
                isActiveForTheUser
            )
            // Bottom insets are forwarded to the controller whenever they are applied, with room
            // left for the bottom tab bar.
            this@News4000Fragment.applyEdgeToEdgeInsetsConsideringBottomTabBar { _, inset ->
                newController.setBottomInset(inset)
            }
            // Resumes every forwarder that queued while the controller was being built.
            viewController.complete(newController)
        }
    }

    override fun resetScroll() {
        // Does nothing while the controller is not yet built; the request is not queued.
        controller.getCompletedValue()?.scrollToTop()
    }

    companion object {
        /**
         * These keys are shared by newInstance and the reads in this fragment. The "group_id" key
         * is written as a literal in both places.
         */
        private const val KEY_NEWS_FEED_CONFIGURATION = "news_list_configuration"
        private const val KEY_POSITION = "position"
        private const val KEY_WEB_URL = "web_url"
        private const val IS_DYNAMIC_CONTENT = "is_dynamic_content"
        private const val SECTION = "section"

        /**
         * All arguments are packed into the Bundle, so the fragment can be recreated by the
         * framework without losing its configuration.
         */
        fun newInstance(
            position: Int,
            newsFeedClientConfiguration: NewsFeedClientConfiguration,
            groupId: String,
            section: String,
            webUrl: String?,
            isDynamicContent: Boolean = false
        ) =
            News4000Fragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_POSITION, position)
                    putParcelable(KEY_NEWS_FEED_CONFIGURATION, newsFeedClientConfiguration)
                    putString("group_id", groupId)
                    putString(SECTION, section)
                    putString(KEY_WEB_URL, webUrl)
                    putBoolean(IS_DYNAMIC_CONTENT, isDynamicContent)
                }
            }
    }
}
