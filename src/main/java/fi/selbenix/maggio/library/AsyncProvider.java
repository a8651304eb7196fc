/*
 * Holds the app's shared services as one read-only bundle. Each of the 29 collaborators comes in
 * through the constructor, is stored in a final field, and is returned unchanged by its getter, so
 * every reader of the same AsyncProvider gets the same object. The only member it creates itself
 * is searchIndexUpdater, a new SearchIndexUpdater per instance, exposed as a public final field
 * rather than through a getter. Nothing is validated, copied or built lazily here: a service is
 * null if the caller passed null, and replacing a service means building a new AsyncProvider.
 */
package fi.selbenix.maggio.library;

import fi.selbenix.common.interfaces.AnalyticsContextProvider;
import fi.selbenix.common.interfaces.AnalyticsContextUpdater;
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface;
import fi.selbenix.common.sharedstate.SharedStateStorage;
import fi.selbenix.maggio.library.ads.AdViewProviderRegistry;
import fi.selbenix.maggio.library.analytics.PreviousScreenAnalyticsDataTracker;
import fi.selbenix.maggio.library.articleassets.ArticleAssetsManager;
import fi.selbenix.maggio.library.billing.PurchaseManagerFactory;
import fi.selbenix.maggio.library.bookmarks.BookmarksProvider;
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider;
import fi.selbenix.maggio.library.entitlements.PurchaseInfoProvider;
import fi.selbenix.maggio.library.entitlements.TokenGateway;
import fi.selbenix.maggio.library.event.ActivityLoggersCreator;
import fi.selbenix.maggio.library.login.LoginStateProvider;
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager;
import fi.selbenix.maggio.library.model.AppDebugInfoProvider;
import fi.selbenix.maggio.library.model.TabGroupConfigProvider;
import fi.selbenix.maggio.library.n3k.FeedStylingControllerProvider;
import fi.selbenix.maggio.library.n3k.LayoutSpecProvider;
import fi.selbenix.maggio.library.n4k.News4000StandaloneStores;
import fi.selbenix.maggio.library.news.NewsFeedProviderFactory;
import fi.selbenix.maggio.library.news.NewsNetworking;
import fi.selbenix.maggio.library.news.SearchIndexUpdater;
import fi.selbenix.maggio.library.news.analytics.NewsArticleAnalyticsDataAggregator;
import fi.selbenix.maggio.library.news.cache.SettingsNewsCache;
import fi.selbenix.maggio.library.news.savedarticles.SavedArticlesService;
import fi.selbenix.maggio.library.paywall.NewsPaywall;
import fi.selbenix.maggio.library.reviews.ReviewPromptManager;
import fi.selbenix.maggio.library.streak.StreakService;

public final class AsyncProvider {
    public static final int $stable = 8;
    /**
     * Every service field is final and assigned only in the constructor, in the same order as its
     * parameters.
     */
    private final ActivityLoggersCreator activityLoggersCreator;
    private final AdViewProviderRegistry adViewProviderRegistry;
    private final AnalyticsContextProvider analyticsContextProvider;
    private final AnalyticsContextUpdater analyticsContextUpdater;
    private final AppDebugInfoProvider appDebugInfoProvider;
    private final ArticleAssetsManager articleAssetsManager;
    private final BookmarksProvider bookmarksProvider;
    private final LayoutSpecProvider layoutSpecProvider;
    private final EntitlementsProvider entitlementsProvider;
    private final FeedStylingControllerProvider feedStylingControllerProvider;
    private final LoginStateProvider loginStateProvider;
    private final News4000StandaloneStores news4000Stores;
    private final NewsArticleAnalyticsDataAggregator newsArticleAnalyticsDataAggregator;
    private final NewsFeedProviderFactory newsFeedProviderFactory;
    private final NewsFeedsUpdatedNotifier newsFeedsUpdatedNotifier;
    private final NewsNetworking newsNetworking;
    private final OAuth2LoginManager oauth2LoginManager;
    private final NewsPaywall paywall;
    private final PreviousScreenAnalyticsDataTracker previousScreenAnalyticsDataTracker;
    private final PrivacyPolicyConsentInterface privacyPolicyConsent;
    private final PurchaseInfoProvider purchaseInfoProvider;
    private final PurchaseManagerFactory purchaseManagerFactory;
    private final ReviewPromptManager reviewPromptManager;
    private final SavedArticlesService savedArticlesService;
    private final SettingsNewsCache settingsNewsCache;
    private final SharedStateStorage sharedStateStorage;
    private final StreakService streakService;
    private final TabGroupConfigProvider tabGroupConfigProvider;
    private final TokenGateway tokenGateway;
    /**
     * Created per instance rather than passed in, so two AsyncProviders never share an updater
     * even when all their other services are shared.
     */
    public final SearchIndexUpdater searchIndexUpdater = new SearchIndexUpdater();

