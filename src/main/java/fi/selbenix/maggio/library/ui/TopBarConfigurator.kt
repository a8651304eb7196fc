/*
 * Builds and wires the top bar: it inflates the Compose top bar into a host view, styles the
 * status bar, positions the app logo, and supplies click callbacks for the built-in and configured
 * buttons. It also creates the miniplayer and keeps it updated. The miniplayer path runs in order:
 * look up a cached binding only when books are configured, wrap it in a MiniplayerController, then
 * follow the book library controller's audio state stream. Button callbacks do their work only
 * when clicked, asking Provider for a fragment presenter or link opener at that time.
 */
package fi.selbenix.maggio.library.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowInsetsControllerCompat
import fi.selbenix.booklibraryui.AudioPlayerGateway
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.MiniplayerController
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding
import fi.selbenix.common.Optional
import fi.selbenix.common.appconfig.ColorGroup
import fi.selbenix.common.rx.ignoreDisposable
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.common.utils.isDarkModeEnabled
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.books.BooksGateway
import fi.selbenix.maggio.library.news.SearchNewsFragment
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.config.AppLogoPosition
import fi.selbenix.maggio.library.ui.config.IdentifiedButtonConfig
import fi.selbenix.maggio.library.ui.config.NavigationMode
import fi.selbenix.maggio.library.ui.config.TopBarConfig
import fi.selbenix.maggio.library.ui.config.frontSectionButtons
import fi.selbenix.maggio.library.ui.libraryswiper.AppLogoProvider
import fi.selbenix.maggio.library.ui.view.LibraryPageScroller
import fi.selbenix.maggio.library.util.UniversalLinkOpener
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.ObservableSource
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.Disposable

/**
 * Needs both m_tabbar_content and top_bar_compose_view inside the view, or the non-null assertions
 * throw. If books are configured, the miniplayer binding is fetched or inflated and then hidden;
 * any failure from miniplayerView, such as books not being configured, is ignored.
 */
fun setupTopBarInView(view: View, state: MutableState<TopBarState>): ViewGroup {
    val content: ViewGroup = view.findViewById(R.id.m_tabbar_content)!!
    val composeView: ComposeView = content.findViewById(R.id.top_bar_compose_view)!!

    configureStatusBarAppearance(view, state.value.config)

    composeView.setContent {
        TopBar(state = state)
    }

    // Only hide the miniplayer here.
    content.miniplayerView()
        .subscribeBy(
            onError = {},
            onSuccess = { it.root.visibility = View.GONE },
        )

    return content
}

/**
 * With NavigationMode.WITH_BUTTONS the logo view is left as it is. Otherwise it is shown only when
 * both the drawable and the view exist, and hidden in all other cases. LEFT aligns it to the start
 * with its own margin; any other position centres it. The layout params cast requires the logo's
 * parent to be a LinearLayout.
 */
fun adjustAppLogo(
    context: Context,
    appLogo: ImageView?,
    appLogoProvider: AppLogoProvider,
    navigationMode: NavigationMode?,
    appLogoPosition: AppLogoPosition,
    pageScroller: LibraryPageScroller? = null,
) {
    if (navigationMode == NavigationMode.WITH_BUTTONS) {
        return
    }

    val appLogoDrawable = appLogoProvider.appLogoDrawable
    if (appLogoDrawable != null && appLogo != null) {
        appLogo.setImageDrawable(appLogoDrawable)
        appLogo.visibility = View.VISIBLE
        appLogo.setOnClickListener {
            pageScroller?.scrollCurrentPageToTop()
        }

        val layoutParams = appLogo.layoutParams as LinearLayout.LayoutParams
        if (appLogoPosition == AppLogoPosition.LEFT) {
            appLogo.scaleType = ImageView.ScaleType.FIT_START
            layoutParams.leftMargin = context.resources.getDimension(R.dimen.m_applogo_left_margin_when_aligned_to_the_left).toInt()
        } else {
            appLogo.scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams.leftMargin = context.resources.getDimension(R.dimen.m_applogo_left_margin_when_aligned_to_the_center).toInt()
        }
        // Setting the params back makes the changed margin take effect.
        appLogo.layoutParams = layoutParams
    } else {
        appLogo?.visibility = View.GONE
    }
}

