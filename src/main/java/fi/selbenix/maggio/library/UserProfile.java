/*
 * Keeps this device's user state in the legacy shared preferences and hands out one profile per
 * process through newInstance. getAppConfig re-reads the stored JSON on every call but parses it
 * again only when the text differs from the last parsed text, and it then drops the cached
 * UiConfiguration so that the UI configuration is rebuilt from the new config. setAppConfig writes
 * the JSON and then calls the weakly held listeners, and the observable from
 * getAppConfigObservable is built on the same profile. Token changes go to the preferences first
 * and then to a BehaviorSubject seeded from the stored token. parseAppConfig binds the JSON with
 * Gson and then fills the remaining sections by hand from an org.json view of the same text.
 */
package fi.selbenix.maggio.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fi.selbenix.common.Log;
import fi.selbenix.common.Optional;
import fi.selbenix.common.StandaloneSDKIntegration;
import fi.selbenix.common.StorageOption;
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration;
import fi.selbenix.common.appconfig.GsonProvider;
import fi.selbenix.common.notifications.PushNotificationsConfiguration;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.io.model.EditionsErrorAssetMapping;
import fi.selbenix.maggio.library.io.model.LogoutHttpRequestConfig;
import fi.selbenix.maggio.library.io.model.OAuth2Config;
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration;
import fi.selbenix.maggio.library.io.model.StripeConfig;
import fi.selbenix.maggio.library.model.CmpConfig;
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration;
import fi.selbenix.maggio.library.model.TabConfiguration;
import fi.selbenix.maggio.library.model.TabGroupConfig;
import fi.selbenix.maggio.library.model.UrlContent;
import fi.selbenix.maggio.library.n4k.News4000TimeZoneConfig;
import fi.selbenix.maggio.library.news.ArticleViewTopBarScrollBehavior;
import fi.selbenix.maggio.library.news.FeedConfig;
import fi.selbenix.maggio.library.news.NewsConfig;
import fi.selbenix.maggio.library.news.RemoteArticlesConfig;
import fi.selbenix.maggio.library.news.configuration.NewsArticlesDisplayConfiguration;
import fi.selbenix.maggio.library.news.configuration.NewsFeedMergeConfiguration;
import fi.selbenix.maggio.library.streak.StreakServiceConfig;
import fi.selbenix.maggio.library.ui.config.UiConfiguration;
import fi.selbenix.rxjava.Observable;
import fi.selbenix.rxjava.subjects.BehaviorSubject;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fi.selbenix.maggio.library.richiejs.RichieJSAllowedHosts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's state on this device: the appconfig (stored as JSON with its ETag under WHO_AM_I and
 * WHO_AM_I_ETAG), the storage location, the legacy login token and user name, and the in-app
 * purchases. There is one profile per process, so listeners added through any caller hear every
 * appconfig change.
 */
public final class UserProfile {
    /**
     * Every key shares this prefix, which namespaces the profile's entries inside a preferences
     * file that other settings also use.
     */
    private static final String PREFIX = "fi.selbenix.maggio.library.UserProfile.";
    public static final String WHO_AM_I = PREFIX + "WHO_AM_I";
    public static final String WHO_AM_I_ETAG = PREFIX + "WHO_AM_I_ETAG";
    public static final String AUTH = PREFIX + "AUTH";
    public static final String USERNAME = PREFIX + "USERNAME";
    public static final String BOOKS_APP_LOGIN_MIGRATED = PREFIX + "BOOKS_APP_LOGIN_MIGRATED";
    public static final String STORAGE_LOCATION = PREFIX + "STORAGE_LOCATION";
    public static final String IN_APP_PURCHASES = PREFIX + "IN_APP_PURCHASES";

    /**
     * Told after a new appconfig has been stored.
     */
    public interface AppConfigListener {
        void onAppConfigUpdated();
    }

