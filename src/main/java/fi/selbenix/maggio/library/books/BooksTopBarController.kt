/*
 * Builds and updates the top bar for library screens and reports its button presses. `actionBar`
 * takes one of two paths. When the fragment's view is gone, it pushes a new `TopBarState` into the
 * nearest enclosing `SwiperPageTopBarTarget` and returns null. Otherwise it reuses or inflates the
 * tab bar content in the container, keeps one Compose state and one insets job per fragment view,
 * and returns a `Single` of the miniplayer contents. All button lambdas emit into one shared
 * subject. `onDestroyView` drops the entries for one fragment view, and `onDestroyLibraryView`
 * releases the constructor inputs, after which the builders return null.
 */
package fi.selbenix.maggio.library.books

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.graphics.Insets
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarPlaylistBinding
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.standalone.databinding.MButtonsTabbarContentBinding
import fi.selbenix.maggio.library.ui.SwiperPageTopBarTarget
import fi.selbenix.maggio.library.ui.TopBarButtonId
import fi.selbenix.maggio.library.ui.TopBarState
import fi.selbenix.maggio.library.ui.TopBarTitleMode
import fi.selbenix.maggio.library.ui.config.AppLogoPosition
import fi.selbenix.maggio.library.ui.config.frontSectionButtons
import fi.selbenix.maggio.library.ui.defaultMiniplayerConfig
import fi.selbenix.maggio.library.ui.libraryswiper.AppLogoProvider
import fi.selbenix.maggio.library.ui.miniplayerView
import fi.selbenix.maggio.library.ui.setupTopBarInView
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class BooksTopBarController(
    context: Context,
    userProfile: UserProfile,
    private val insetsFlow: StateFlow<Insets>,
    private val scope: CoroutineScope,
) : ActionBarProvider {

    /**
     * These are nullable so `onDestroyLibraryView` can release them; once cleared, `setTopBar` and
     * `buildTopBarState` return null instead of building anything.
     */
    private var context: Context? = context
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)
    private var userProfile: UserProfile? = userProfile
    private var appLogoProvider: AppLogoProvider? = AppLogoProvider()

    /**
     * Back, Share and Downloads presses all go through this subject. As a `PublishSubject`, it
     * delivers only to subscribers present at the moment of the click.
     */
    private val buttonClickSubject = PublishSubject.create<ActionBarProvider.ButtonClick>()
    override val onButtonClicked: Observable<ActionBarProvider.ButtonClick> = buttonClickSubject

    /**
     * Both maps are keyed by the fragment's view. The first `setTopBar` for a view creates the
     * entries, later calls only replace the state value, and `onDestroyView` removes them.
     */
    private val states = mutableMapOf<View, MutableState<TopBarState>>()
    private val insetsJobs = mutableMapOf<View, Job>()

    override fun actionBar(
        fragment: Fragment,
        navigationId: Int?,
        title: String?,
        fragmentView: ViewGroup,
        containerView: ViewGroup,
        extras: ActionBarProvider.Extras?,
    ): Single<ActionBarProvider.ExtraContents>? {
        // A gone fragment view means the top bar is drawn by a swiper page, so only that page's
        // state target is updated.
        if (fragmentView.visibility == View.GONE) {
            val target = findSwiperPageTopBarTarget(fragment)
            if (target != null) {
                val stateTarget = target.topBarStateTarget
                if (stateTarget != null) {
                    // Back is shown unless the fragment is an `ActionBarUpdatingFragment` whose
                    // `isRootView` is true. Any other fragment type gets a back button.
                    val isBackVisible = (fragment as? ActionBarUpdatingFragment)?.isRootView != true
                    val isShowDownloadsEnabled = navigationId == null && title == null
                    // On the featured screen the extras are dropped, so no Share button appears.
                    // Its back visibility still follows the rule above, unlike the visible path.
                    val resolvedExtras = if (navigationId == fi.selbenix.booklibraryui.R.id.booklibraryui_navigation_featured) null else extras
                    val nextState = buildTopBarState(fragment, isBackVisible, isShowDownloadsEnabled, resolvedExtras)
                    if (nextState != null) {
                        // A null state (profile already released) leaves the swiper page showing
                        // its previous bar.
                        stateTarget.value = nextState
                    }
                }
            }
            // Null here means no miniplayer extra contents for this fragment.
            return null
        }

        // The playlist screen's Edit/Done and Cancel buttons stand in the library's playlist bar, which goes below
        // the host's bar in the screen's action bar frame; its back button goes back as the host's does.
        if (navigationId == fi.selbenix.booklibraryui.R.id.booklibraryui_navigation_playlist &&
            fragmentView.findViewById<View>(fi.selbenix.booklibraryui.R.id.booklibraryui_action_bar_playlist_edit_button) == null
        ) {
            // The bar is attached to `fragmentView`. The edit-button lookup above keeps repeat
            // calls from inflating a second copy. With a released inflater, nothing is inflated
            // and no listener is set.
            layoutInflater?.let { BooklibraryuiActionBarPlaylistBinding.inflate(it, fragmentView, true) }?.backButton
                ?.setOnClickListener { buttonClickSubject.onNext(ActionBarProvider.ButtonClick.Back(fragment)) }
        }

        // Featured gets no back, no downloads and no extras, which gives the logo title mode.
        // Every other screen shows back, and shows downloads only when both `navigationId` and
        // `title` are null.
        return when (navigationId) {
            fi.selbenix.booklibraryui.R.id.booklibraryui_navigation_featured -> {
                setTopBar(fragment, fragmentView, containerView, false, false, null)
            }

            else -> {
                setTopBar(fragment, fragmentView, containerView, true, navigationId == null && title == null, extras)
            }
        }
    }

    override fun onDestroyLibraryView() {
        context = null
        layoutInflater = null
        userProfile = null
        appLogoProvider = null
    }

    /**
     * Cancelling the job stops the insets flow from padding a view that is going away.
     */
    override fun onDestroyView(fragmentView: ViewGroup) {
        states.remove(fragmentView)
        insetsJobs.remove(fragmentView)?.cancel()
    }

    private fun setTopBar(
        fragment: Fragment,
        fragmentView: View,
        containerView: ViewGroup,
        isBackVisible: Boolean,
        isShowDownloadsEnabled: Boolean,
        extras: ActionBarProvider.Extras?,
    ): Single<ActionBarProvider.ExtraContents>? {
        val inflater = layoutInflater ?: return null
        val nextState = buildTopBarState(
            fragment = fragment,
            isBackVisible = isBackVisible,
            isShowDownloadsEnabled = isShowDownloadsEnabled,
            extras = extras,
        ) ?: return null

        // An existing `m_tabbar_content` in the container is bound again rather than inflated a
        // second time.
        val binding = containerView.findViewById<View>(R.id.m_tabbar_content)?.let {
            MButtonsTabbarContentBinding.bind(it)
        } ?: MButtonsTabbarContentBinding.inflate(inflater, containerView, true)

        // `setupTopBarInView` runs once per fragment view. Later calls just set the value, and the
        // UI observing the state picks it up.
        val existingState = states[fragmentView]
        if (existingState != null) {
            existingState.value = nextState
        } else {
            val state = mutableStateOf(nextState)
            setupTopBarInView(containerView, state)
            states[fragmentView] = state
            // Keep the top bar below the status bar as the window insets change.
            insetsJobs[fragmentView] = insetsFlow
                .onEach { insets ->
                    binding.root.updatePadding(top = insets.top)
                }
                .launchIn(scope)
        }

        // A new `Single` is built on every call, wrapping the miniplayer view with the default
        // config.
        return binding.root.miniplayerView()
            .map { ActionBarProvider.ExtraContents(it, defaultMiniplayerConfig()) }
    }

    private fun buildTopBarState(
        fragment: Fragment,
        isBackVisible: Boolean,
        isShowDownloadsEnabled: Boolean,
        extras: ActionBarProvider.Extras?,
    ): TopBarState? {
        val userProfile = this.userProfile ?: return null
        val topBarConfig = userProfile.appConfig?.topBarConfig

        val rightButtons = mutableListOf<TopBarButtonId>()
        val rightButtonActions = mutableMapOf<TopBarButtonId, () -> Unit>()
        // The Share action emits `ButtonClick.Share` without the URL. Subscribers must get it
        // elsewhere.
        if (extras?.shareUrl != null) {
            rightButtons += TopBarButtonId.Share
            rightButtonActions[TopBarButtonId.Share] = {
                buttonClickSubject.onNext(ActionBarProvider.ButtonClick.Share)
            }
        }
        // Downloads requires both the caller's flag and a downloads config. For example, with
        // `title` "Books" the flag is false, so no Downloads button appears.
        if (isShowDownloadsEnabled && topBarConfig?.downloadsConfig != null) {
            rightButtons += TopBarButtonId.Downloads
            rightButtonActions[TopBarButtonId.Downloads] = {
                buttonClickSubject.onNext(ActionBarProvider.ButtonClick.BookActions)
            }
        }

        // Section buttons come after Share and Downloads in the list, and no callbacks are
        // registered for them here.
        for (sectionButton in topBarConfig.frontSectionButtons()) {
            rightButtons += sectionButton
        }

        val onBack = if (isBackVisible) {
            {
                buttonClickSubject.onNext(ActionBarProvider.ButtonClick.Back(fragment))
            }
        } else {
            null
        }

        // A present back action forces Back mode. Otherwise the logo is shown at the configured
        // position, or LEFT when `appConfig` or its position is null.
        val titleMode = if (onBack != null) {
            TopBarTitleMode.Back
        } else {
            TopBarTitleMode.Logo(userProfile.appConfig?.appLogoPosition ?: AppLogoPosition.LEFT)
        }

        return TopBarState(
            config = topBarConfig,
            buttons = rightButtons,
            titleMode = titleMode,
            close = onBack,
            callbacks = rightButtonActions,
        )
    }

    /**
     * The walk starts with the fragment itself, then follows `parentFragment` upward and returns
     * the first match. It returns null if the chain ends first.
     */
    private fun findSwiperPageTopBarTarget(fragment: Fragment?): SwiperPageTopBarTarget? {
        var current = fragment
        while (current != null) {
            (current as? SwiperPageTopBarTarget)?.let { return it }
            current = current.parentFragment
        }
        return null
    }
}
