/*
 * Turns an array of tab configurations into the pages of a fragment state pager, along with the
 * titles, views and pin groups a tab strip needs for the same positions. The holder calls
 * setTabConfigurations to store the configuration, refresh the pager and report through Callbacks.
 * The pager then calls getItem, which routes each position through createFragment to one page
 * factory, records the result and tags its arguments. getItemPosition decides after each refresh
 * whether a live fragment keeps its position. Bookmarks, downloads and settings tabs are found by
 * reserved identifiers inside the same array, so they take up ordinary positions.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.UrlAnalyticsDecoratorHolder
import fi.selbenix.maggio.library.Dependencies
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.books.BooksContainerFragment
import fi.selbenix.maggio.library.books.BooksSingleContainerFragment
import fi.selbenix.maggio.library.books.BooksTab
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration
import fi.selbenix.maggio.library.model.SpringboardConfig
import fi.selbenix.maggio.library.model.TabConfiguration
import fi.selbenix.maggio.library.news.SectionFrontFragmentFactory
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.editions.bookmarks.EditionBookmarksFragment
import fi.selbenix.maggio.library.ui.editions.downloads.DownloadedEditionsFragment
import fi.selbenix.maggio.library.ui.editions.latesteditions.LatestEditionsFragment
import fi.selbenix.maggio.library.ui.editions.latesteditions.LatestEditionsFragmentConfig
import fi.selbenix.maggio.library.ui.editions.product.EditionsProductFragment
import fi.selbenix.maggio.library.ui.editions.springboard.EditionsSpringboardFragment
import fi.selbenix.maggio.library.ui.tabs.TabGroup
import fi.selbenix.maggio.library.ui.tabs.TabTitleProvider
import fi.selbenix.pagesuite.PageSuiteFragment
import java.util.ArrayList
import java.util.Arrays
import java.util.Objects

/**
 * Until setTabConfigurations has run, the count is zero and every position lookup answers
 * POSITION_NONE or an empty title.
 */