/**
 * Changes nothing if the context is not an Activity, there is no config, or the styles give no
 * value for the current dark mode setting.
 */
private fun configureStatusBarAppearance(view: View, config: TopBarConfig?) {
    val activity = view.context as? Activity ?: return
    config ?: return
    val isDarkModeEnabled = activity.isDarkModeEnabled()
    val appearanceLightStatusBars = config.statusBarStyles.isAppearanceLightStatusBars(
        isDarkModeEnabled
    ) ?: return

    val insetsController = WindowInsetsControllerCompat(activity.window, view)
    insetsController.isAppearanceLightStatusBars = appearanceLightStatusBars
}

/**
 * Each lambda creates its fragment only when the button is clicked, so every click makes a new
 * fragment. A missing config falls back to the ColorGroup defaults.
 */
fun defaultCallbacks(config: TopBarConfig?): Map<TopBarButtonId, () -> Unit> = mutableMapOf(
    TopBarButtonId.Settings to {
        settingsCallback(config)
    },
    TopBarButtonId.Notifications to {
        notificationsCallback()
    },
    TopBarButtonId.Search to {
        val searchConfig = config?.searchConfig
        val searchFragment = SearchNewsFragment.create(
            urlSearchTemplate = searchConfig?.searchBaseUrlTemplate ?: "",
            tabGroupName = TopBarButtonId.Search.name,
            toolbarTintColor = config?.backgroundColor ?: ColorGroup.defaultForeground,
        )
        Provider.fragmentPresenter.last {
            searchPresentation(searchFragment, fragmentPresenter = it)
        }
    },
)

private fun settingsCallback(config: TopBarConfig?) {
    SettingsPageFragment.newInstance(
        showToolbar = true,
        toolbarColor = config?.backgroundColor ?: ColorGroup.defaultBackground,
        toolbarTintColor = config?.settingsConfig?.colorGroup ?: ColorGroup.defaultForeground,
    ).also {
        Provider.fragmentPresenter.last { presenter ->
            settingsPresentation(it, presenter)
        }
    }
}

/**
 * A null presenter means nothing is shown.
 */
private fun settingsPresentation(settingsFragment: SettingsPageFragment, fragmentPresenter: FragmentPresenter?) {
    fragmentPresenter?.presentFragment(
        fragment = settingsFragment,
        title = TopBarButtonId.Settings.name,
    )
}

private fun notificationsCallback() {
    Provider.navigationCoordinator.value?.showPushNotificationSettingsUI()
}

private fun searchPresentation(searchFragment: SearchNewsFragment, fragmentPresenter: FragmentPresenter?) {
    fragmentPresenter?.presentFragment(
        fragment = searchFragment,
        title = TopBarButtonId.Search.name,
    )
}

/**
 * Buttons without a url get no callback. If two buttons share an id, toMap keeps the later one. No
 * config gives an empty map.
 */
fun customButtonCallbacks(config: TopBarConfig?): Map<TopBarButtonId, () -> Unit> = config?.identifiedButtons?.mapNotNull { buttonConfig ->
    val url = buttonConfig.url ?: return@mapNotNull null

    return@mapNotNull buttonConfig.id to {
        // Each click subscribes again. The subscription is not kept, so it cannot be cancelled
        // from here.
        Provider.universalLinkOpener.single.subscribeBy(onSuccess = { universalLinkOpener ->
            openUniversalLink(url, universalLinkOpener)
        }).ignoreDisposable()
    }
}.orEmpty().toMap()

private fun openUniversalLink(url: String, universalLinkOpener: UniversalLinkOpener) {
    universalLinkOpener.tryToOpenUniversalLink(url, NavigationSource.AppNavigation, null) {}
}

/**
 * Creates the miniplayer and keeps it updated with the playback state.
 * */
