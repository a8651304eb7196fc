/*
 * Shows one tab's news feed, whose feed configuration and tab position come from the arguments
 * that newInstance writes. Each new view gets a fresh CompletableDeferred slot. A coroutine then
 * resolves the needed services from Provider and fills the slot with a News3000FragmentController
 * bound to that view's binding. Lifecycle, paging and visibility callbacks launch coroutines that
 * await the slot before forwarding to the controller, so calls made before setup finishes wait for
 * it. onDestroyView cleans up a finished controller and cancels the slot, which ends pending
 * awaits and lets a late setup see that its view is gone.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.selbenix.common.coroutines.getCompletedValue
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.ads.AdViewProviderRegistry
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration
import fi.selbenix.maggio.library.standalone.databinding.MFragmentN3kListBinding
import fi.selbenix.maggio.library.ui.ContainerVisibilityListener
import fi.selbenix.maggio.library.ui.ScrollableFragment
import fi.selbenix.maggio.library.ui.SectionFrontChangeNotifier
import fi.selbenix.maggio.library.ui.TabConfigEquality
import fi.selbenix.maggio.library.ui.WebViewMediaUploadHelper
import fi.selbenix.maggio.library.ui.applyEdgeToEdgeInsetsConsideringBottomTabBar
import kotlinx.coroutines.CompletableDeferred

/**
 * A fragment representing the N3K content.
 *
 * Use [newInstance] to create an instance of this fragment.
 */
public class News3000Fragment : Fragment(), TabConfigEquality, ScrollableFragment, SectionFrontChangeNotifier.FrontSectionChangeNotifierListener, ContainerVisibilityListener {

    /**
     * The listener is added in onCreateView and removed in onDestroyView, so page events only
     * arrive while a view exists.
     */
    private val frontSectionChangeNotifier: SectionFrontChangeNotifier = Provider.static.sectionFrontChangeNotifier

    private var binding: MFragmentN3kListBinding? = null

    /**
     * Written only by onPageSelected and handed to the controller through setViewActive and as
     * isAdSection when it is built.
     */
    private var isActiveForTheUser: Boolean = false

    /**
     * Replaced in every onViewCreated, and each launched call suspends on await until it
     * completes. Once cancelled, await throws instead of returning.
     */
    private var controller: CompletableDeferred<News3000FragmentController> = CompletableDeferred()

