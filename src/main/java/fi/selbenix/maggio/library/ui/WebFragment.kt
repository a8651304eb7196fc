/*
 * Shows web content in a fragment through a WebViewWrapper, and hands loading and page behaviour
 * to a WebFragmentController. createWebFragment packs the arguments into a Bundle, which onCreate
 * unpacks into fields. onCreateView builds the wrapper. onViewCreated then resolves the link
 * opener and the login-state provider in a coroutine, builds and loads the controller, and
 * completes the `controller` deferred so that waiting callers resume. Page-change callbacks
 * trigger onAppeared only for this fragment's own position. onDestroyView unregisters the
 * listener, cleans up and cancels the controller, and disposes the wrapper.
 */
package fi.selbenix.maggio.library.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import fi.selbenix.common.coroutines.getCompletedValue
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.common.webview.WebViewWrapper
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.model.UrlContent
import kotlinx.coroutines.CompletableDeferred

class WebFragment : Fragment(), TabConfigEquality, ScrollableFragment, SectionFrontChangeNotifier.FrontSectionChangeNotifierListener {
    private var contentUrl: String? = null
    override var position: Int = 0
    internal var navigationSource: NavigationSource? = null
    internal var urlContentTokenFragmentKey: String? = null
    internal var requestToken: UrlContent.TokenSource? = null
    internal var noPreload: Boolean = false
    internal var loadOnce: Boolean = false

    private var webViewWrapper: WebViewWrapper? = null

    internal val frontSectionChangeNotifier: SectionFrontChangeNotifier = Provider.static.getSectionFrontChangeNotifier()
    internal val mediaUploadHelper: WebViewMediaUploadHelper = WebViewMediaUploadHelper(this)

    /**
     * Replaced with a fresh deferred in onViewCreated, because onDestroyView cancels it and a
     * recreated view needs one that can still be completed.
     */
    internal var controller: CompletableDeferred<WebFragmentController> = CompletableDeferred()

    override fun matches(configuration: TabConfiguration): Boolean {
        // Compares the string forms of the URLs, so a null contentUrl matches a configuration
        // without urlContent.
        return contentUrl == configuration.urlContent?.url?.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { arguments ->
            contentUrl = arguments.getString(KEY_CONTENT_URL)
            position = arguments.getInt(KEY_POSITION)
            urlContentTokenFragmentKey = arguments.getString(KEY_URL_CONTENT_TOKEN_FRAGMENT_KEY)
            // API 33 and later use the type-checked getter. Older versions use the deprecated
            // overload with a safe cast, which yields null on a type mismatch.
            navigationSource = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelable(KEY_NAVIGATION_SOURCE, NavigationSource::class.java)
            } else {
                @Suppress("DEPRECATION") arguments.getParcelable(KEY_NAVIGATION_SOURCE) as? NavigationSource
            }

            // Reverses the `value` string written by createWebFragment into its enum entry. An
            // unrecognised or absent string leaves requestToken null.
            requestToken = arguments.getString(KEY_REQUEST_TOKEN)?.let { token ->
                UrlContent.TokenSource.entries.find { it.value == token }
            }
            // An absent key reads as false.
            noPreload = arguments.getBoolean(KEY_NO_PRELOAD)
            loadOnce = arguments.getBoolean(KEY_LOAD_ONCE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Without an attached activity no wrapper is made, and the fragment has no view.
        val activity = activity ?: return null
        webViewWrapper = WebViewWrapper(activity, null, true)
        return webViewWrapper?.view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        frontSectionChangeNotifier.removeListener(this)
        // Cleanup runs only if the controller has already been created. A view destroyed before
        // loading finished skips it.
        controller.getCompletedValue()?.cleanup()

        // After the controller has completed this has no effect. Otherwise it makes pending awaits
        // in onPageSelected end with cancellation.
        controller.cancel()
        webViewWrapper?.dispose()
        webViewWrapper = null
    }

    override fun onPageSelected(index: Int) {
        // Notifications for other pages are ignored.
        if (index != position) {
            return
        }
        // Suspends until onViewCreated has finished load(), so an early page selection is applied
        // once the controller exists.
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            controller.await().onAppeared()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity ?: return
        val webViewWrapper = webViewWrapper ?: return
        // Any early return here leaves `controller` uncompleted, so awaiters stay suspended until
        // the view is destroyed.
        val contentUrl = contentUrl ?: return
        controller = CompletableDeferred()
        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            // If either provider has no value, the coroutine ends without creating or completing a
            // controller.
            val universalLinkOpener = Provider.universalLinkOpener.single.valueOrNull() ?: return@launchWithOuterScope
            val loginStateProvider = Provider.asyncSingle { it.getLoginStateProvider() }.valueOrNull() ?: return@launchWithOuterScope

            val controller = WebFragmentController(
                webViewWrapper = webViewWrapper,
                activity = activity,
                lifecycleScope = this@WebFragment.lifecycleScope,
                contentUrl = contentUrl,
                navigationSource = navigationSource,
                urlContentTokenFragmentKey = urlContentTokenFragmentKey,
                requestToken = requestToken,
                noPreload = noPreload,
                loadOnce = loadOnce,
                loginStateProvider = loginStateProvider,
                universalLinkOpener = universalLinkOpener,
                mediaUploadHelper = mediaUploadHelper,
            )
            // Loading happens before completion, so onPageSelected awaiters and resetScroll only
            // see a loaded controller.
            controller.load()
            this@WebFragment.controller.complete(controller)
            frontSectionChangeNotifier.addListener(this@WebFragment)
            // Catches the case where this page was already current before the listener was
            // registered. For example, with currentPage 0 and position 0, onAppeared runs
            // immediately.
            if (frontSectionChangeNotifier.currentPage == position) {
                controller.onAppeared()
            }
        }
    }

