/*
 * Bundles shared library services into one object: twenty references passed to the constructor are
 * stored in final fields and returned unchanged by getters, so every caller holding the same
 * StaticProvider works with the same instances. The section-front visibility tracker is the one
 * field built here rather than passed in. No argument is checked, so a null passed in is stored
 * and later returned as null.
 */
package fi.selbenix.maggio.library;

import android.content.SharedPreferences;

import fi.selbenix.common.analytics.AppInstallIdentifier;
import fi.selbenix.common.coroutines.UrlAsyncFactory;
import fi.selbenix.common.interfaces.AppdataNetworking;
import fi.selbenix.common.interfaces.IUrlDownloadQueue;
import fi.selbenix.maggio.library.assetpacks.AssetPackProvider;
import fi.selbenix.maggio.library.localnews.LocalNewsFeedIdListManager;
import fi.selbenix.maggio.library.news.LocalAssetUrlInterceptor;
import fi.selbenix.maggio.library.news.NewsArticleHttpUrlFactory;
import fi.selbenix.maggio.library.news.SectionFrontVisibilityTracker;
import fi.selbenix.maggio.library.notifications.NotificationsManager;
import fi.selbenix.maggio.library.notifications.PushNotificationConfigProvider;
import fi.selbenix.maggio.library.paywall.AssetPackHtmlProvider;
import fi.selbenix.maggio.library.richiejs.RichieJS;
import fi.selbenix.maggio.library.ui.RemoteDataUpdateCoordinator;
import fi.selbenix.maggio.library.ui.ScreenTracker;
import fi.selbenix.maggio.library.ui.SectionFrontChangeNotifier;
import fi.selbenix.maggio.library.util.ForegroundToastPoster;

public final class StaticProvider {

  public static final int $stable = 8;
  private final AppInstallIdentifier appInstallIdentifier;
  private final AppLaunchLogForwarder appLaunchLogForwarder;
  private final AppdataNetworking appdataNetworking;
  private final AssetPackHtmlProvider assetPackHtmlProvider;
  private final AssetPackProvider assetPackProvider;
  /**
   * Kept as the given SharedPreferences object; getGlobalPreferences returns this same instance,
   * so edits made through it by one holder are seen by all others.
   */
  private final SharedPreferences globalPreferences;
  private final LocalNewsFeedIdListManager localNewsFeedIdListManager;
  private final IUrlDownloadQueue nativeRequestQueue;
  private final NewsArticleHttpUrlFactory newsArticleHttpUrlFactory;
  private final NotificationsManager notificationsManager;
  private final PushNotificationConfigProvider pushNotificationConfigProvider;
  private final RemoteDataUpdateCoordinator remoteDataUpdateCoordinator;
  private final RichieJS richieJS;
  private final ScreenTracker screenTracker;
  private final SectionFrontChangeNotifier sectionFrontChangeNotifier;
  private final SectionFrontVisibilityTracker sectionFrontVisibilityTracker;
  /**
   * The same StandaloneState passed in is handed out by getStandaloneState, so a state pushed
   * through it by one caller reaches everyone observing its stream.
   */
  private final StandaloneState standaloneState;
  private final ForegroundToastPoster toastPoster;
  private final UrlAsyncFactory urlAsyncFactory;
  private final UserProfile userProfile;
  private final LocalAssetUrlInterceptor urlInterceptor;

