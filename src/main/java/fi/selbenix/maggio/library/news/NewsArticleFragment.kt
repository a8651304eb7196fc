/*
 * Shows a news article swiper and connects it to the fragment lifecycle through a
 * NewsArticleFragmentController that is built asynchronously. onCreateView inflates and stores the
 * binding. onViewCreated reads the parcelable arguments, awaits the shared dependencies from
 * Provider in a coroutine, builds the controller and completes a CompletableDeferred with it once
 * setup succeeds. onPause and onResume await that deferred, back presses use it only once it holds
 * a value, and onDestroyView cleans it up and cancels it.
 */
package fi.selbenix.maggio.library.news

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.getCompletedValue
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.common.utils.getCompatFragmentManager
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import fi.selbenix.maggio.library.standalone.databinding.MNewsSwiperBinding
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.ui.WebViewMediaUploadHelper
import fi.selbenix.maggio.library.ui.applyEdgeToEdgeInsets
import kotlinx.coroutines.CompletableDeferred

class NewsArticleFragment : Fragment() {

    companion object {
        /**
         * Parcelable ArticleSwiperContent
         */
        const val KEY_CONTENT = "content"

        /**
         * Parcelable NavigationSource
         */
        const val KEY_NAVIGATION_SOURCE = "navigation_source"

        /**
         * Parcelable NewsArticlesDisplayConfiguration
         */
        const val KEY_NEWS_DISPLAY_CONFIGURATION = "news_display_configuration"

        /**
         * String
         */
        const val KEY_GROUP_ID = "group_id"

        /**
         * Boolean
         */
        const val KEY_SHOULD_DISABLE_SWIPER = "should_disable_swiper"

        /**
         * Boolean
         */
        const val KEY_HIDE_TOP_BAR = "hide_top_bar"

        /**
         * Boolean
         */
        const val KEY_UPDATE_FRONT_TAB = "update_front_tab"

        /**
         * String
         */
        const val KEY_SOURCE_ARTICLE_PUBLISHER_ID = "source_article_publisher_id"

        /**
         * String
         */
        const val KEY_SOURCE_FEED_URL = "source_feed_url"

        /**
         * Int
         */
        const val KEY_SOURCE_ARTICLE_FEED_INDEX = "source_article_feed_index"
    }

    class DynamicFeedContent(val feedProvider: NewsFeedProviderImpl)

    private var binding: MNewsSwiperBinding? = null
    private val mediaUploadHelper = WebViewMediaUploadHelper(this)
    /**
     * Hand-off between the asynchronous setup and the lifecycle callbacks; it is replaced for each
     * new view in onViewCreated and cancelled in onDestroyView, which releases any coroutine still
     * awaiting it.
     */
    private var controller = CompletableDeferred<NewsArticleFragmentController>()

