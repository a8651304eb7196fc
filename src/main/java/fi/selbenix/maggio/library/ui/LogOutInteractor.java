/*
 * Clears a user's signed-in session across the app's services. logOut first sends an optional
 * logout HTTP request. It then turns off the signed-in flags and drops authorization and cached
 * per-user data, and it ends with OAuth2 and editions cleanup. Most services are fetched from
 * Provider's async provider on each call, so any that are not yet available (null) are skipped and
 * the logout carries on. The user profile is the one shared piece of state, captured once when the
 * interactor is built.
 */
package fi.selbenix.maggio.library.ui;

import fi.selbenix.booklibraryui.BookLibraryController;
import fi.selbenix.maggio.library.AsyncProvider;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.bookmarks.BookmarksProvider;
import fi.selbenix.maggio.library.books.BooksGateway;
import fi.selbenix.maggio.library.editions.EditionsStandalone;
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider;
import fi.selbenix.maggio.library.event.LibraryAnalytics;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.io.model.LogoutHttpRequestConfig;
import fi.selbenix.maggio.library.login.LogoutHttpRequestSender;
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager;
import fi.selbenix.maggio.library.model.AppDebugInfoProvider;
import fi.selbenix.maggio.library.news.NewsFeedProviderFactory;

import kotlinx.coroutines.GlobalScope;

public final class LogOutInteractor {
    public static final int $stable = 8;
    private final UserProfile userProfile;

    public LogOutInteractor() {
        // The profile is read once here; logOut and the token supplier both act on this same
        // instance later.
        this.userProfile = Provider.INSTANCE.getStatic().getUserProfile();
    }

    /**
     * Each async-backed getter below returns null while Provider has no async provider, and every
     * caller null-checks the result before use.
     */
    private final AppDebugInfoProvider getAppDebugInfoProvider() {
        AsyncProvider async = Provider.INSTANCE.getAsync();
        if (async != null) {
            return async.getAppDebugInfoProvider();
        }
        return null;
    }

    private final BookmarksProvider getBookmarksProvider() {
        AsyncProvider async = Provider.INSTANCE.getAsync();
        if (async != null) {
            return async.getBookmarksProvider();
        }
        return null;
    }

    private final EditionsStandalone getEditionsStandalone() {
        // Editions come from their own Provider holder rather than the async provider; the cast
        // result may be null, and logOut checks it.
        return (EditionsStandalone) Provider.INSTANCE.getEditionsStandalone().get();
    }

    private final EntitlementsProvider getEntitlementsProvider() {
        AsyncProvider async = Provider.INSTANCE.getAsync();
        if (async != null) {
            return async.getEntitlementsProvider();
        }
        return null;
    }

    private final NewsFeedProviderFactory getNewsFeedProviderFactory() {
        AsyncProvider async = Provider.INSTANCE.getAsync();
        if (async != null) {
            return async.getNewsFeedProviderFactory();
        }
        return null;
    }

    private final OAuth2LoginManager getOauth2LoginManager() {
        AsyncProvider async = Provider.INSTANCE.getAsync();
        if (async != null) {
            return async.getOauth2LoginManager();
        }
        return null;
    }

    /**
     * Sends the appconfig's logout request, when it names one and a user is signed in, with the
     * token that it asks for: "auto" is the OAuth2 access token where the app signs in through
     * OAuth2, else the login token. The tokens are read now, before the sign-in state is cleared.
     */
    private void sendLogoutHttpRequest() {
        AppConfig appConfig = this.userProfile.getAppConfig();
        LogoutHttpRequestConfig config = appConfig != null ? appConfig.logoutHttpRequestConfig : null;
        AsyncProvider async = Provider.INSTANCE.getAsync();
        // Nothing is sent unless there is a configured request, an available async provider and a
        // signed-in user. logOut calls this before clearAuthorization, so the login state is still
        // intact at this point.
        if (config == null || async == null || !async.getLoginStateProvider().isUserLoggedIn()) {
            return;
        }
        // Both services are fetched into locals, so the token supplier below uses exactly these
        // instances.
        OAuth2LoginManager oauth2 = getOauth2LoginManager();
        EntitlementsProvider entitlementsProvider = getEntitlementsProvider();
        // The sender is given GlobalScope, so its coroutine is not tied to or cancelled with the
        // caller's lifecycle.
        new LogoutHttpRequestSender(config, Provider.INSTANCE.getStatic().getUrlAsyncFactory(), token -> {
            // Each named token kind yields null when its source service is missing, so the sender
            // gets no value for it.
            switch (token) {
                case ACCESS:
                    return oauth2 != null ? oauth2.getCurrentAccessToken() : null;
                case ID:
                    return oauth2 != null ? oauth2.getCurrentIdToken() : null;
                case ENTITLEMENTS:
                    return entitlementsProvider != null ? entitlementsProvider.getJwt() : null;
                default:
                    return oauth2 != null ? oauth2.getCurrentAccessToken() : this.userProfile.getTokenAuthorization();
            }
        }, GlobalScope.INSTANCE).send();
    }

    /**
     * The logout request goes first. Then the signed-in flags are cleared, then authorization,
     * then cached entitlements, bookmarks and feeds, and finally OAuth2 logout and editions cleanup.
     */
    public final void logOut(boolean resetUserState) {
        sendLogoutHttpRequest();
        LibraryAnalytics.INSTANCE.setSignedIn(false);
        AppDebugInfoProvider appDebugInfoProvider = getAppDebugInfoProvider();
        if (appDebugInfoProvider != null) {
            appDebugInfoProvider.setSignedIn(false);
        }
        // Runs only after sendLogoutHttpRequest, whose login check and token fallback read this
        // same profile.
        this.userProfile.clearAuthorization();
        EntitlementsProvider entitlementsProvider = getEntitlementsProvider();
        if (entitlementsProvider != null) {
            entitlementsProvider.clearEntitlements();
        }
        // Library user state is reset only when the caller asks for it and a controller exists;
        // every other step runs regardless of the flag.
        if (resetUserState) {
            BookLibraryController controller = BooksGateway.bookLibraryController();
            if (controller != null) {
                controller.resetUserState();
            }
        }
        BookmarksProvider bookmarksProvider = getBookmarksProvider();
        if (bookmarksProvider != null) {
            bookmarksProvider.clear();
        }
        NewsFeedProviderFactory newsFeedProviderFactory = getNewsFeedProviderFactory();
        if (newsFeedProviderFactory != null) {
            newsFeedProviderFactory.clearAuthenticatedFeedCaches();
        }
        // OAuth2 logout comes after the request sender was built, and that sender captured this
        // same manager for its token lookups.
        OAuth2LoginManager oauth2LoginManager = getOauth2LoginManager();
        if (oauth2LoginManager != null) {
            oauth2LoginManager.logOut();
        }
        EditionsStandalone editionsStandalone = getEditionsStandalone();
        if (editionsStandalone != null) {
            editionsStandalone.cleanupOnLogout();
        }
    }
}
