/*
 * Builds the custom action bar for library fragments. actionBar picks a layout from the navigation
 * identifier, inflates it into the booklibraryui_custom_action_bar container, sets its title and
 * background colour, and always returns null. Back-button clicks are sent out through
 * onButtonClicked, while search clicks go straight to the controller. setTopActionBarVisibility
 * shows or hides the top tab bar and its padding together, and always hides them when
 * hideTopTabBar is set. After onDestroyLibraryView the inflater is null, so every title builder
 * returns without inflating anything.
 */
package fi.selbenix.booklibraryui.controllers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.ActionBarProvider.ButtonClick
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookLibraryUiConfiguration
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.binding.ColorProvider
import fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarPlaylistBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarTitleDefaultBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiActionBarTitleFeaturedBinding
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.booklibraryui.fragments.SearchFragment
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.PublishSubject

class ActionBarController(
    context: Context,
    private var topTabBar: ViewGroup?,
    private var uiConfiguration: BookLibraryUiConfiguration?,
    private val hideTopTabBar: Boolean,
    private val bookLibraryController: BookLibraryController
) : ActionBarProvider {

    /**
     * context, layoutInflater and topTabBar are nullable so that onDestroyLibraryView can drop
     * them when the library view is destroyed.
     */
    private var context: Context? = context
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context)

    override fun actionBar(
        fragment: Fragment,
        identifier: Int?,
        title: String?,
        actionBarGroup: ViewGroup,
        contentGroup: ViewGroup,
        extras: ActionBarProvider.Extras?
    ): Single<ActionBarProvider.ExtraContents>? {

        // A null, zero or negative identifier gets the plain title view with the given title.
        if (identifier != null && identifier > 0) {
            // Any other positive identifier must map to a Tab, or the !! on Tab.fromId throws.
            when (identifier) {
                R.id.booklibraryui_navigation_playlist -> setPlaylistActionBar(
                    fragment,
                    actionBarGroup,
                    title
                )
                R.id.booklibraryui_navigation_add_to_playlist -> setDefaultTitleView(
                    fragment,
                    actionBarGroup,
                    title
                )
                else -> setActionBar(fragment, actionBarGroup, Tab.fromId(identifier)!!)
            }
        } else {
            setDefaultTitleView(fragment, actionBarGroup, title)
        }

        // The background colour is applied in every case, even when a builder returned early
        // because the inflater was already cleared.
        actionBarGroup.setBackgroundColor(ColorProvider.defaultActionBarBackgroundColor)

        // No ExtraContents are produced, so callers always receive null.
        return null
    }

    /**
     * A PublishSubject gives each subscriber only the clicks emitted after it subscribed.
     */
    private val buttonClickSubject: PublishSubject<ButtonClick> =
        PublishSubject.create<ButtonClick>()
    override val onButtonClicked: Observable<ButtonClick> = buttonClickSubject

    /**
     * Tabs the controller holds get the featured layout. Other tabs get the default layout titled
     * from their titleId. If a tab has no identifierInfo, nothing is inflated.
     */
    private fun setActionBar(fragment: Fragment, actionBarGroup: ViewGroup, tab: Tab) {
        if (bookLibraryController.hasTab(tab)) {
            setFeaturedTitleView(actionBarGroup, tab)
        } else {
            tab.identifierInfo?.let {
                setDefaultTitleView(fragment, actionBarGroup, context?.getString(it.titleId))
            }
        }
    }

    private fun setBackButtonVisibility(
        fragment: Fragment,
        actionBarGroup: ViewGroup,
        visibility: Boolean
    ) {
        // Callers pass the custom container, so the inflated layout must contain backButton, or
        // the !! throws.
        actionBarGroup.findViewById<View>(R.id.backButton)!!.also {
            it.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
            if (visibility) it.setOnClickListener {
                buttonClickSubject.onNext(ButtonClick.Back(fragment))
            }
        }
    }

    private fun setDefaultTitleView(fragment: Fragment, actionBarGroup: ViewGroup, title: String?) {
        val layoutinflater = layoutInflater ?: return
        val customActionBar: ViewGroup = actionBarGroup
            .findViewById(R.id.booklibraryui_custom_action_bar)!!
        // Because attachToRoot is true, the binding is appended to the container, and existing
        // children are not removed.
        val actionBar = BooklibraryuiActionBarTitleDefaultBinding
            .inflate(layoutinflater, customActionBar, true)

        (actionBar.booklibraryuiActionBarTitle.root as? TextView)?.text = title
        setBackButtonVisibility(fragment, customActionBar, true)
        // The default and playlist title views both hide the top tab bar and its padding.
        setTopActionBarVisibility(actionBarGroup, View.GONE)
    }

    private fun setFeaturedTitleView(actionBarGroup: ViewGroup, tab: Tab) {
        val layoutinflater = layoutInflater ?: return
        val customActionBar: ViewGroup = actionBarGroup
            .findViewById(R.id.booklibraryui_custom_action_bar)!!
        val actionBar = BooklibraryuiActionBarTitleFeaturedBinding
            .inflate(layoutinflater, customActionBar, true)

        // The top bar is made visible only for the current tab. Otherwise its visibility is left
        // unchanged.
        if (bookLibraryController.currentTab == tab) {
            setTopActionBarVisibility(actionBarGroup, View.VISIBLE)
        }

        // The layout's own title text stays unless a configuration with a non-null topLevelTitle
        // is present.
        uiConfiguration?.run {
            this.topLevelTitle?.let { (actionBar.booklibraryuiActionBarTitle.root as? TextView)?.text = it }
        }

        actionBarGroup.findViewById<View>(R.id.booklibraryui_search_button)!!.setOnClickListener {
            // Each click creates a new search fragment. The later cast throws if it is not an
            // ActionBarUpdatingFragment.
            val searchFragment = Tab.SEARCH.fragment() as Fragment
            if (searchFragment is SearchFragment) {
                searchFragment.setShowKeyboardOnResume()
            }
            bookLibraryController.openFragmentInCurrentTab(searchFragment as ActionBarUpdatingFragment)
        }
    }

    private fun setPlaylistActionBar(
        fragment: Fragment,
        actionBarGroup: ViewGroup,
        title: String?
    ) {
        val layoutinflater = layoutInflater ?: return
        val customActionBar: ViewGroup = actionBarGroup
            .findViewById(R.id.booklibraryui_custom_action_bar)!!
        val actionBar = BooklibraryuiActionBarPlaylistBinding
            .inflate(layoutinflater, customActionBar, true)

        (actionBar.booklibraryActionBarTitle.root as? TextView)?.text = title
        setBackButtonVisibility(fragment, customActionBar, true)
        setTopActionBarVisibility(actionBarGroup, View.GONE)
    }

    private fun setTopActionBarVisibility(actionBarGroup: ViewGroup, defaultVisibility: Int) {

        // For example, with hideTopTabBar true, a request for VISIBLE still becomes GONE.
        val visibility = if (hideTopTabBar) View.GONE else defaultVisibility

        with(actionBarGroup) {
            findViewById<View>(R.id.booklibraryui_top_tab_bar_padding)!!.visibility = visibility
        }
        topTabBar?.visibility = visibility
    }

    override fun onDestroyLibraryView() {
        // With a null context, setActionBar passes a null title. With a null inflater, the
        // builders return early.
        context = null
        topTabBar = null
        layoutInflater = null
    }

    override fun onDestroyView(actionBarGroup: ViewGroup) {
        // This only delegates to the interface's default implementation.
        super.onDestroyView(actionBarGroup)
    }
}