class LibraryPageAdapter(
    manager: FragmentManager,
    private val context: Context,
    private val listener: Callbacks,
    private val groupId: String,
    private var isEditionsEnabled: Boolean,
    private val extraConfigs: () -> Map<String, Any>?
) : FragmentStatePagerAdapter(manager) {

    /**
     * Holds one entry per page, special tabs included. A page's position is its index here.
     */
    private var tabConfigurations: Array<TabConfiguration>? = null
    /**
     * Supplies only titles and pinning for the three special tabs and adds no pages. Any part of
     * it may be missing, which makes those tabs use the string resources and the right-hand group.
     */
    private var specialTabConfigurations: SpecialTabsConfiguration? = null
    /**
     * Grows by the previous tab count whenever a changed configuration is set. For example, after
     * 3 tabs are replaced it reads 3, and after 4 more are replaced it reads 7.
     */
    private var itemIdentifierStart = 0
    /**
     * Maps a position to the fragment that getItem created there. Entries are removed in
     * destroyItem. Fragments the pager brings back without calling getItem are not added.
     */
    private val registeredFragments = SparseArray<Fragment>()
    /**
     * Stays true until the first setTabConfigurations call, so the first page change is reported
     * without animation.
     */
    private var firstTabsSet = true

    /**
     * Interface used to communicate with any possible holder of this adapter.
     */
    interface Callbacks {
        /**
         * Called when the pages inside this adapter have changed by setting a new tab configuration.
         *
         * @param shouldAnimate If the changes should be animated for a smooth transition.
         */
        fun onPagesChanged(shouldAnimate: Boolean)

        /** Called when the pager has instantiated (created or restored) the page at position. */
        fun onPageInstantiated(position: Int, fragment: Fragment)
    }

    /**
     * Treats a missing array the same as one with no entries, so callers need a single check.
     */
    private val Array<TabConfiguration>?.isEmpty: Boolean
        get() {
            return this == null || this.isEmpty()
        }

    /**
     * Gives the tab strip the adapter's own count, titles and views, so strip and pager always
     * agree on positions.
     */
    val tabTitleProvider: TabTitleProvider = object : TabTitleProvider {
        override fun getCount(): Int {
            return this@LibraryPageAdapter.count
        }

        // Special tabs use their configured pinning, or 2 (right group) when that configuration or
        // the whole SpecialTabsConfiguration is missing. Other tabs use their own pinning value.
        override fun getTabGroup(position: Int): TabGroup {
            if (positionIsBookmarks(position)) {
                return pinningToTabGroup(specialTabConfigurations?.bookmarks?.pinning ?: 2)
            } else if (positionIsDownloads(position)) {
                return pinningToTabGroup(specialTabConfigurations?.downloads?.pinning ?: 2)
            } else if (positionIsSettings(position)) {
                return pinningToTabGroup(specialTabConfigurations?.settings?.pinning ?: 2)
            } else if (!tabConfigurations.isEmpty && position < tabConfigurations!!.size) {
                return pinningToTabGroup(tabConfigurations!![position].pinning)
            } else {
                return TabGroup.TAB_GROUP_CENTER
            }
        }

        override fun getTitle(position: Int): String {
            return getPageTitle(position).toString()
        }

        // Returns an icon view only for untitled special tabs. Every other tab gets a blank
        // TextView that carries no text.
        override fun getTitleView(position: Int): View {
            return getViewForIndex(position)
        }

    }

    /**
     * Scans linearly and returns the first match, so with duplicate identifiers the earliest tab
     * wins. A missing array or an unknown identifier gives POSITION_NONE.
     */
    fun getItemPosition(identifier: String): Int {
        if (tabConfigurations == null) {
            return POSITION_NONE
        }
        for (i in tabConfigurations!!.indices) {
            if (identifier == tabConfigurations!![i].identifier) {
                return i
            }
        }
        return POSITION_NONE
    }

    /** The identifier of the tab at [position], or null past the configured tabs. */
    fun tabIdentifier(position: Int): String? = tabConfigurations?.getOrNull(position)?.identifier

    /**
     * Returns null when the books module is absent or the tab has no type. getItem then shows a
     * blank page in its place.
     */
    private fun booksSingleTab(tab: BooksTab, position: Int): Fragment? {
        if (!Dependencies.hasBooks) {
            Log.error { "Books dependency is missing" }
            return null
        } else if (tab.type == null) {
            Log.error { "Unknown Books tab type" }
            return null
        }

        return BooksSingleContainerFragment.create(tab, position)
    }

    /**
     * The order of the checks decides the page type when a configuration sets several fields. For
     * example, a tab with both mainProductTags and productTags gets the latest-editions page, not
     * the product page. Null means no branch matched.
     */
    private fun createFragment(position: Int): Fragment? {
        if (positionIsBookmarks(position)) {
            return makeBookmarks()
        } else if (positionIsDownloads(position)) {
            return makeDownloads()
        } else if (positionIsSettings(position)) {
            return SettingsPageFragment.newInstance()
        } else if (tabConfigurations == null) {
            return null
        } else {
            val tabConfiguration = tabConfigurations!![position]
            if (tabConfiguration.mainProductTags != null) {
                return makeLatestIssuesFragment(position, tabConfiguration)
            } else if (tabConfiguration.isNewsTab) {
                // A news tab must carry both newsFeedConfig and name, or the non-null assertions
                // throw NullPointerException.
                return SectionFrontFragmentFactory.make(
                    position,
                    tabConfiguration.newsFeedConfig!!,
                    groupId,
                    tabConfiguration.name!!,
                    null
                )
            } else if (tabConfiguration.urlContent != null) {
                val urlContent = tabConfiguration.urlContent!!
                // The decorator may be absent or may return null. Either way the page loads the
                // undecorated URL string.
                val analyticsDecorator = UrlAnalyticsDecoratorHolder.decorator()
                var decoratedUrl: String? = null
                if (analyticsDecorator != null) {
                    decoratedUrl = analyticsDecorator.decorateUrl(urlContent.url.toString())
                }
                if (decoratedUrl == null) {
                    decoratedUrl = urlContent.url.toString()
                }
                return WebFragment.createWebFragment(
                    decoratedUrl!!,
                    position,
                    NavigationSource.SectionFront(tabConfiguration.name),
                    false,
                    urlContent.tokenFragmentKey,
                    urlContent.requestToken,
                    urlContent.noPreload,
                    urlContent.loadOnce
                )
            } else if (tabConfiguration.isFullBooksTab) {
                val tabs = tabConfiguration.booksTabConfig?.tabs ?: emptyList()
                return BooksContainerFragment.create(tabs, position)
            } else if (tabConfiguration.booksTab != null) {
                return booksSingleTab(tabConfiguration.booksTab!!, position)
            } else if (tabConfiguration.identifier == "edition-pagesuite") {
                return pageSuiteFragment()
            } else if (tabConfiguration.productTags != null) {
                return makeProductFragment(position, tabConfiguration.productTags!!)
            } else {
                val springboardConfig = tabConfiguration.springboardConfig
                if (springboardConfig != null) {
                    // Passes the whole array so the springboard can look up sibling tabs by
                    // product tag.
                    return makeSpringboardFragment(position, tabConfigurations, springboardConfig)
                }
            }
        }

        return null
    }

    private val assetPack: AssetPack?
        get() = Provider.static.assetPackProvider.assetPack

    /**
     * For each springboard tag in order, takes the first tab whose productTags contain it, then
     * stops scanning for that tag. Tags without a match are skipped, and one tab can appear more
     * than once. For example, tags [a, b] with tabs X{a,b} and Y{b} give X, X. The array must be
     * non-null, and a matching tab with a null identifier throws.
     */
    private fun getSpringboardTabs(
        springboardConfig: SpringboardConfig,
        tabConfigurations: Array<TabConfiguration>?
    ): List<SpringboardTab> {
        val springboardTabs: MutableList<SpringboardTab> = ArrayList()
        for (productTag in springboardConfig.productTags) {
            for (tabConfig in tabConfigurations!!) {
                val tabProductTags = tabConfig.productTags
                if (tabProductTags != null && tabProductTags.contains(productTag)) {
                    springboardTabs.add(
                        SpringboardTab(
                            Objects.requireNonNull(tabConfig.identifier),
                            tabProductTags
                        )
                    )
                    break
                }
            }
        }
        return springboardTabs
    }

    /**
     * A special tab with a configured title gets an empty TextView. Otherwise it gets its icon
     * from the asset pack, and falls back to the bundled drawable when there is no pack or the
     * file is not found. Non-special tabs always get an empty TextView.
     */
    private fun getViewForIndex(index: Int): View {
        val resources = context.resources

        if (positionIsBookmarks(index)) {
            if (specialTabConfigurations?.bookmarks?.title != null) {
                return TextView(context)
            } else {
                val iconView = ImageView(context)
                val assetPack = assetPack
                if (assetPack != null) {
                    val drawable = assetPack.getDrawable("bookmark-tabbar-icon.png")
                    if (drawable != null) {
                        iconView.setImageDrawable(drawable)
                        return iconView
                    }
                }

                iconView.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_bookmark_black_24dp,
                        null
                    )
                )
                return iconView
            }
        } else if (positionIsDownloads(index)) {
            if (specialTabConfigurations?.downloads?.title != null) {
                return TextView(context)
            } else {
                val iconView = ImageView(context)
                val assetPack = assetPack
                if (assetPack != null) {
                    val drawable = assetPack.getDrawable("archive-tabbar-icon.png")
                    if (drawable != null) {
                        iconView.setImageDrawable(drawable)
                        return iconView
                    }
                }

                iconView.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_archive_black_24dp,
                        null
                    )
                )
                return iconView
            }
        } else if (positionIsSettings(index)) {
            if (specialTabConfigurations?.settings?.title != null) {
                return TextView(context)
            } else {
                val iconView = ImageView(context)
                val assetPack = assetPack
                if (assetPack != null) {
                    val drawable = assetPack.getDrawable("settings-tabbar-icon.png")
                    if (drawable != null) {
                        iconView.setImageDrawable(drawable)
                        return iconView
                    }
                }

                iconView.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_settings_black_24dp,
                        null
                    )
                )
                return iconView
            }
        }

        return TextView(context)
    }

    /**
     * Converts indexOfFirst's -1 into POSITION_NONE, so a special tab dropped from the
     * configuration makes the pager remove its fragment.
     */
    private fun indexOfFragmentById(tag: String): Int {
        var index = POSITION_NONE

        tabConfigurations?.let { tabConfigurations ->
            index = tabConfigurations.indexOfFirst { it.identifier == tag }
            if (index == -1) {
                index = POSITION_NONE
            }
        }

        return index
    }

    /**
     * Throws IllegalStateException when editions are disabled, so it never actually returns null.
     * The same holds for the other edition factories below.
     */
    private fun makeBookmarks(): Fragment? {
        if (isEditionsEnabled) {
            return EditionBookmarksFragment()
        } else {
            error("Editions SDK is not enabled")
        }
    }

    private fun makeDownloads(): Fragment? {
        if (isEditionsEnabled) {
            return DownloadedEditionsFragment()
        } else {
            error("Editions SDK is not enabled")
        }
    }

    /**
     * createFragment only calls this after checking mainProductTags, so the assertion holds. The
     * optional arrays stay null when absent.
     */
    private fun makeLatestIssuesFragment(
        position: Int,
        tabConfiguration: TabConfiguration
    ): Fragment? {
        if (isEditionsEnabled) {
            return LatestEditionsFragment.newInstance(
                LatestEditionsFragmentConfig(
                    mainProductTags = tabConfiguration.mainProductTags!!.toList(),
                    secondaryProductTags = tabConfiguration.secondaryProductTags?.toList(),
                    publishDateAdditionalSecondaryProductTags = tabConfiguration.publishDateAdditionalSecondaryProductTags?.toList(),
                    publishDateTimezone = tabConfiguration.publishDateTimezone
                ),
                position
            )
        } else {
            error("Editions SDK is not enabled")
        }
    }

    private fun makeProductFragment(position: Int, productTags: Array<String>): Fragment? {
        if (isEditionsEnabled) {
            return EditionsProductFragment.newInstance(productTags, position)
        } else {
            error("Editions SDK is not enabled")
        }
    }

    private fun makeSpringboardFragment(
        position: Int,
        tabConfigurations: Array<TabConfiguration>?,
        springboardConfig: SpringboardConfig
    ): Fragment? {
        // The sibling tabs are computed before the enabled check, so a null configuration array
        // throws even when editions are disabled.
        val tabs = getSpringboardTabs(springboardConfig, tabConfigurations)
        if (isEditionsEnabled) {
            return EditionsSpringboardFragment.newInstance(springboardConfig, tabs, position)
        } else {
            error("Editions SDK is not enabled")
        }
    }

    /**
     * Calls extraConfigs on every page creation, so it sees the current map. A non-String value
     * under the PageSuite key throws ClassCastException. A missing module, a missing config or a
     * failed create all log and return null.
     */
    private fun pageSuiteFragment(): Fragment? {
        val hasPageSuite = Dependencies.hasPageSuite
        if (hasPageSuite) {
            val configs = extraConfigs()
            val pageSuiteConfig = configs?.get(Dependencies.KEY_PAGESUITE) as String?
            if (pageSuiteConfig != null) {
                val pageSuiteFragment = PageSuiteFragment.create(pageSuiteConfig)
                if (pageSuiteFragment != null) {
                    return pageSuiteFragment
                }
            }
            Log.error { "PageSuite config not found." }
            return null
        } else {
            Log.error { "PageSuite module is not available." }
            return null
        }
    }

    /**
     * Only 1 and 2 choose a side. Every other value, such as 0 or -1, maps to the centre group.
     */
    private fun pinningToTabGroup(pinning: Int): TabGroup {
        return when (pinning) {
            1 -> TabGroup.TAB_GROUP_LEFT
            2 -> TabGroup.TAB_GROUP_RIGHT
            0 -> TabGroup.TAB_GROUP_CENTER
            else -> TabGroup.TAB_GROUP_CENTER
        }
    }

    private fun positionIsBookmarks(position: Int): Boolean {
        return positionIsId(position, "_bookmarks_")
    }

    private fun positionIsDownloads(position: Int): Boolean {
        return positionIsId(position, "_downloads_")
    }

    /**
     * Returns false when there are no configurations. Otherwise the position must lie inside the
     * array, because the indexed read throws past its end.
     */
    private fun positionIsId(position: Int, id: String): Boolean {
        if (tabConfigurations.isEmpty) {
            return false
        }
        return tabConfigurations?.get(position)?.identifier == id
    }

    private fun positionIsSettings(position: Int): Boolean {
        return positionIsId(position, "_settings_")
    }

    /**
     * Leaves the stored configurations untouched, so the count does not change. It only makes the
     * pager re-ask each page's position, and any IllegalStateException from that is ignored.
     */
    fun clear() {
        try {
            notifyDataSetChanged()
        } catch (_: IllegalStateException) {
        }
    }

    /**
     * The base call also returns fragments that already exist or were restored, so the listener
     * hears about those as well as new ones.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = super.instantiateItem(container, position)
        if (item is Fragment) {
            listener.onPageInstantiated(position, item)
        }
        return item
    }

    /**
     * Keeps getFragmentAt from returning a fragment the pager has already destroyed.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
        registeredFragments.remove(position)
    }

    override fun getCount(): Int {
        return tabConfigurations?.size ?: 0
    }

    /**
     * Returns null for positions that have no live fragment created by getItem.
     */
    fun getFragmentAt(position: Int): Fragment? {
        return registeredFragments[position]
    }

    @Suppress("KotlinConstantConditions")
    override fun getItem(position: Int): Fragment {
        var fragment: Fragment? = createFragment(position)

        fragment?.let {
            registeredFragments.put(position, it)

            var arguments = it.arguments
            if (arguments == null) {
                arguments = Bundle()
            }
            arguments.putString("tab_group_id", groupId)
            it.arguments = arguments
        }

        if (fragment == null) {
            fragment = Fragment()
        }

        return fragment
    }

    /**
     * Special-tab fragments are found again by identifier, so they follow their tab when it moves
     * to a new index. Other fragments are checked against the configuration at their recorded
     * position.
     */
    override fun getItemPosition(value: Any): Int {
        if (value is SettingsPageFragment) {
            return indexOfFragmentById("_settings_")
        } else if (value is DownloadedEditionsFragment) {
            return indexOfFragmentById("_downloads_")
        } else if (value is EditionBookmarksFragment) {
            return indexOfFragmentById("_bookmarks_")
        } else {
            tabConfigurations?.let { tabConfigurations ->
                if (tabConfigurations.isEmpty()) {
                    Log.warn("asked for position of ProductsFragment when no products loaded?, fragment: $value")
                    return POSITION_NONE
                }

                // Fragments other than the settings page and the empty placeholder must implement
                // TabConfigEquality, or error() throws IllegalStateException. A fragment keeps its position only while
                // the configuration at that position still matches it; POSITION_NONE makes the
                // pager drop and recreate the page.
                return if (value is TabConfigEquality) {
                    val position = value.position
                    // A fragment whose recorded position falls past the current array is dropped.
                    // For example, a page at index 4 after the list shrinks to 3 tabs gets
                    // POSITION_NONE.
                    if (position >= tabConfigurations.size) {
                        Log.warn("Fragment does not have an associated tab configuration")
                        return POSITION_NONE
                    }
                    if (value.matches(tabConfigurations[position])) {
                        position
                    } else {
                        POSITION_NONE
                    }
                } else if (value.javaClass == Fragment::class.java) {
                    POSITION_NONE
                } else {
                    error("Fragment type not supported")
                }
            }

            return POSITION_NONE
        }
    }

    /**
     * Special tabs prefer their configured title and fall back to string resources. Other tabs
     * return their name, or an empty string when the name is null, configurations are missing or
     * the position is out of range.
     */
    override fun getPageTitle(position: Int): CharSequence {
        if (positionIsBookmarks(position)) {
            return specialTabConfigurations?.bookmarks?.title ?: context.getString(R.string.ui_tab_title_bookmarks)
        } else if (positionIsDownloads(position)) {
            return specialTabConfigurations?.downloads?.title ?: context.getString(R.string.ui_tab_title_downloads)
        } else if (positionIsSettings(position)) {
            return specialTabConfigurations?.settings?.title ?: context.getString(R.string.ui_menu_title_settings)
        }

        val tabConfigurations = tabConfigurations ?: return ""
        if (position < 0 || position >= tabConfigurations.size) {
            Log.error("Postion out of tabConfigurations bound")
            return ""
        }
        if (tabConfigurations.isEmpty) {
            return ""
        }
        return tabConfigurations[position].name ?: ""
    }

    /**
     * Arrays.equals compares the two arrays entry by entry. A change in either the tab array or
     * the special configuration counts as a change.
     */
    fun setTabConfigurations(
        tabConfigurations: Array<TabConfiguration>,
        specialTabConfigurations: SpecialTabsConfiguration
    ) {
        val configurationsChanged =
            !Arrays.equals(this.tabConfigurations, tabConfigurations) || this.specialTabConfigurations != specialTabConfigurations
        val previousSize = this.tabConfigurations?.size ?: 0
        if (configurationsChanged) {
            itemIdentifierStart += previousSize
        }
        this.tabConfigurations = tabConfigurations
        this.specialTabConfigurations = specialTabConfigurations
        // Notifies the pager before the callback, so the listener already sees the new count. For
        // example, the first call reports no animation even though the array went from null to
        // set, and repeating an identical configuration also reports no animation.
        notifyDataSetChanged()
        // we should only animate if the configurations have changed and if this isn't the first time setting configs
        listener.onPagesChanged(configurationsChanged && !firstTabsSet)
        firstTabsSet = false
    }
}