    override fun resetScroll() {
        // Does nothing until the controller is ready.
        controller.getCompletedValue()?.resetScroll()
    }

    companion object {
        private const val KEY_CONTENT_URL = "contenturl"
        private const val KEY_POSITION = "position"
        private const val KEY_NAVIGATION_SOURCE = "navigationsource"
        private const val KEY_UPDATE_FRONT_TAB = "updatefronttab"
        private const val KEY_URL_CONTENT_TOKEN_FRAGMENT_KEY = "urlContentTokenFragmentKey"
        private const val KEY_REQUEST_TOKEN = "requestToken"
        private const val KEY_NO_PRELOAD = "noPreload"
        private const val KEY_LOAD_ONCE = "loadOnce"

        /**
         * Stores every setting in the arguments Bundle so a recreated fragment reads the same
         * values in onCreate. Null optional values are left out and later read back as null.
         */
        fun createWebFragment(
            contentUrl: String,
            position: Int,
            navigationSource: NavigationSource?,
            updateFrontTab: Boolean?,
            urlContentTokenFragmentKey: String?,
            requestToken: UrlContent.TokenSource?,
            noPreload: Boolean,
            loadOnce: Boolean,
        ): WebFragment {
            return WebFragment().apply {
                val args = Bundle()
                args.putString(KEY_CONTENT_URL, contentUrl)
                args.putInt(KEY_POSITION, position)
                navigationSource?.let { args.putParcelable(KEY_NAVIGATION_SOURCE, navigationSource) }
                updateFrontTab?.let { args.putBoolean(KEY_UPDATE_FRONT_TAB, updateFrontTab) }
                // A null key is stored as null, and getString returns null for it in onCreate.
                args.putString(KEY_URL_CONTENT_TOKEN_FRAGMENT_KEY, urlContentTokenFragmentKey)
                requestToken?.let { args.putString(KEY_REQUEST_TOKEN, requestToken.value) }
                args.putBoolean(KEY_NO_PRELOAD, noPreload)
                args.putBoolean(KEY_LOAD_ONCE, loadOnce)
                arguments = args
            }
        }
    }
}
