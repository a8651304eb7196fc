/*
 * Builds the book library's top bar and reports back-button taps as a stream. actionBar chooses
 * the close and Downloads options from the navigation id and title. setTopBar reuses or inflates
 * the tab bar content, then sets up buttons and logo from the user profile's app config.
 * onDestroyView drops the held references, after which setTopBar returns without doing anything.
 */
package fi.selbenix.maggio.library.books

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import fi.kaleva.android.R
import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.ui.TopBarButtonIds
import fi.selbenix.maggio.library.ui.adjustAppLogo
import fi.selbenix.maggio.library.ui.config.AppLogoPosition
import fi.selbenix.maggio.library.ui.config.NavigationMode
import fi.selbenix.maggio.library.ui.libraryswiper.AppLogoProvider
import fi.selbenix.maggio.library.ui.setupTopBarInView
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.subjects.PublishSubject

class ActionBarController(context: Context, userProfile: UserProfile) : ActionBarProvider {

    private var context: Context? = context

    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)

    private var userProfile: UserProfile? = userProfile

    private var appLogoProvider: AppLogoProvider? = AppLogoProvider()

    val backButtonListener: Observable<Unit>
        get() = _backButtonListener

    /**
     * A PublishSubject delivers only the taps that happen after a subscriber has subscribed.
     */
    private val _backButtonListener = PublishSubject.create<Unit>()

    override fun actionBar(navigationId: Int?, title: String?, actionBarContainerView: ViewGroup, actionBarView: ViewGroup) {
        // The featured destination gets neither close nor Downloads. Any other id, or a null id,
        // shows close. Downloads is added only when both id and title are null, so id=null with
        // title="X" shows close but no Downloads.
        if (navigationId == null || navigationId != fi.selbenix.booklibraryui.R.id.booklibraryui_navigation_featured) {
            setTopBar(actionBarView, true, navigationId == null && title == null)
        } else {
            setTopBar(actionBarView, false, false)
        }
    }

    private fun setTopBar(group: ViewGroup, showClose: Boolean, showDownloads: Boolean) {

        // Each elvis return makes calls after onDestroyView silent no-ops.
        val layoutInflater = layoutInflater ?: return
        val userProfile = userProfile ?: return
        val context = context ?: return
        val appLogoProvider = appLogoProvider ?: return

        // Looking up the content first keeps repeated calls from inflating a second copy. When it
        // is inflated with attach=true, the returned view is group itself, and the logo is still
        // found beneath it.
        val tabBar = group.findViewById<View>(R.id.m_tabbar_content)
                ?: layoutInflater.inflate(R.layout.m_buttons_tabbar_content, group, true)
        val topBarConfig = userProfile.appConfig?.topBarConfig
        val appLogoView = tabBar.findViewById<ImageView>(R.id.m_app_logo)
        val navigationMode = userProfile.appConfig?.navigationMode ?: NavigationMode.AUTO
        // WITH_BUTTONS forces the logo to the left whatever position is configured. Other modes
        // use the configured position, defaulting to LEFT.
        val logoPosition = if (navigationMode == NavigationMode.WITH_BUTTONS) {
            AppLogoPosition.LEFT
        } else {
            userProfile.appConfig?.appLogoPosition ?: AppLogoPosition.LEFT
        }

        val topBarIds = if (showDownloads) {
            // "Downloads" is put ahead of the default buttons.
            listOf("Downloads").plus(TopBarButtonIds.DEFAULT_BUTTONS)
        } else {
            TopBarButtonIds.DEFAULT_BUTTONS
        }

        // Close taps are forwarded to backButtonListener subscribers. Null is passed when close is
        // not wanted.
        setupTopBarInView(group, config = topBarConfig,
                topBarButtonIds = topBarIds,
                onCloseClicked = if (showClose) {{ _backButtonListener.onNext(Unit) }} else null)

        // The !! throws if the top bar setup did not leave a downloads button in group.
        group.findViewById<View>(R.id.m_appbar_downloads_button)!!.setTag(fi.selbenix.booklibraryui.R.id.booklibraryuiDownloadsButton)

        if (!showClose) {
            /* The app logo is shown here only if the back button is not shown */
            adjustAppLogo(context, appLogoView, appLogoProvider, navigationMode, logoPosition)
        }
    }

    /**
     * Nothing restores these references, so this instance cannot draw a top bar again.
     */
    override fun onDestroyView() {
        context = null
        layoutInflater = null
        userProfile = null
        appLogoProvider = null
    }

}