fun ViewGroup.manageMiniplayer(): Disposable {
    // - Create miniplayer
    return miniplayerView()
        .map { miniplayerBinding ->
            MiniplayerController(requireNotNull(miniplayerBinding)).also {
                it.applyConfiguration(defaultMiniplayerConfig())
            }
        }
        .toObservable()
        // - Observe playback state changes
        .flatMap { miniplayerController -> miniplayerStateSource(miniplayerController) }
        .subscribeBy(
            onNext = ::updateMiniplayer,
            onError = ::manageMiniplayerError,
        )
}

private fun updateMiniplayer(pair: Pair<MiniplayerController, AudioPlayerGateway.StateContainer?>) {
    // Requires a non-null state, and throws on a null one.
    pair.first.onPlaybackStateChanged(requireNotNull(pair.second))
}

private fun manageMiniplayerError(t: Throwable) {
    // IGNORE
}

/**
 * Fails the Single if books are not configured or the container is missing. Bindings are cached
 * per container, so repeated calls, such as setupTopBarInView followed by manageMiniplayer, reuse
 * one inflated view instead of adding a second one to the container.
 */
fun ViewGroup.miniplayerView(): Single<BooklibraryuiMiniplayerBinding> =
    BooksGateway.hasBookLibraryControllerSingle()
        .map { booksConfigured: Boolean ->
            when (booksConfigured) {
                true ->
                    findViewById<ViewGroup>(R.id.m_top_bar_miniplayer_container)?.let { miniplayerContainer ->
                        BindingCache.INSTANCE.miniplayer.getOrPut(miniplayerContainer) {
                            BooklibraryuiMiniplayerBinding.inflate(LayoutInflater.from(miniplayerContainer.context), miniplayerContainer, true)
                        }
                    } ?: error("Miniplayer container not found")
                false ->
                    error("Books is not configured")
            }
        }

/**
 * Returns null when the Optional holds no controller, or the chain yields no state source. The
 * caller turns that null into an empty stream.
 */
private fun controllerStateSource(controller: MiniplayerController, optional: Optional<BookLibraryController>): ObservableSource<out Pair<MiniplayerController, AudioPlayerGateway.StateContainer?>>? {
    return optional.component1()
        ?.audioPlayerGateway
        ?.state
        ?.map { state -> controller to state }
}

fun defaultMiniplayerConfig() =
    MiniplayerController.Config(progressBarPosition = MiniplayerController.Config.ProgressBarPosition.TOP)

@Composable
fun rememberIsSignedIn(): State<Boolean> = produceState(initialValue = false) {
    Provider.asyncSingle {
        it.loginStateProvider
    }.valueOrNull()?.let { provider ->
        value = provider.isUserLoggedIn

        val disposable = provider.loginState.subscribeBy(
            onNext = {
                value = provider.isUserLoggedIn
            },
        )
        // Keeps the subscription alive while the composable is in the composition and disposes it
        // when the composable leaves.
        awaitDispose {
            disposable.dispose()
        }
    }
}

/**
 * Takes one controller lookup and then follows that controller's state stream. A missing
 * controller completes the stream without emitting anything.
 */
private fun miniplayerStateSource(miniplayerController: MiniplayerController) =
    Provider.bookLibraryController.single
        .toObservable()
        .flatMap { optional ->
            controllerStateSource(miniplayerController, optional)
                ?: Observable.empty<Pair<MiniplayerController, AudioPlayerGateway.StateContainer?>>()
        }

/**
 * Default top bar state for the section front
 * */
fun defaultSectionFrontTopBarState(userProfile: UserProfile): TopBarState {
    // The config may be null; frontSectionButtons is called on it either way, and the logo
    // defaults to the left when no position is configured.
    val config = userProfile.appConfig?.topBarConfig
    return TopBarState(
        config = config,
        buttons = config.frontSectionButtons(),
        titleMode = TopBarTitleMode.Logo(userProfile.appConfig?.appLogoPosition ?: AppLogoPosition.LEFT),
        location = TopBarLocation.SectionFront,
    )
}