    /**
     * Argument order matters: layoutSpecProvider sits between bookmarksProvider and
     * entitlementsProvider, unlike the alphabetical getter order below, so callers must follow
     * this signature and not the getters. Arguments are stored as given, with no null checks.
     */
    public AsyncProvider(ActivityLoggersCreator activityLoggersCreator, AdViewProviderRegistry adViewProviderRegistry, AnalyticsContextProvider analyticsContextProvider, AnalyticsContextUpdater analyticsContextUpdater, AppDebugInfoProvider appDebugInfoProvider, ArticleAssetsManager articleAssetsManager, BookmarksProvider bookmarksProvider, LayoutSpecProvider layoutSpecProvider, EntitlementsProvider entitlementsProvider, FeedStylingControllerProvider feedStylingControllerProvider, LoginStateProvider loginStateProvider, News4000StandaloneStores news4000Stores, NewsArticleAnalyticsDataAggregator newsArticleAnalyticsDataAggregator, NewsFeedProviderFactory newsFeedProviderFactory, NewsFeedsUpdatedNotifier newsFeedsUpdatedNotifier, NewsNetworking newsNetworking, OAuth2LoginManager oauth2LoginManager, NewsPaywall paywall, PreviousScreenAnalyticsDataTracker previousScreenAnalyticsDataTracker, PrivacyPolicyConsentInterface privacyPolicyConsent, PurchaseInfoProvider purchaseInfoProvider, PurchaseManagerFactory purchaseManagerFactory, ReviewPromptManager reviewPromptManager, SavedArticlesService savedArticlesService, SettingsNewsCache settingsNewsCache, SharedStateStorage sharedStateStorage, StreakService streakService, TabGroupConfigProvider tabGroupConfigProvider, TokenGateway tokenGateway) {
        this.activityLoggersCreator = activityLoggersCreator;
        this.adViewProviderRegistry = adViewProviderRegistry;
        this.analyticsContextProvider = analyticsContextProvider;
        this.analyticsContextUpdater = analyticsContextUpdater;
        this.appDebugInfoProvider = appDebugInfoProvider;
        this.articleAssetsManager = articleAssetsManager;
        this.bookmarksProvider = bookmarksProvider;
        this.layoutSpecProvider = layoutSpecProvider;
        this.entitlementsProvider = entitlementsProvider;
        this.feedStylingControllerProvider = feedStylingControllerProvider;
        this.loginStateProvider = loginStateProvider;
        this.news4000Stores = news4000Stores;
        this.newsArticleAnalyticsDataAggregator = newsArticleAnalyticsDataAggregator;
        this.newsFeedProviderFactory = newsFeedProviderFactory;
        this.newsFeedsUpdatedNotifier = newsFeedsUpdatedNotifier;
        this.newsNetworking = newsNetworking;
        this.oauth2LoginManager = oauth2LoginManager;
        this.paywall = paywall;
        this.previousScreenAnalyticsDataTracker = previousScreenAnalyticsDataTracker;
        this.privacyPolicyConsent = privacyPolicyConsent;
        this.purchaseInfoProvider = purchaseInfoProvider;
        this.purchaseManagerFactory = purchaseManagerFactory;
        this.reviewPromptManager = reviewPromptManager;
        this.savedArticlesService = savedArticlesService;
        this.settingsNewsCache = settingsNewsCache;
        this.sharedStateStorage = sharedStateStorage;
        this.streakService = streakService;
        this.tabGroupConfigProvider = tabGroupConfigProvider;
        this.tokenGateway = tokenGateway;
    }

