/*
 * Builds the list of tabs to show and passes it to a weakly held listener whenever that list
 * changes. Each rebuild takes the user profile's tabs, narrows them to the optional id list, adds
 * any missing special tabs, and drops news tabs whose loaded feed has no visible items and no
 * asset. The provider registers itself once per feed URL with the feed providers. It remembers per
 * URL whether the feed had articles, so only a change in that state triggers a rebuild.
 */
package fi.selbenix.maggio.library.model

import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.news.NewsFeed
import fi.selbenix.maggio.library.news.NewsFeedProviderFactory
import fi.selbenix.maggio.library.news.NewsFeedProviderImpl
import java.lang.ref.WeakReference
import java.util.Arrays

class TabConfigurationProvider(
        private val userProfile: UserProfile,
        private val updateListener: WeakReference<UpdateListener>,
        private val tabs : List<String>?,
        private val newsFeedProviderFactory: NewsFeedProviderFactory
) : NewsFeedProviderImpl.NewsFeedUpdateListener {
    /**
     * Keys are feed URLs; a key's presence means this object already listens to that feed, and the
     * value is whether its last update had articles, starting as true.
     */
    private val currentNewsContentStatus = HashMap<String, Boolean>()
    var currentTabConfigurations: Array<TabConfiguration>? = null

    init {
        updateFromUserProfile()
    }

    private fun addSpecialTabs(inputTabs: Array<TabConfiguration>?): Array<TabConfiguration>? {
        if (inputTabs == null) return null

        val inputTabsMap = inputTabs.associateBy {
            it.identifier
        }

        // When tabs is set, its order sets the output order, and ids that are neither in the input
        // nor one of the three special ids are dropped; e.g. tabs ["_settings_", "a", "x"] with
        // input {a} gives [settings tab, a].
        return if (tabs != null) {
            // Allow only defined tabs; special tabs missing from the input are created.
            val filteredTabs = tabs.mapNotNull { tabId ->
                inputTabsMap[tabId] ?: when(tabId) {
                    "_downloads_" -> TabConfiguration().apply {
                        identifier = "_downloads_"
                        title = null
                    }
                    "_bookmarks_" -> TabConfiguration().apply {
                        identifier = "_bookmarks_"
                        title = null
                    }
                    "_settings_" -> TabConfiguration().apply {
                        identifier = "_settings_"
                        title = null
                    }
                    else -> null
                }
            }

            return filteredTabs.toTypedArray()
        } else {
            return inputTabs
        }
    }

    private fun listenToChangesInNewsContent(tabs: Array<TabConfiguration>?) {
        if (tabs != null) {
            for (tab in tabs) {
                // Checking the key first means addListener is called only once per feed URL, even
                // across repeated rebuilds.
                if (tab.isNewsTab && !currentNewsContentStatus.containsKey(tab.newsFeedConfig.url)) {
                    currentNewsContentStatus[tab.newsFeedConfig.url] = true

                    newsFeedProviderFactory
                            .getNewsFeedProvider(tab.newsFeedConfig)
                            .addListener(this)
                }
            }
        }
    }

    private fun updateFromUserProfile() {
        var tabs = userProfile.tabConfigurationsFilteredWithTabGroups

        // Filter tabs based on the defined tabs before "special" tabs are added.
        if (this.tabs != null) {
            val userProfileTabs = userProfile.tabConfigurationsFilteredWithTabGroups
            tabs = userProfileTabs?.mapNotNull { tab ->
                if (tab.identifier in this.tabs) {
                    tab
                } else {
                    null
                }
            }?.toTypedArray()
        }

        tabs = addSpecialTabs(tabs)

        listenToChangesInNewsContent(tabs)

        val visibleTabs = ArrayList<TabConfiguration>()
        tabs?.forEach {
            if (it.isNewsTab) {
                val provider = newsFeedProviderFactory.getNewsFeedProvider(it.newsFeedConfig)
                val feed = provider.feed

                val emptyFeed = (feed == null)
                // A news tab is hidden only when its feed is non-null yet has no visible items and
                // no asset; a null feed keeps the tab.
                val feedHaveArticles = (feed?.visibleItems?.size ?: 0) > 0
                val feedHaveTitleOrImage = feed?.asset != null

                if (emptyFeed || feedHaveArticles || feedHaveTitleOrImage) {
                    visibleTabs.add(it)
                }
            } else
                visibleTabs.add(it)
        }

        val editableFinal = visibleTabs.toTypedArray()

        // Arrays.equals compares elements with equals, so the listener hears only real changes;
        // the first build always differs from the initial null.
        if (!Arrays.equals(editableFinal, currentTabConfigurations)) {
            currentTabConfigurations = editableFinal
            updateListener.get()?.onTabConfigurationUpdated(editableFinal)
        }
    }

    override fun onNewsFeedUpdated(feedUrl: String, feed: NewsFeed?) {
        val oldStatus = currentNewsContentStatus[feedUrl]
        // The status tracks all articles, not visible items, and a rebuild happens only when a
        // feed flips between having and not having articles.
        val newStatus = (feed?.articles?.isNotEmpty() ?: false)
        if (oldStatus != newStatus) {
            currentNewsContentStatus[feedUrl] = newStatus
            updateFromUserProfile()
        }
    }

    interface UpdateListener {
        fun onTabConfigurationUpdated(configurations: Array<TabConfiguration>)
    }
}
