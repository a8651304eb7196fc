/*
 * Holds the single process-wide NewsFeedProviderFactory in a static field. configure builds a new
 * factory from sixteen collaborators and stores it, replacing any earlier one, and setFactory can
 * install one directly.
 */
package fi.selbenix.maggio.library.news;

import androidx.annotation.NonNull;

import fi.selbenix.common.ApplicationLifecycle;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.common.sharedstate.SharedStateStorage;
import fi.selbenix.common.networking.ImpressionBeaconPoster;
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider;
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager;
import fi.selbenix.rxjava.disposables.CompositeDisposable;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

public final class NewsFeedProviderFactoryHolder {
    public static final NewsFeedProviderFactoryHolder INSTANCE = new NewsFeedProviderFactoryHolder();

    private NewsFeedProviderFactoryHolder() {}

    /**
     * Static, so it is shared by every caller of INSTANCE and stays until it is replaced or the
     * process ends.
     */
    private static NewsFeedProviderFactory factory;
    /**
     * Returns null before the first configure or setFactory call, so callers must handle that
     * case.
     */
    public final NewsFeedProviderFactory getFactory() {
        return factory;
    }
    /**
     * Accepts null, which clears the stored factory.
     */
    public final void setFactory(NewsFeedProviderFactory newsFeedProviderFactory) {
        factory = newsFeedProviderFactory;
    }

    // parameters for NewsFeedProviderFactory constructor
    public final void configure(@NonNull IUrlDownloadQueue downloadQueue,
                                @NonNull Function0 mraidFileProvider,
                                @NonNull String assetsBaseDir,
                                FeedTransformer feedTransformer,
                                @NonNull Function1 feedUrlProvider,
                                @NonNull Function1 mergeConfigProvider,
                                @NonNull Function1 newsFeedConfigProvider,
                                @NonNull MergeCallerFactory mergeCallerFactory,
                                List<String> localTabGroupIds,
                                @NonNull ImpressionBeaconPoster impressionBeaconPoster,
                                @NonNull ApplicationLifecycle appLifecycle,
                                EntitlementsProvider entitlementsProvider,
                                OAuth2LoginManager oAuth2LoginManager,
                                @NonNull CompositeDisposable disposeBag,
                                @NonNull CoroutineScope scope,
                                @NonNull SharedStateStorage sharedStateStorage) {
        // feedTransformer, localTabGroupIds, entitlementsProvider and oAuth2LoginManager may be null. Every other argument is
        // checked here before anything is built.
        Intrinsics.checkNotNullParameter(downloadQueue, "downloadQueue");
        // These checks run before construction, so a null in any checked argument throws and the
        // factory stored earlier stays in place.
        Intrinsics.checkNotNullParameter(mraidFileProvider, "mraidFileProvider");
        Intrinsics.checkNotNullParameter(assetsBaseDir, "assetsBaseDir");
        Intrinsics.checkNotNullParameter(feedUrlProvider, "feedUrlProvider");
        Intrinsics.checkNotNullParameter(mergeConfigProvider, "mergeConfigProvider");
        Intrinsics.checkNotNullParameter(newsFeedConfigProvider, "newsFeedConfigProvider");
        Intrinsics.checkNotNullParameter(mergeCallerFactory, "mergeCallerFactory");
        Intrinsics.checkNotNullParameter(impressionBeaconPoster, "impressionBeaconPoster");
        Intrinsics.checkNotNullParameter(appLifecycle, "appLifecycle");
        // Arguments reach the constructor in the order they arrive; the Function0 and Function1
        // values are raw types here, so NewsFeedProviderFactory alone fixes what they must accept
        // and return.
        NewsFeedProviderFactory newsFeedProviderFactory = new NewsFeedProviderFactory(downloadQueue, mraidFileProvider, assetsBaseDir, feedTransformer, feedUrlProvider, mergeConfigProvider, newsFeedConfigProvider, mergeCallerFactory, localTabGroupIds, impressionBeaconPoster, appLifecycle, entitlementsProvider, oAuth2LoginManager, disposeBag, scope, sharedStateStorage);
        // Stored only after construction succeeds, so an exception from the constructor also
        // leaves the old factory in place.
        setFactory(newsFeedProviderFactory);
    }
}