    /**
     * Each getter below returns the field set by the constructor, with no check or copy, so
     * repeated calls return the identical object.
     */
    public final ActivityLoggersCreator getActivityLoggersCreator() {
        return this.activityLoggersCreator;
    }

    public final AdViewProviderRegistry getAdViewProviderRegistry() {
        return this.adViewProviderRegistry;
    }

    public final AnalyticsContextProvider getAnalyticsContextProvider() {
        return this.analyticsContextProvider;
    }

    public final AnalyticsContextUpdater getAnalyticsContextUpdater() {
        return this.analyticsContextUpdater;
    }

    public final AppDebugInfoProvider getAppDebugInfoProvider() {
        return this.appDebugInfoProvider;
    }

    public final ArticleAssetsManager getArticleAssetsManager() {
        return this.articleAssetsManager;
    }

    public final BookmarksProvider getBookmarksProvider() {
        return this.bookmarksProvider;
    }

    public final EntitlementsProvider getEntitlementsProvider() {
        return this.entitlementsProvider;
    }

    public final FeedStylingControllerProvider getFeedStylingControllerProvider() {
        return this.feedStylingControllerProvider;
    }

    public final LayoutSpecProvider getLayoutSpecProvider() {
        return this.layoutSpecProvider;
    }

    public final LoginStateProvider getLoginStateProvider() {
        return this.loginStateProvider;
    }

    public final News4000StandaloneStores getNews4000Stores() {
        return this.news4000Stores;
    }

    public final NewsArticleAnalyticsDataAggregator getNewsArticleAnalyticsDataAggregator() {
        return this.newsArticleAnalyticsDataAggregator;
    }

    public final NewsFeedProviderFactory getNewsFeedProviderFactory() {
        return this.newsFeedProviderFactory;
    }

    public final NewsFeedsUpdatedNotifier getNewsFeedsUpdatedNotifier() {
        return this.newsFeedsUpdatedNotifier;
    }

    public final NewsNetworking getNewsNetworking() {
        return this.newsNetworking;
    }

    public final OAuth2LoginManager getOauth2LoginManager() {
        return this.oauth2LoginManager;
    }

    public final NewsPaywall getPaywall() {
        return this.paywall;
    }

    public final PreviousScreenAnalyticsDataTracker getPreviousScreenAnalyticsDataTracker() {
        return this.previousScreenAnalyticsDataTracker;
    }

    public final PrivacyPolicyConsentInterface getPrivacyPolicyConsent() {
        return this.privacyPolicyConsent;
    }

    public final PurchaseInfoProvider getPurchaseInfoProvider() {
        return this.purchaseInfoProvider;
    }

    public final PurchaseManagerFactory getPurchaseManagerFactory() {
        return this.purchaseManagerFactory;
    }

    public final ReviewPromptManager getReviewPromptManager() {
        return this.reviewPromptManager;
    }

    public final SavedArticlesService getSavedArticlesService() {
        return this.savedArticlesService;
    }

    public final SettingsNewsCache getSettingsNewsCache() {
        return this.settingsNewsCache;
    }

    public final SharedStateStorage getSharedStateStorage() {
        return this.sharedStateStorage;
    }

    public final StreakService getStreakService() {
        return this.streakService;
    }

    public final TabGroupConfigProvider getTabGroupConfigProvider() {
        return this.tabGroupConfigProvider;
    }

    public final TokenGateway getTokenGateway() {
        return this.tokenGateway;
    }
}
