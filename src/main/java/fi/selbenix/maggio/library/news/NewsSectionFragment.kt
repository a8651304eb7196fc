/*
 * Shows a news section screen: it inflates a top-bar layout, reads a feed URL and a navigation
 * source from its arguments, fills the top bar state and embeds a section front fragment for the
 * matching feed configuration. Subscriptions from the top bar setup are collected in disposeBag,
 * which is cleared when the view is destroyed and disposed when the fragment is destroyed.
 * Instances should come from newInstance, because onCreateView calls requireArguments.
 */
package fi.selbenix.maggio.library.news

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.mutableStateOf
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment

import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.NavigationSource
import fi.selbenix.maggio.library.ui.applyEdgeToEdgeInsets
import fi.selbenix.maggio.library.ui.manageMiniplayer
import fi.selbenix.maggio.library.ui.setupTopBarInView
import fi.selbenix.maggio.library.ui.TopBarState
import fi.selbenix.maggio.library.ui.NavigationSourceKt.titleModeFromNavigationSource
import fi.selbenix.maggio.library.ui.config.frontSectionButtons
import fi.selbenix.rxjava.disposables.CompositeDisposable

class NewsSectionFragment : Fragment() {
    /**
     * Read once, when the fragment is constructed; appConfig is read from it again on each
     * onCreateView.
     */
    private val userProfile = Provider.static.userProfile

    /**
     * Cleared in onDestroyView so the next view can reuse it, and disposed only in onDestroy.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Assigned only when both the URL and a valid source are present; reading it otherwise throws.
     */
    private lateinit var navigationSource: NavigationSource

    /**
     * Compose state read by the top bar; onCreateView replaces the whole value rather than editing
     * it.
     */
    private val topBarState = mutableStateOf(TopBarState.default)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.m_top_bar_view, container, false)
        view.setBackgroundColor(ColorGroup.defaultBackground.colorForCurrentTheme(context))

        val arguments = requireArguments()
        val feedUrl = arguments.getString(URL_KEY)

        // Without a URL the screen is only the themed background, with no top bar and no content.
        if (feedUrl != null) {
            // The typed getParcelable overload is only available from API 33 on
            val source = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelable(NAVIGATION_SOURCE_KEY, NavigationSource::class.java)
            } else {
                @Suppress("DEPRECATION")
                arguments.getParcelable<Parcelable>(NAVIGATION_SOURCE_KEY) as? NavigationSource
            }
            // A missing or wrongly typed source returns the bare view early, so the top bar and
            // content are skipped.
            navigationSource = source
                ?: return view

            val appConfig = userProfile.appConfig
            val topBarConfig = appConfig?.topBarConfig
            topBarState.value = TopBarState(
                config = topBarConfig,
                buttons = topBarConfig.frontSectionButtons(),
                titleMode = titleModeFromNavigationSource(navigationSource, topBarConfig?.titleConfig),
                close = {
                    Provider.fragmentPresenter.last { presenter -> presenter?.popFragment() }
                }
            )
            setupTopBarInView(view, topBarState)
                .manageMiniplayer()
                .disposeIn(disposeBag)

            // If no news configuration matches the URL, the top bar is shown but the content
            // container stays empty.
            val config = userProfile.appConfig?.newsConfig?.newsFeedClientConfiguration(feedUrl)
            if (config != null) {
                val fragment = SectionFrontFragmentFactory.make(
                    -1,
                    config,
                    config.url,
                    config.url,
                    null,
                    true,
                )

                // After recreation the fragment manager restores the earlier child, so the new
                // fragment is only added when the container is empty; otherwise it is discarded.
                if (childFragmentManager.findFragmentById(R.id.m_content_container) == null) {
                    childFragmentManager.beginTransaction().apply {
                        replace(R.id.m_content_container, fragment)
                        commit()
                    }
                }

                val tabbarContent = view.findViewById<View>(R.id.m_tabbar_content)

                // The top inset becomes top padding on the tab bar content; if the layout has no
                // such view, nothing is padded.
                applyEdgeToEdgeInsets { insets ->
                    tabbarContent?.updatePadding(top = insets.top)
                }
            }
        }

        return view
    }

    override fun onDestroy() {
        disposeBag.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Clearing keeps the bag usable for the next view, whereas disposing here would make later
        // additions be disposed at once.
        disposeBag.clear()
        super.onDestroyView()
    }

    companion object {
        const val URL_KEY = "url"
        const val NAVIGATION_SOURCE_KEY = "NAVIGATION_SOURCE_KEY"

        /**
         * Stores the URL and source under the keys that onCreateView reads.
         */
        fun newInstance(
            url: String,
            navigationSource: NavigationSource
        ): NewsSectionFragment {
            return NewsSectionFragment().apply {
                arguments = Bundle().also { args ->
                    args.putString(URL_KEY, url)
                    args.putParcelable(NAVIGATION_SOURCE_KEY, navigationSource)
                }
            }
        }
    }
}
