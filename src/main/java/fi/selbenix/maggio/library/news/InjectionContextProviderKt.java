/*
 * Builds the JavaScript assignment string "richie.injectedClientContext = ..." from an analytics
 * context map, the OAuth2 tokens, the local news feed ids and an optional injection context
 * registered under a context id. The overloads that take an article id, an article or nothing each
 * look up the NewsArticleAnalyticsDataAggregator through Provider's async provider, fall back to
 * an empty map when it or its result is null, and pass that map to the map overload, which does
 * the assembling. The article-id overload must resolve NewsNetworking and fetch the article first,
 * so it returns a Single.
 */
package fi.selbenix.maggio.library.news;

import fi.selbenix.common.Optional;
import fi.selbenix.common.analytics.http.AnalyticsJsonWrapper;
import fi.selbenix.maggio.library.AsyncProvider;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.login.oauth2.OAuth2JavaScriptTokens;
import fi.selbenix.maggio.library.news.analytics.NewsArticleAnalyticsDataAggregator;
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter;
import fi.selbenix.rxjava.Single;
import fi.selbenix.rxjava.SingleSource;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class InjectionContextProviderKt {
    /**
     * With a null articleId the context is built at once from the aggregator's general analytics.
     * Otherwise the article is first fetched from the feed through NewsNetworking, and its
     * analytics are used; without NewsNetworking the general analytics are used.
     */
    public static final Single<String> generateMraidInjectionContext(String articleId, String contextId, OAuth2JavaScriptTokens oauth2Tokens) {
        if (articleId == null) {
            NewsArticleAnalyticsDataAggregator newsArticleAnalyticsDataAggregator = null;
            AsyncProvider async = Provider.INSTANCE.getAsync();
            if (async != null) {
                newsArticleAnalyticsDataAggregator = async.getNewsArticleAnalyticsDataAggregator();
            }
            Map map = MapsKt.emptyMap();
            if (newsArticleAnalyticsDataAggregator != null) {
                Map analyticsContextJson = newsArticleAnalyticsDataAggregator.analyticsContextJson();
                map = analyticsContextJson == null ? MapsKt.emptyMap() : analyticsContextJson;
            }
            return Single.just(generateMraidInjectionContext(map, contextId, oauth2Tokens));
        }
        // asyncOptionalSingle hands over the NewsNetworking as an Optional. When it is empty, the
        // flatMap delegates to the two-argument overload and the article id plays no part. When it
        // is present, the fetched article data is mapped to the context string.
        Single<String> injectionContext = Provider.INSTANCE.asyncOptionalSingle(InjectionContextProviderKt::newsNetworkingOf)
                .flatMap(newsNetworking -> newsNetworking.getValue() == null
                        ? generateMraidInjectionContext(contextId, oauth2Tokens)
                        : Single.wrap(articleFeedArticle(articleId, newsNetworking))
                                .map(articleData -> injectionContextForArticleData(contextId, oauth2Tokens, articleData)));
        return injectionContext;
    }

    private static final NewsNetworking newsNetworkingOf(AsyncProvider asyncProvider) {
        return asyncProvider.getNewsNetworking();
    }

    /**
     * Returns null when the Optional is empty, but the only caller reaches this after checking
     * getValue() is non-null, so Single.wrap is given the feed request.
     */
    private static final SingleSource<NewsNetworkingArticleData> articleFeedArticle(String articleId, Optional newsNetworking) {
        NewsNetworking networking = (NewsNetworking) newsNetworking.getValue();
        if (networking != null) {
            return networking.articleFeedArticle(articleId);
        }
        return null;
    }

    /**
     * Same lookup as the article overload below, but it takes the article out of data fetched from
     * the feed.
     */
    private static final String injectionContextForArticleData(String contextId, OAuth2JavaScriptTokens oauth2Tokens, NewsNetworkingArticleData articleData) {
        NewsArticleAnalyticsDataAggregator newsArticleAnalyticsDataAggregator = null;
        AsyncProvider async = Provider.INSTANCE.getAsync();
        if (async != null) {
            newsArticleAnalyticsDataAggregator = async.getNewsArticleAnalyticsDataAggregator();
        }
        Map map = MapsKt.emptyMap();
        if (newsArticleAnalyticsDataAggregator != null) {
            Map analyticsContextJson = newsArticleAnalyticsDataAggregator.analyticsContextJson(articleData.getArticle());
            map = analyticsContextJson == null ? MapsKt.emptyMap() : analyticsContextJson;
        }
        return generateMraidInjectionContext(map, contextId, oauth2Tokens);
    }

    public static final String generateMraidInjectionContext(NewsArticleFeedArticle newsArticleFeedArticle, String contextId, OAuth2JavaScriptTokens oauth2Tokens) {
        NewsArticleAnalyticsDataAggregator newsArticleAnalyticsDataAggregator = null;
        AsyncProvider async = Provider.INSTANCE.getAsync();
        if (async != null) {
            newsArticleAnalyticsDataAggregator = async.getNewsArticleAnalyticsDataAggregator();
        }
        Map map = MapsKt.emptyMap();
        if (newsArticleAnalyticsDataAggregator != null) {
            Map analyticsContextJson = newsArticleAnalyticsDataAggregator.analyticsContextJson(newsArticleFeedArticle);
            map = analyticsContextJson == null ? MapsKt.emptyMap() : analyticsContextJson;
        }
        return generateMraidInjectionContext(map, contextId, oauth2Tokens);
    }

    /**
     * Used by the article-id path when NewsNetworking is absent. It differs from the
     * null-articleId branch only in being a separate entry point.
     */
    public static final Single<String> generateMraidInjectionContext(String contextId, OAuth2JavaScriptTokens oauth2Tokens) {
        NewsArticleAnalyticsDataAggregator newsArticleAnalyticsDataAggregator = null;
        AsyncProvider async = Provider.INSTANCE.getAsync();
        if (async != null) {
            newsArticleAnalyticsDataAggregator = async.getNewsArticleAnalyticsDataAggregator();
        }
        Map map = MapsKt.emptyMap();
        if (newsArticleAnalyticsDataAggregator != null) {
            Map analyticsContextJson = newsArticleAnalyticsDataAggregator.analyticsContextJson();
            map = analyticsContextJson == null ? MapsKt.emptyMap() : analyticsContextJson;
        }
        return Single.just(generateMraidInjectionContext(map, contextId, oauth2Tokens));
    }

    public static final String generateMraidInjectionContext(Map<String, ? extends Object> map, String contextId, OAuth2JavaScriptTokens oauth2Tokens) {
        // LinkedHashMap copies keep the caller's map unmodified and keep its key order in the
        // output.
        Map<String, Object> analyticsContext = new LinkedHashMap<>(map);
        Map<String, Object> mutableMap = new LinkedHashMap<>(analyticsContext);
        // The existing article context is nested under its own key
        Object article = mutableMap.get("article");
        // Whatever sits under "article", or null when the key is absent, is wrapped one level
        // deeper. For example {"article": {"id": 5}} becomes {"article": {"article": {"id": 5}}}.
        mutableMap.put("article", MapsKt.mutableMapOf(new Pair("article", article)));
        mutableMap.put("richie_local_news_ids", Provider.INSTANCE.getStatic().getLocalNewsFeedIdListManager().getIds());
        String idToken = oauth2Tokens.getIdToken();
        // The tokens are added only when non-null, so a missing token means an absent key rather
        // than a null value.
        if (idToken != null) {
            mutableMap.put("oauth2_id_token", idToken);
        }
        String accessToken = oauth2Tokens.getAccessToken();
        if (accessToken != null) {
            mutableMap.put("oauth2_access_token", accessToken);
        }
        if (contextId != null) {
            PurchaseFlowViewPresenter.InjectionContext injectionContext = (PurchaseFlowViewPresenter.InjectionContext) InjectionContextProvider.INSTANCE.getContexts().get(contextId);
            Map<String, Object> context = injectionContext != null ? injectionContext.getContext() : null;
            if (context != null) {
                // The registered context is merged last, so any of its keys override same-named
                // entries set above, including the tokens, "article" and "richie_local_news_ids".
                // An unknown contextId adds nothing.
                mutableMap.putAll(context);
            }
        }
        // The wrapper's string form of the map is appended after the assignment prefix.
        return "richie.injectedClientContext = " + new AnalyticsJsonWrapper(mutableMap);
    }
}