    @Suppress("LongMethod", "DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning early here or on any missing argument below builds no controller and registers
        // no back-press callback.
        val hostActivity = activity ?: return
        val arguments = arguments ?: return

        // Android 13 (TIRAMISU) added the typed getParcelable; older versions use the untyped call
        // with a safe cast, so a value of the wrong type becomes null and aborts setup just as a
        // missing key does.
        val content = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelable(KEY_CONTENT, ArticleSwiperContent::class.java)
            } else {
                arguments.getParcelable(KEY_CONTENT) as? ArticleSwiperContent
            }
            ) ?: return
        val navigationSource = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelable(KEY_NAVIGATION_SOURCE, NavigationSource::class.java)
            } else {
                arguments.getParcelable(KEY_NAVIGATION_SOURCE) as? NavigationSource
            }
            ) ?: return
        val newsDisplayConfiguration = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelable(
                    KEY_NEWS_DISPLAY_CONFIGURATION,
                    NewsArticlesDisplayConfiguration::class.java,
                )
            } else {
                arguments.getParcelable(KEY_NEWS_DISPLAY_CONFIGURATION) as? NewsArticlesDisplayConfiguration
            }
            ) ?: return
        // The local copy pins this view's deferred, so the coroutine checks and completes the
        // instance it was started for even if the field is later replaced.
        controller = CompletableDeferred()
        val deferred = controller

        lifecycleScope.launchWithOuterScope {
            // Null when the app has no ads.
            val adManager = Provider.adManager.valueOrNull()
            // Each required dependency that yields null ends setup quietly, and the deferred stays
            // incomplete.
            val cronetEngine = Provider.sharedCronetEngine.single.valueOrNull() ?: return@launchWithOuterScope
            val recorder = Provider.asyncSingle { it }.valueOrNull() ?: return@launchWithOuterScope
            val linkOpener = Provider.universalLinkOpener.single.valueOrNull() ?: return@launchWithOuterScope

            val fragmentPresenter = Provider.fragmentPresenter.validSingle.valueOrNull() ?: return@launchWithOuterScope
            // A missing key reads as false, so the swiper is enabled unless the caller explicitly
            // disables it.
            val isSwiperEnabled = !arguments.getBoolean(KEY_SHOULD_DISABLE_SWIPER)

            val groupId = arguments.getString(KEY_GROUP_ID)
            val hideTopBar = arguments.getBoolean(KEY_HIDE_TOP_BAR)
            // The view this setup belongs to may have been destroyed, and replaced, while awaiting.
            if (deferred.isCancelled) return@launchWithOuterScope
            val fragmentController = NewsArticleFragmentController(
                hostActivity = hostActivity,
                providedBinding = binding ?: return@launchWithOuterScope,
                coroutineScope = lifecycleScope,
                mediaUploadHelper = mediaUploadHelper,
                content = content,
                isSwiperEnabled = isSwiperEnabled,
                updateFrontTab = arguments.getBoolean(KEY_UPDATE_FRONT_TAB, true),
                universalLinkOpener = linkOpener,
                fragmentPresenter = fragmentPresenter,
                navigationSource = navigationSource,
                hideTopBar = hideTopBar,
                readArticleRecorder = recorder,
                groupId = groupId,
            )

            val publisherId = arguments.getString(KEY_SOURCE_ARTICLE_PUBLISHER_ID)
            val sourceFeedUrl = arguments.getString(KEY_SOURCE_FEED_URL)
            // A missing index reads as 0.
            val sourceArticleFeedIndex = arguments.getInt(KEY_SOURCE_ARTICLE_FEED_INDEX)
            val successfullySetup = fragmentController.setup(
                adManager = adManager,
                sharedCronetEngine = cronetEngine,
                newsDisplayConfiguration = newsDisplayConfiguration,
                sourceArticlePublisherId = publisherId,
                sourceFeedUrl = sourceFeedUrl,
                sourceArticleFeedIndex = sourceArticleFeedIndex,
            )
            // If setup fails, the fragment manager pops the back stack and the deferred is never
            // completed.
            if (!successfullySetup) {
                Log.warn { "Could not setup controller, aborting" }
                this@NewsArticleFragment.getCompatFragmentManager()?.popBackStack()
                return@launchWithOuterScope
            }

            // Completing releases any onPause or onResume calls that are waiting and makes back
            // presses reach the controller.
            deferred.complete(fragmentController)

            // Insets are forwarded only once a working controller exists.
            applyEdgeToEdgeInsets { insets ->
                fragmentController.applyInsets(insets)
            }
        }

        // Registered against the view lifecycle, so the callback goes away with the view.
        hostActivity.onBackPressedDispatcher.addCallback(
            this@NewsArticleFragment.viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The controller handles the press only if it exists and returns true; a null
                    // value, which happens before setup completes, counts as not handled.
                    if (controller.getCompletedValue()?.handleBackPress() == true) {
                        return
                    }
                    // Re-schedule back press
                    isEnabled = false
                    hostActivity.onBackPressed()
                }
            },
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MNewsSwiperBinding.inflate(layoutInflater, container, false)
        // Stored so the setup coroutine in onViewCreated can hand it to the controller.
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleanup runs only for a controller that finished setup; cancelling afterwards also trips
        // the isCancelled check in a setup coroutine that is still pending.
        controller.getCompletedValue()?.cleanup()
        controller.cancel()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // If setup is still running, this waits for the controller before forwarding the pause;
        // the launch uses the view's lifecycle scope.
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            controller.await().onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Same waiting behaviour as onPause, here forwarding resume to the controller.
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            controller.await().onResume()
        }
    }
}
