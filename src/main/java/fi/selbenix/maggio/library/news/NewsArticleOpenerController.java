/*
 * Creates NewsArticleOpener instances for an activity, all sharing one PushNewsArticleProvider
 * built at construction from the user's tab-group-filtered tab configurations. Each call to
 * newArticleOpener reads the app config afresh, so remote article support follows the config at
 * call time while the tab list stays fixed from construction.
 */
package fi.selbenix.maggio.library.news;

import android.app.Activity;

import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.model.TabConfiguration;
import fi.selbenix.maggio.library.news.remote.NewsRemoteArticlePresenter;

import kotlinx.coroutines.CoroutineScope;

public final class NewsArticleOpenerController implements NewsArticleOpenerFactory {

    public static final int $stable = 8;

    private final Activity activity;
    private final UserProfile userProfile;
    private final CoroutineScope scope;

    private final PushNewsArticleProvider pushNewsArticleProvider;

    public NewsArticleOpenerController(Activity activity, UserProfile userProfile, CoroutineScope scope, NewsFeedProviderFactory newsFeedProviderFactory) {
        TabConfiguration[] tabConfigurationsFilteredWithTabGroups;

        this.activity = activity;
        this.userProfile = userProfile;
        this.scope = scope;
        // A null tab configuration array is replaced by an empty one, so the provider always
        // receives an array.
        this.pushNewsArticleProvider = new PushNewsArticleProvider((tabConfigurationsFilteredWithTabGroups = userProfile.getTabConfigurationsFilteredWithTabGroups()) != null ? tabConfigurationsFilteredWithTabGroups : new TabConfiguration[0], newsFeedProviderFactory);
    }

    @Override
    public NewsArticleOpener newArticleOpener() {
        // Without an app config no opener is made at all, and callers must handle the null.
        if (this.userProfile.getAppConfig() == null) {
            return null;
        }
        NewsRemoteArticlePresenter presenter = null;
        AppConfig appConfig = this.userProfile.getAppConfig();
        NewsConfig newsConfig = appConfig != null ? appConfig.newsConfig : null;
        RemoteArticlesConfig remoteArticlesConfig = newsConfig != null ? newsConfig.getRemoteArticlesConfig() : null;
        // The presenter is attached only when remote articles are configured; otherwise the opener
        // receives null.
        if (remoteArticlesConfig != null) {
            presenter = new NewsRemoteArticlePresenter(remoteArticlesConfig, this.scope);
        }
        return new NewsArticleOpener(this.pushNewsArticleProvider, this.userProfile, this.activity, presenter);
    }
}