  /**
   * Parameter order differs from field order: sectionFrontChangeNotifier is sixth, and
   * newsArticleHttpUrlFactory and richieJS come last, so call sites must follow this signature
   * rather than the field list.
   */
  public StaticProvider(
    AppInstallIdentifier appInstallIdentifier,
    AppLaunchLogForwarder appLaunchLogForwarder,
    AppdataNetworking appdataNetworking,
    AssetPackHtmlProvider assetPackHtmlProvider,
    AssetPackProvider assetPackProvider,
    SectionFrontChangeNotifier sectionFrontChangeNotifier,
    SharedPreferences globalPreferences,
    LocalNewsFeedIdListManager localNewsFeedIdListManager,
    IUrlDownloadQueue nativeRequestQueue,
    NotificationsManager notificationsManager,
    PushNotificationConfigProvider pushNotificationConfigProvider,
    RemoteDataUpdateCoordinator remoteDataUpdateCoordinator,
    ScreenTracker screenTracker,
    StandaloneState standaloneState,
    ForegroundToastPoster toastPoster,
    UrlAsyncFactory urlAsyncFactory,
    UserProfile userProfile,
    LocalAssetUrlInterceptor urlInterceptor,
    NewsArticleHttpUrlFactory newsArticleHttpUrlFactory,
    RichieJS richieJS) {
    this.appInstallIdentifier = appInstallIdentifier;
    this.appLaunchLogForwarder = appLaunchLogForwarder;
    this.appdataNetworking = appdataNetworking;
    this.assetPackHtmlProvider = assetPackHtmlProvider;
    this.assetPackProvider = assetPackProvider;
    this.sectionFrontChangeNotifier = sectionFrontChangeNotifier;
    this.globalPreferences = globalPreferences;
    this.localNewsFeedIdListManager = localNewsFeedIdListManager;
    this.nativeRequestQueue = nativeRequestQueue;
    this.notificationsManager = notificationsManager;
    this.pushNotificationConfigProvider = pushNotificationConfigProvider;
    this.remoteDataUpdateCoordinator = remoteDataUpdateCoordinator;
    this.screenTracker = screenTracker;
    this.standaloneState = standaloneState;
    this.toastPoster = toastPoster;
    this.urlAsyncFactory = urlAsyncFactory;
    this.userProfile = userProfile;
    this.urlInterceptor = urlInterceptor;
    this.newsArticleHttpUrlFactory = newsArticleHttpUrlFactory;
    this.richieJS = richieJS;
    // Built fresh for each StaticProvider, so two providers never share a tracker and no caller
    // can supply one.
    this.sectionFrontVisibilityTracker = new SectionFrontVisibilityTracker();
  }

  public final AppInstallIdentifier getAppInstallIdentifier() {
    return this.appInstallIdentifier;
  }

  public final AppLaunchLogForwarder getAppLaunchLogForwarder() {
    return this.appLaunchLogForwarder;
  }

  public final AppdataNetworking getAppdataNetworking() {
    return this.appdataNetworking;
  }

  public final AssetPackHtmlProvider getAssetPackHtmlProvider() {
    return this.assetPackHtmlProvider;
  }

  public final AssetPackProvider getAssetPackProvider() {
    return this.assetPackProvider;
  }

  public final SharedPreferences getGlobalPreferences() {
    return this.globalPreferences;
  }

  public final LocalNewsFeedIdListManager getLocalNewsFeedIdListManager() {
    return this.localNewsFeedIdListManager;
  }

  public final IUrlDownloadQueue getNativeRequestQueue() {
    return this.nativeRequestQueue;
  }

  public final NewsArticleHttpUrlFactory getNewsArticleHttpUrlFactory() {
    return this.newsArticleHttpUrlFactory;
  }

  public final NotificationsManager getNotificationsManager() {
    return this.notificationsManager;
  }

  public final PushNotificationConfigProvider getPushNotificationConfigProvider() {
    return this.pushNotificationConfigProvider;
  }

  public final RemoteDataUpdateCoordinator getRemoteDataUpdateCoordinator() {
    return this.remoteDataUpdateCoordinator;
  }

  public final RichieJS getRichieJS() {
    return this.richieJS;
  }

  public final ScreenTracker getScreenTracker() {
    return this.screenTracker;
  }

  public final SectionFrontChangeNotifier getSectionFrontChangeNotifier() {
    return this.sectionFrontChangeNotifier;
  }

  public final SectionFrontVisibilityTracker getSectionFrontVisibilityTracker() {
    // Returns the tracker created in the constructor; this getter is the only way other code
    // reaches it.
    return this.sectionFrontVisibilityTracker;
  }

  public final StandaloneState getStandaloneState() {
    return this.standaloneState;
  }

  public final ForegroundToastPoster getToastPoster() {
    return this.toastPoster;
  }

  public final UrlAsyncFactory getUrlAsyncFactory() {
    return this.urlAsyncFactory;
  }

  public final LocalAssetUrlInterceptor getUrlInterceptor() {
    return this.urlInterceptor;
  }

  public final UserProfile getUserProfile() {
    return this.userProfile;
  }
}