    /**
     * Read lazily on first use, once arguments exist. API 33 and above use the typed getter, while
     * older versions use a safe cast. If the entry is missing or has the wrong type, the !!
     * throws.
     */
    private val feedConfiguration: NewsFeedClientConfiguration by lazy {
        val arguments = requireArguments()
        val configuration = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable("news_list_configuration", NewsFeedClientConfiguration::class.java)
        } else {
            arguments.getParcelable<Parcelable>("news_list_configuration") as? NewsFeedClientConfiguration
        }
        configuration!!
    }

    /**
     * Falls back to -1 when the key is absent, so no real page index matches.
     */
    private val _position: Int by lazy { requireArguments().getInt("position", -1) }
    override val position: Int get() = _position

    /**
     * Helper object that takes care of results for the android file chooser, to be able to upload files from the WebView.
     */
    private val mediaUploadHelper: WebViewMediaUploadHelper = WebViewMediaUploadHelper(this)

    /**
     * A tab whose feed URL is null never matches, even if this feed's URL is also null.
     */
    override fun matches(configuration: TabConfiguration): Boolean {
        val url = configuration.newsFeedConfig?.url
        return url != null && url == feedConfiguration.url
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering with the context makes it deliver configuration changes to this fragment's
        // onConfigurationChanged.
        context.registerComponentCallbacks(this)
    }

    override fun onDetach() {
        // Unregistered before super.onDetach, because requireContext throws once the fragment is
        // detached.
        requireContext().unregisterComponentCallbacks(this)
        super.onDetach()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // viewLifecycleOwner throws when there is no view, so changes that arrive without a view
        // are dropped.
        if (view == null) return
        launchWithOuterScope(viewLifecycleOwner.lifecycleScope) {
            controller.await().onConfigurationChanged(newConfig)
        }
    }

    override fun onContainerAppeared() {
        launchWithOuterScope(viewLifecycleOwner.lifecycleScope) {
            controller.await().onContainerAppeared()
        }
    }

    override fun onContainerDisappeared() {
        launchWithOuterScope(viewLifecycleOwner.lifecycleScope) {
            controller.await().onContainerDisappeared()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached here, because the fragment manager adds the returned root to the container.
        val binding = MFragmentN3kListBinding.inflate(inflater, container, false)
        this.binding = binding
        // Bottom padding is set from insets.bottom only when the callback's bottom value is
        // non-zero; otherwise the layout's padding stays as it is.
        applyEdgeToEdgeInsetsConsideringBottomTabBar { insets, bottom ->
            if (bottom != 0) {
                binding.mN3kContentView.updatePadding(bottom = insets.bottom)
            }
        }
        frontSectionChangeNotifier.addListener(this)
        return binding.root
    }

    override fun onDestroyView() {
        // cleanup runs only if the controller was built. Cancelling has no effect on a completed
        // deferred, but it stops a pending one.
        controller.getCompletedValue()?.cleanup()
        controller.cancel()
        binding = null
        frontSectionChangeNotifier.removeListener(this)
        super.onDestroyView()
    }

    override fun onPageSelected(currentPage: Int) {
        // This has the same result as position == currentPage. For example, at position 2, page 2
        // gives true and page 3 gives false.
        isActiveForTheUser = when {
            isActiveForTheUser && position != currentPage -> false
            !isActiveForTheUser && position == currentPage -> true
            else -> isActiveForTheUser
        }

        // Runs on every page change, not only on changes, so the controller may receive the same
        // flag again.
        launchWithOuterScope(viewLifecycleOwner.lifecycleScope) {
            controller.await().setViewActive(isActiveForTheUser)
        }
    }

    override fun onResume() {
        super.onResume()

        // Queued until the controller exists, so a resume before setup still reaches it.
        launchWithOuterScope(viewLifecycleOwner.lifecycleScope) {
            controller.await().onResume()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same inset rule is applied to the scroll view. binding is read as nullable here.
        applyEdgeToEdgeInsetsConsideringBottomTabBar { insets, bottom ->
            if (bottom != 0) {
                binding?.mN3kContentScrollView?.updatePadding(bottom = insets.bottom)
            }
        }

        // A new slot per view, because the previous one was cancelled in onDestroyView and cannot
        // be completed.
        controller = CompletableDeferred()
        // Captured locally so the later cancellation check tests this view's slot, even after the
        // field is replaced.
        val deferred = controller
        // The current page may have been chosen before the listener was registered. Replaying it
        // here, once this view's deferred exists, keeps isActiveForTheUser from staying false for
        // the visible page and hands its setViewActive to this view's controller.
        if (frontSectionChangeNotifier.getCurrentPage() == _position) onPageSelected(_position)

        // Runs in the fragment's scope, not the view's, so it can finish after the view is gone.
        // The checks below cover that case, and the controller then stays incomplete.
        launchWithOuterScope(lifecycleScope) {
            // Some of these values may resolve to null, in which case no controller is created.
            val newsFeedProviderFactory =
                Provider.asyncSingle { it.newsFeedProviderFactory }.valueOrNull()
                    ?: return@launchWithOuterScope
            // Like the factory above, a missing registry ends setup early and leaves the slot
            // incomplete.
            val adViewScopeProviderRegistry: AdViewProviderRegistry =
                Provider.asyncSingle { it.adViewProviderRegistry }.valueOrNull()
                    ?: return@launchWithOuterScope

            val purchaseFlowViewPresenterFactory =
                Provider
                    .purchaseFlowViewPresenterFactory
                    .validSingle
                    .valueOrNull() ?: return@launchWithOuterScope

            val fragmentPresenter =
                Provider
                    .fragmentPresenter
                    .validSingle
                    .valueOrNull()
                    ?: return@launchWithOuterScope

            // Optional services resolve to null when absent and are passed on as null, not treated
            // as failures.
            val entitlementsProvider = Provider
                .asyncOptionalSingle { it.entitlementsProvider }
                .valueOrNull()
                ?.value

            val loginManager = Provider
                .asyncOptionalSingle { it.oauth2LoginManager }
                .valueOrNull()
                ?.value

            // The provider is built for this fragment's feed configuration, which triggers the
            // lazy argument read.
            val feedProvider = newsFeedProviderFactory.getNewsFeedProvider(feedConfiguration)

            // Both calls throw if the fragment is no longer attached by the time the awaits
            // return.
            val arguments = requireArguments()
            val activity = requireActivity()
            // The view this setup belongs to may have been destroyed, and replaced, while awaiting.
            if (deferred.isCancelled) return@launchWithOuterScope

            // binding is null after onDestroyView, so no controller is built for a destroyed view.
            // The controller's scope is the current view's lifecycle scope.
            binding?.let { binding ->
                controller.complete(
                    News3000FragmentController(
                        activity = activity,
                        binding = binding,
                        scope = viewLifecycleOwner.lifecycleScope,
                        newsFeedProvider = feedProvider,
                        newsFeedProviderFactory = newsFeedProviderFactory,
                        isDynamicContent = arguments.getBoolean(IS_DYNAMIC_CONTENT, false),
                        mediaUploadHelper = mediaUploadHelper,
                        purchaseFlowViewPresenterFactory = purchaseFlowViewPresenterFactory,
                        fragmentPresenter = fragmentPresenter,
                        entitlementsProvider = entitlementsProvider,
                        oAuth2LoginManager = loginManager,
                        adViewProviderRegistry = adViewScopeProviderRegistry,
                        userProfile = Provider.static.userProfile,
                        clientConfiguration = feedConfiguration,
                        remoteDataUpdateCoordinator = Provider.static.remoteDataUpdateCoordinator,
                        section = _position,
                        sectionTitle = arguments.getString("group_id", null),
                        sectionId = arguments.getString(SECTION, "") ?: "",
                        isAdSection = isActiveForTheUser
                    )
                )
            }
        }
    }

    /**
     * Does nothing until the controller has been built.
     */
    override fun resetScroll() {
        controller.getCompletedValue()?.scrollToTop()
    }

    public companion object {
        /**
         * Bundle key for the section id, which the controller receives as sectionId and defaults
         * to an empty string.
         */
        public const val SECTION: String = "section"
        public const val IS_DYNAMIC_CONTENT: String = "is_dynamic_content"

        /**
         * Makes a new instance of [News3000Fragment].
         */
        @JvmStatic
        public fun newInstance(
            position: Int,
            configuration: NewsFeedClientConfiguration,
            groupId: String,
            section: String,
            isDynamicContent: Boolean = false,
        ): News3000Fragment {
            // Arguments are used instead of constructor parameters so the fragment can be
            // recreated from its saved state. The keys must match the reads above, where
            // "group_id" becomes sectionTitle.
            return News3000Fragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                    putParcelable("news_list_configuration", configuration)
                    putString("group_id", groupId)
                    putString(SECTION, section)
                    putBoolean(IS_DYNAMIC_CONTENT, isDynamicContent)
                }
            }
        }
    }
}