    /**
     * Created lazily inside newInstance, under the class lock.
     */
    private static UserProfile instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final List<WeakReference<AppConfigListener>> listeners = new ArrayList<>();
    /**
     * Holds the latest login state and replays it to each new subscriber; an empty Optional stands
     * for signed out.
     */
    private final BehaviorSubject<Optional<String>> tokenSubject;
    private AppConfig appConfig;
    /**
     * The exact JSON text that appConfig came from, compared with the stored text to decide
     * whether a parse is needed.
     */
    private String parsedJson;
    /**
     * Built lazily by getUIConfiguration and dropped by getAppConfig whenever a different JSON
     * gets parsed.
     */
    private UiConfiguration uiConfiguration;
    private AppConfigListenerObservable appConfigObservable;

    private UserProfile(Context context) {
        // The singleton keeps this context for the life of the process, so the application context
        // is taken in place of a shorter-lived one such as an activity, when it exists.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = AndroidVersionUtils.legacyPreferences(this.context);
        // Needs preferences to be assigned already, because it reads the stored token so that
        // subscribers see the current state at once.
        this.tokenSubject = BehaviorSubject.createDefault(new Optional<>(getTokenAuthorization()));
    }

    public static synchronized UserProfile newInstance(Context context) {
        // Only the first call's context is used; later calls return the same profile and ignore
        // their argument.
        if (instance == null) {
            instance = new UserProfile(context);
        }
        return instance;
    }

    // Appconfig

    /**
     * The stored appconfig, parsed again only when the stored JSON changes. Null when none is
     * stored or it does not parse.
     */
    public synchronized AppConfig getAppConfig() {
        String json = preferences.getString(WHO_AM_I, null);
        if (json == null) {
            appConfig = null;
            parsedJson = null;
        } else if (!json.equals(parsedJson)) {
            appConfig = parseAppConfig(json);
            parsedJson = json;
            uiConfiguration = null;
        }
        return appConfig;
    }

