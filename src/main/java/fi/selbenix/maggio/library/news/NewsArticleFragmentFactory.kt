/*
 * Builds NewsArticleFragment instances with their argument bundle and presents them through the
 * presenter given by Provider.fragmentPresenter.last. For local feed articles, swiper content
 * comes from the supplied dynamic feed content when present, and otherwise from the profile and
 * feed URLs. Remote articles get a one-article swiper and are built only while an internet
 * connection is available. Both builders share key names such as "content" and
 * "navigation_source".
 */
package fi.selbenix.maggio.library.news

import android.app.Activity
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment

import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.NavigationSource

object NewsArticleFragmentFactory {
    /**
     * Always returns true. The fragment is built before presenting, and the presenter callback
     * does nothing when it receives a null presenter.
     */
    fun pushNewsArticleFragment(
        profile: UserProfile,
        displayConfiguration: NewsArticlesDisplayConfiguration?,
        source: NavigationSource,
        article: NewsSectionFeedArticle,
        feedUrl: String?,
        updateFrontTab: Boolean = true,
        dynamicFeedContent: NewsArticleFragment.DynamicFeedContent? = null,
    ): Boolean {
        val fragment = createFragment(
            profile,
            displayConfiguration,
            source,
            article,
            feedUrl,
            updateFrontTab,
            dynamicFeedContent
        )
        Provider.fragmentPresenter.last { fragmentPresenter ->
            fragmentPresenter?.presentFragment(
                fragment,
                FRAGMENT_TAG_NEWS_ARTICLE,
                animated = true
            )
        }
        return true
    }

    private fun createFragment(
        profile: UserProfile,
        displayConfiguration: NewsArticlesDisplayConfiguration?,
        source: NavigationSource,
        article: NewsSectionFeedArticle,
        feedUrl: String?,
        updateFrontTab: Boolean,
        dynamicFeedContent: NewsArticleFragment.DynamicFeedContent?
    ): NewsArticleFragment {
        // When dynamic feed content is given, it alone decides the swiper content. Otherwise
        // swiperContent builds it from the profile, feedUrl, the article's source feed URL, its
        // swipe flag and its identification.
        val contentObject = dynamicFeedContent?.let {
            swiperContent(dynamicFeedContent)
        } ?: swiperContent(
            profile,
            feedUrl,
            article.sourceFeedUrl,
            article.swipeDisabled,
            NewsArticleIdentification(article)
        )
        val arguments = Bundle().apply {
            putString("source_article_publisher_id", article.publisherId)
            putBoolean("should_disable_swiper", article.swipeDisabled)
            // Position keys are written only when swiping is enabled. A swipe-disabled article
            // therefore carries no feed index, source feed URL or group_id. group_id takes the
            // caller's feedUrl, which may be null.
            if (!article.swipeDisabled) {
                putInt("source_article_feed_index", article.originalIndex)
                putString("source_feed_url", article.sourceFeedUrl)
                putString("group_id", feedUrl)
            }
            // A null display configuration is stored as is, because putParcelable accepts null.
            putParcelable("news_display_configuration", displayConfiguration)
            putParcelable("navigation_source", source)
            putBoolean("update_front_tab", updateFrontTab)
            putParcelable("content", contentObject)
            putBoolean("hide_top_bar", article.hideTopBar)
        }

        // The bundle is attached before the fragment reaches any presenter, because Fragment
        // arguments cannot be changed once its state is saved.
        return NewsArticleFragment().apply {
            this.arguments = arguments
        }
    }

    /**
     * Returns false without presenting anything when createFragmentForRemoteArticle yields null,
     * which happens offline. Otherwise it presents the fragment under the same tag and returns
     * true.
     */
    fun pushNewsArticleFragmentForRemoteArticle(
        context: Activity,
        article: NewsSectionFeedArticle,
        displayConfiguration: NewsArticlesDisplayConfiguration?,
        source: NavigationSource,
        updateFrontTab: Boolean,
        profile: UserProfile
    ): Boolean {
        val fragment = createFragmentForRemoteArticle(
            context,
            article,
            displayConfiguration,
            source,
            updateFrontTab,
            profile
        ) ?: return false

        Provider.fragmentPresenter.last { fragmentPresenter ->
            fragmentPresenter?.presentFragment(
                fragment,
                FRAGMENT_TAG_NEWS_ARTICLE,
                animated = true
            )
        }
        return true
    }

    private fun createFragmentForRemoteArticle(
        context: Activity,
        article: NewsSectionFeedArticle,
        displayConfiguration: NewsArticlesDisplayConfiguration?,
        source: NavigationSource,
        updateFrontTab: Boolean,
        profile: UserProfile
    ): Fragment? {
        // Connectivity is checked once, when the fragment is built. When offline, the user sees a
        // long toast with the offline message and the caller gets null.
        val networkStateProvider = NetworkStateProvider(context)
        return if (networkStateProvider.isInternetConnectionAvailable()) {
            // Unlike the local path, this bundle has no swipe-disabled branch, source_feed_url or
            // group_id, and the feed index is always written.
            val arguments = Bundle().apply {
                putString("source_article_publisher_id", article.publisherId)
                putInt("source_article_feed_index", article.originalIndex)
                putParcelable("news_display_configuration", displayConfiguration)
                putParcelable("navigation_source", source)
                putBoolean("update_front_tab", updateFrontTab)

                // The swiper holds only this article and is titled with its section title, or with
                // an empty string when that title is null.
                val contentObject = ArticleSwiperContent.fromArticles(
                    listOf(article),
                    article.sectionTitle ?: ""
                )
                putParcelable("content", contentObject)
                putBoolean("hide_top_bar", article.hideTopBar)
            }
            NewsArticleFragment().apply { this.arguments = arguments }
        } else {
            val message = context.getString(R.string.ui_article_not_available_in_offline_mode)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            null
        }
    }
}

/**
 * Both push paths present under this one tag.
 */
private const val FRAGMENT_TAG_NEWS_ARTICLE = "NewsArticleFragment"
