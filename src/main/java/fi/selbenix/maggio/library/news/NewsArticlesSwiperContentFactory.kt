/*
 * Builds the article list for the swipeable article view, either from one already loaded feed or
 * by collecting articles from the news feeds of configured tabs. The multi-tab path picks tabs
 * from the current tab list holder, falling back to the app config. It fetches each tab's feed
 * through the async provider's feed factory and filters articles through excludeArticlePolicy. In
 * post-only mode it drops repeated identifications before handing the result to
 * ArticleSwiperContent.fromArticles.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.model.CurrentTabListHolder
import fi.selbenix.maggio.library.model.TabConfiguration

/**
 * Uses the feed's current articles and section name, giving an empty list and empty name when the
 * feed is not loaded yet.
 */
fun swiperContent(content: NewsArticleFragment.DynamicFeedContent): ArticleSwiperContent {
    return ArticleSwiperContent.fromArticles(
            content.feedProvider.feed?.articles?.toList().orEmpty(),
            content.feedProvider.feed?.section?.name.orEmpty())
}

/**
 * Returns true to drop an article. In post-only mode it keeps only articles whose identification
 * equals postIdentification. Otherwise it drops swipe-disabled articles and those that open in an
 * external browser.
 */
private fun excludeArticlePolicy(
        it: NewsSectionFeedArticle,
        postOnlySwipeDisabled: Boolean,
        postIdentification: NewsArticleIdentification? = null,
): Boolean {
    return if (postOnlySwipeDisabled)
        !NewsArticleIdentification(it).equals(postIdentification)
    else
        it.swipeDisabled || it.externalBrowserUrl != null
}

fun swiperContent(
        userProfile: UserProfile,
        swipeTabUrl: String?,
        swipeArticleUrl: String?,
        postOnlySwipeDisabled: Boolean,
        identification: NewsArticleIdentification? = null,
): ArticleSwiperContent {
    // A given tab URL selects only that entry's tabs. Without one, every entry's tabs are
    // flattened into one array.
    val tabsConfiguration = if (swipeTabUrl != null)
        CurrentTabListHolder.tabsConfiguration[swipeTabUrl].orEmpty()
    else
        CurrentTabListHolder.tabsConfiguration.map { it.value.toList() }.flatten()
                .toTypedArray()
    // Used only when the holder yields nothing: the config's tabs for the group, or all tab
    // configurations if that is empty.
    val tabs = tabsConfiguration.ifEmpty {
        (userProfile.appConfig?.getTabsForGroup(swipeTabUrl)?.toTypedArray().orEmpty()
                .takeIf { it.isNotEmpty() } ?: userProfile.appConfig?.tabConfigurations.orEmpty())
    }

    val tabUrls = ArrayList<String>()
    val tabConfigs = HashMap<String, TabConfiguration>()
    // Tabs without a news feed config are skipped; configs are keyed by feed URL.
    tabs.forEach {
        val newsFeedConfig = it.newsFeedConfig
        if (newsFeedConfig != null) {
            tabUrls.add(newsFeedConfig.url)
            tabConfigs[newsFeedConfig.url] = it
        }
    }

    var articles = ArrayList<NewsSectionFeedArticle>()
    val newsFeedProviderFactory = Provider.async?.newsFeedProviderFactory
    var swipeEnabledSectionName: String? = null
    var swipeEnabledContentFilePath: String? = null
    tabUrls.forEach {
        val tabConfig = tabConfigs[it]
        val mergeConfig = tabConfig?.newsFeedConfig?.mergeConfig
        val triggerRefreshOnStoreKeys =
                tabConfig?.newsFeedConfig?.triggerRefreshOnStoreKeys ?: emptySet()
        val newsFeedProviderResult = newsFeedProviderFactory?.getNewsFeedProvider(
                it, mergeConfig, triggerRefreshOnStoreKeys)
        val newsFeed = newsFeedProviderResult?.feed

        // When several URLs match, the last match sets the name and path. In post-only mode they
        // stay null.
        if ((it == swipeTabUrl || it == swipeArticleUrl) && !postOnlySwipeDisabled) {
            swipeEnabledContentFilePath = newsFeed?.contentFilePath
            swipeEnabledSectionName = tabConfig?.name
        }
        articles.addAll((newsFeed?.articles ?: emptyList()).filter {
            !excludeArticlePolicy(it, postOnlySwipeDisabled, identification)
        })
    }
    //remove duplicates
    if (postOnlySwipeDisabled) {
        val set = HashSet<NewsArticleIdentification>()
        // set.add returns false for an identification already seen, so only the first article with
        // each identification is kept.
        articles = ArrayList(articles.filter { set.add(NewsArticleIdentification(it)) })
    }
    return ArticleSwiperContent.fromArticles(articles = articles,
            swipeEnabledSectionName.orEmpty(),
            swipeEnabledContentFilePath)
}