    /**
     * The preferences that the profile is kept in, for settings stored beside it.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean hasAppConfig() {
        return getAppConfig() != null;
    }

    public String getAppConfigETag() {
        return preferences.getString(WHO_AM_I_ETAG, null);
    }

    /**
     * Stores the appconfig and its ETag and tells the listeners.
     */
    public void setAppConfig(String json, String etag) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so listeners that call getAppConfig already read the new JSON.
        preferences.edit().putString(WHO_AM_I, json).putString(WHO_AM_I_ETAG, etag).apply();
        notifyAppConfigUpdated();
    }

    /**
     * Forgets the stored ETag, so the next appconfig request downloads the whole config.
     */
    public void clearETags() {
        preferences.edit().remove(WHO_AM_I_ETAG).apply();
    }

    public void addAppConfigListener(AppConfigListener listener) {
        // The list is locked because notifyAppConfigUpdated may run on another thread.
        synchronized (listeners) {
            // Held weakly: the caller keeps its listener alive for as long as it wants updates.
            listeners.add(new WeakReference<>(listener));
        }
    }

    public void notifyAppConfigUpdated() {
        // Listeners are collected under the lock but called outside it, so a listener can add
        // listeners or set off another notification without touching the list while it is being
        // iterated.
        List<AppConfigListener> current = new ArrayList<>();
        synchronized (listeners) {
            for (Iterator<WeakReference<AppConfigListener>> it = listeners.iterator(); it.hasNext(); ) {
                AppConfigListener listener = it.next().get();
                if (listener == null) {
                    // A listener that has been garbage-collected is pruned here, so the list does
                    // not grow with dead references.
                    it.remove();
                } else {
                    current.add(listener);
                }
            }
        }
        for (AppConfigListener listener : current) {
            listener.onAppConfigUpdated();
        }
    }

    /**
     * Emits the current appconfig and each new one.
     */
    public synchronized Observable<AppConfig> getAppConfigObservable() {
        // Made once and then shared, so every caller gets the same observable.
        if (appConfigObservable == null) {
            appConfigObservable = new AppConfigListenerObservable(this);
        }
        return appConfigObservable;
    }

    // Values of the appconfig

    public TabConfiguration[] getTabConfigurations() {
        AppConfig config = getAppConfig();
        return config != null ? config.tabConfigurations : null;
    }

    /**
     * Without tab groups, every tab. With tab groups, the tabs that some group other than an
     * editable feed group lists: the tabs of an editable group are the user's own choice.
     */
    public TabConfiguration[] getTabConfigurationsFilteredWithTabGroups() {
        AppConfig config = getAppConfig();
        if (config == null || config.tabConfigurations == null) {
            return null;
        }
        // A missing or empty group list turns the filtering off.
        if (config.tabGroups == null || config.tabGroups.length == 0) {
            return config.tabConfigurations;
        }
        List<TabConfiguration> result = new ArrayList<>();
        for (TabConfiguration tab : config.tabConfigurations) {
            // For example, a tab listed in a normal group and also in an editable group is kept, a
            // tab listed only in an editable group is dropped, and a tab in no group is dropped.
            // The break stops a tab that sits in several groups from being added twice.
            for (TabGroupConfig group : config.tabGroups) {
                if (group.getType() != TabGroupConfig.Type.EDITABLE_FEED && group.hasTabId(tab.identifier)) {
                    result.add(tab);
                    break;
                }
            }
        }
        return result.toArray(new TabConfiguration[0]);
    }

    public synchronized UiConfiguration getUIConfiguration() {
        // This must run before the null check, because reading a changed JSON is what clears
        // uiConfiguration; config may be null here and is passed on as it is.
        AppConfig config = getAppConfig();
        if (uiConfiguration == null) {
            uiConfiguration = new UiConfiguration(context.getResources(), config);
        }
        return uiConfiguration;
    }

    public SettingsViewConfiguration getSettingsViewConfiguration() {
        AppConfig config = getAppConfig();
        return config != null ? config.settingsViewConfiguration : null;
    }

    public PushNotificationsConfiguration getPushNotificationsConfiguration() {
        AppConfig config = getAppConfig();
        return config != null ? config.pushNotificationsConfiguration : null;
    }

    public HttpAnalyticsConfiguration getHttpAnalyticsConfiguration() {
        AppConfig config = getAppConfig();
        return config != null ? config.httpAnalyticsConfiguration : null;
    }

    public String getUrlInterceptionPrefix() {
        AppConfig config = getAppConfig();
        return config != null ? config.urlInterceptionPrefix : null;
    }

    public boolean isIapEnabled() {
        AppConfig config = getAppConfig();
        return config != null && config.isIapEnabled;
    }

    public boolean isUserLoginEnabled() {
        AppConfig config = getAppConfig();
        return config != null && config.isUserLoginEnabled;
    }

    /**
     * A login view needs the appconfig's authentication URL.
     */
    public boolean hasLoginViewConfiguration() {
        AppConfig config = getAppConfig();
        return config != null && config.authenticationUrl != null;
    }

    // Storage

    public StorageOption getStorageLocation() {
        // INTERNAL is the default when nothing is stored, and it is also the fallback when
        // enumValue gives null for the stored integer.
        StorageOption option = StorageOption.enumValue(preferences.getInt(STORAGE_LOCATION, StorageOption.INTERNAL.integerValue()));
        return option != null ? option : StorageOption.INTERNAL;
    }

    public void setStorageLocation(StorageOption storageLocation) {
        preferences.edit().putInt(STORAGE_LOCATION, storageLocation.integerValue()).apply();
    }

    // Login

    public String getTokenAuthorization() {
        return preferences.getString(AUTH, null);
    }

    public void setTokenAuthorization(String token) {
        // The token is written before it is emitted, so subscribers that read
        // getTokenAuthorization see the new value.
        preferences.edit().putString(AUTH, token).apply();
        tokenSubject.onNext(new Optional<>(token));
    }

    /**
     * The value of the Authorization header for the legacy login, null when signed out.
     */
    public String getAuthorization() {
        return getTokenAuthorization();
    }

    public String getDistfreeToken() {
        return getTokenAuthorization();
    }

    public Observable<Optional<String>> getTokenObservable() {
        return tokenSubject;
    }

    public boolean isAuthenticated() {
        return getTokenAuthorization() != null;
    }

    /**
     * Signed in with the token login that OAuth2 replaces.
     */
    public boolean isLegacyAuthenticated() {
        return isAuthenticated();
    }

    /**
     * The subject ("sub") of the login token when the token is a JWT.
     */
    public String getExternalUserId() {
        String token = getTokenAuthorization();
        if (token == null) {
            return null;
        }
        // A JWT is header.payload.signature, and parts[1] is the payload. A token with no dot
        // gives one part and so null.
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            // JWT segments use the URL-safe Base64 alphabet without padding. Bad input throws
            // IllegalArgumentException, which is caught below and gives null.
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            // A missing "sub" or a JSON null "sub" gives null, while a non-string value such as a
            // number comes back in its string form.
            return claims.isNull("sub") ? null : claims.optString("sub");
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    public String getUserName() {
        return preferences.getString(USERNAME, null);
    }

    public void setUserName(String userName) {
        preferences.edit().putString(USERNAME, userName).apply();
    }

    public void clearAuthorization() {
        // The user name is removed together with the token, and the empty Optional tells
        // subscribers that the user is signed out.
        preferences.edit().remove(AUTH).remove(USERNAME).apply();
        tokenSubject.onNext(new Optional<>(null));
    }

    // Purchases

    public InAppPurchaseDescriptions getInAppPurchaseDescriptions() {
        String json = preferences.getString(IN_APP_PURCHASES, null);
        if (json == null) {
            return null;
        }
        try {
            // Stored purchase JSON that cannot be read is logged and treated as absent instead of
            // failing the caller.
            return InAppPurchaseDescriptions.Companion.fromJson(json);
        } catch (RuntimeException e) {
            Log.warn(e);
            return null;
        }
    }

    public void setInAppPurchaseDescriptions(InAppPurchaseDescriptions descriptions) {
        // Passing null stores null, which SharedPreferences treats as removing the key.
        preferences.edit()
                .putString(IN_APP_PURCHASES, descriptions != null ? descriptions.jsonRepresentation() : null)
                .apply();
    }

    // Parsing

    /**
     * Parses an appconfig. The fields with a JSON name are read by Gson; the rest are read here
     * from their keys. Returns null when the JSON does not parse.
     */
    public static AppConfig parseAppConfig(String json) {
        try {
            Gson gson = GsonProvider.INSTANCE.getDefaultGson();
            // Parsing the root first makes text that is not a JSON object fail with JSONException
            // before Gson runs. The manual sections below read from this root.
            JSONObject root = new JSONObject(json);
            AppConfig config = gson.fromJson(json, AppConfig.class);
            if (config == null) {
                return null;
            }
            // Derived from the Gson result, so that the flag matches whether a books section was
            // bound.
            config.hasBooksConfig = config.booksConfig != null;
            config.pushNotificationsConfigurationOriginal = root.optJSONObject("push_notifications_configuration");

            JSONArray tabs = root.optJSONArray("tabs_configuration");
            if (tabs != null && config.tabConfigurations != null) {
                // The raw tabs array and the Gson array are paired by index, so entry i of one
                // belongs to entry i of the other. The loop stops at the shorter of the two and
                // skips null entries on either side.
                for (int i = 0; i < tabs.length() && i < config.tabConfigurations.length; i++) {
                    JSONObject tab = tabs.optJSONObject(i);
                    if (tab != null && config.tabConfigurations[i] != null) {
                        config.tabConfigurations[i].urlContent = UrlContent.Companion.parse(tab);
                    }
                }
            }

            // The CMP section arrives as raw JSON on the config and is bound here by a second Gson
            // pass.
            config.externalCmpConfig = config.externalCmpConfigJson != null
                    ? gson.fromJson(config.externalCmpConfigJson, CmpConfig.class) : null;

            JSONObject stripe = root.optJSONObject("stripe");
            config.stripeConfig = stripe != null ? StripeConfig.Companion.parse(stripe) : null;
            JSONObject oauth2 = root.optJSONObject("oauth2");
            config.oauth2Config = oauth2 != null ? OAuth2Config.Companion.parse(oauth2) : null;
            JSONObject errorAssets = root.optJSONObject("editions_error_asset_mapping");
            config.editionsErrorAssetMapping = errorAssets != null ? EditionsErrorAssetMapping.Companion.parse(errorAssets) : null;
            JSONObject specialTabs = root.optJSONObject("special_tabs");
            config.specialTabsConfiguration = specialTabs != null ? SpecialTabsConfiguration.Companion.parse(specialTabs) : null;
            JSONObject news = root.optJSONObject("news");
            // A malformed remote_articles URL throws MalformedURLException out of parseNewsConfig,
            // and that fails the whole appconfig.
            config.newsConfig = news != null ? parseNewsConfig(gson, news) : null;
            // A tab's news feed takes the articles' display configuration of the news feed config,
            // as NewsConfig.newsFeedClientConfiguration gives it: the fronts open articles with it.
            NewsArticlesDisplayConfiguration feedColors = config.newsConfig != null
                    ? config.newsConfig.getFeedConfig().getColorsConfig() : displayConfiguration(gson, null);
            // An empty array stands in for a missing tab list, so the loop needs no separate null
            // check.
            for (TabConfiguration tab : config.tabConfigurations != null ? config.tabConfigurations : new TabConfiguration[0]) {
                if (tab != null && tab.newsFeedConfig != null && tab.newsFeedConfig.getArticlesDisplayConfiguration() == null) {
                    tab.newsFeedConfig.setArticlesDisplayConfiguration(feedColors);
                }
            }

            JSONObject logoutRequest = root.optJSONObject("logout_http_request");
            config.logoutHttpRequestConfig = logoutRequest != null ? LogoutHttpRequestConfig.Companion.parse(logoutRequest) : null;
            JSONArray allowedHosts = root.optJSONArray("richiejs_allowed_hosts");
            if (allowedHosts != null) {
                List<String> hosts = new ArrayList<>();
                for (int i = 0; i < allowedHosts.length(); i++) {
                    hosts.add(allowedHosts.optString(i));
                }
                config.richieJSAllowedHosts = new RichieJSAllowedHosts(hosts);
            }

            // An invalid streak_service section is reported by the parser and leaves the streak off.
            StreakServiceConfig.ParseResult streak = StreakServiceConfig.Companion.parse(
                    root.opt(StreakServiceConfig.KEY),
                    message -> { Log.error(message); return kotlin.Unit.INSTANCE; },
                    message -> { Log.warn(message); return kotlin.Unit.INSTANCE; });
            // Any result other than Valid, including an absent key, leaves the streak config null.
            config.streakServiceConfig = streak instanceof StreakServiceConfig.ParseResult.Valid
                    ? ((StreakServiceConfig.ParseResult.Valid) streak).getConfig() : null;

            News4000TimeZoneConfig.ParseResult news4000TimeZone = News4000TimeZoneConfig.INSTANCE.parse(
                    root.opt(News4000TimeZoneConfig.KEY), message -> { Log.error(message); return kotlin.Unit.INSTANCE; });
            // As with the streak, only a Valid result sets a zone; otherwise the field stays null.
            config.news4000TimeZone = news4000TimeZone instanceof News4000TimeZoneConfig.ParseResult.Valid
                    ? ((News4000TimeZoneConfig.ParseResult.Valid) news4000TimeZone).getZone() : null;

            JSONArray disabled = root.optJSONArray("disabled_sdks");
            if (disabled != null) {
                Set<StandaloneSDKIntegration> sdks = gson.fromJson(disabled.toString(), new TypeToken<HashSet<StandaloneSDKIntegration>>() {}.getType());
                // Gson turns unknown enum names into null, so those entries are removed here.
                // disabledSDKs is never left null, because an empty set is used when the key is
                // absent.
                sdks.remove(null);
                config.disabledSDKs = sdks;
            } else {
                config.disabledSDKs = Collections.emptySet();
            }

            JSONObject extra = root.optJSONObject("extra_config");
            if (extra != null) {
                // A LinkedHashMap keeps the keys in the order in which the JSON iterator returns
                // them.
                Map<String, String> extraConfig = new LinkedHashMap<>();
                for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Each value is flattened to text: a number becomes its decimal form, and a
                    // nested object or array becomes its JSON text.
                    extraConfig.put(key, String.valueOf(extra.get(key)));
                }
                config.extraConfigJson = extraConfig;
            } else {
                config.extraConfigJson = new HashMap<>();
            }
            return config;
        } catch (JSONException | MalformedURLException | RuntimeException e) {
            Log.error("Could not parse appconfig: " + e);
            return null;
        }
    }

    private static NewsConfig parseNewsConfig(Gson gson, JSONObject news) throws JSONException, MalformedURLException {
        RemoteArticlesConfig remoteArticlesConfig = null;
        JSONObject remote = news.optJSONObject("remote_articles");
        // Remote articles are configured only when download_base_url is present and not JSON null.
        if (remote != null && !remote.isNull("download_base_url")) {
            remoteArticlesConfig = new RemoteArticlesConfig(
                    new URL(remote.getString("download_base_url")),
                    displayConfiguration(gson, remote.optJSONObject("single_article_display")));
        }
        JSONObject feed = news.optJSONObject("feed");
        if (feed == null) {
            // A missing feed section is treated as an empty object, which gives empty analytics
            // data, default colours, no merge config and no refresh keys.
            feed = new JSONObject();
        }
        Map<String, Object> analyticsData = new LinkedHashMap<>();
        JSONObject analytics = feed.optJSONObject("analytics_data");
        if (analytics != null) {
            for (Iterator<String> keys = analytics.keys(); keys.hasNext(); ) {
                String key = keys.next();
                analyticsData.put(key, analytics.get(key));
            }
        }
        // A set, so a key listed twice in the array is kept once.
        Set<String> storeKeys = new HashSet<>();
        JSONArray keysArray = feed.optJSONArray("trigger_refresh_on_store_keys");
        if (keysArray != null) {
            for (int i = 0; i < keysArray.length(); i++) {
                storeKeys.add(keysArray.getString(i));
            }
        }
        JSONObject merge = feed.optJSONObject("merge");
        FeedConfig feedConfig = new FeedConfig(
                analyticsData,
                displayConfiguration(gson, feed.optJSONObject("colors")),
                merge != null ? gson.fromJson(merge.toString(), NewsFeedMergeConfiguration.class) : null,
                storeKeys);
        // Text options go through optString below, so an absent or null key reaches NewsConfig as
        // null instead of an empty string.
        return new NewsConfig(
                ArticleViewTopBarScrollBehavior.Companion.parse(optString(news, "article_view_top_bar_scroll_behavior")),
                optString(news, "asjs"),
                optString(news, "article_javascript_asset"),
                news.optBoolean("article_javascript_appends_to_mraid_js"),
                remoteArticlesConfig,
                optString(news, "universal_link_parser_js"),
                optString(news, "feed_filter_function_js"),
                feedConfig,
                optString(news, "saved_articles_content_filter"),
                optString(news, "section_base_url"));
    }

    private static NewsArticlesDisplayConfiguration displayConfiguration(Gson gson, JSONObject json) {
        // A null section is bound from "{}", so this returns an object with Gson's defaults
        // instead of null.
        return gson.fromJson(json != null ? json.toString() : "{}", NewsArticlesDisplayConfiguration.class);
    }

    private static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for a JSON null, so both give null, while
        // JSONObject.optString alone would give an empty string for a missing key.
        return json.isNull(key) ? null : json.optString(key);
    }
}
