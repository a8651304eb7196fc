/*
 * Holds the app configuration as parsed by Gson. Most fields are bound to JSON keys with
 * @SerializedName. Some keep a JSON subtree as a String through RawJsonAdapter or use a custom
 * parser. Transient fields are skipped by Gson and set from the raw config elsewhere. The methods
 * read the raw fields into typed answers: enum values with defaults, tab-group lookups, a parsed
 * URL and the editions SDK switch. They also report whether any tab carries product data.
 */
package fi.selbenix.maggio.library.io.model;

import fi.selbenix.maggio.library.richiejs.RichieJSAllowedHosts;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import fi.selbenix.common.Log;
import fi.selbenix.common.StandaloneSDKIntegration;
import fi.selbenix.common.analytics.http.HttpAnalyticsConfiguration;
import fi.selbenix.common.appconfig.AlertDescription;
import fi.selbenix.common.appconfig.InAppUpdateConfig;
import fi.selbenix.common.appconfig.RemoteReporting;
import fi.selbenix.common.notifications.PushNotificationsConfiguration;
import fi.selbenix.maggio.library.bookmarks.BookmarksConfiguration;
import fi.selbenix.maggio.library.books.BooksConfig;
import fi.selbenix.maggio.library.bookshelflist.BookshelfListConfig;
import fi.selbenix.maggio.library.model.CmpConfig;
import fi.selbenix.maggio.library.model.PaywallConfiguration;
import fi.selbenix.maggio.library.model.PrivacyPolicyChangeConsentUIConfig;
import fi.selbenix.maggio.library.model.PrivacyPolicyConfiguration;
import fi.selbenix.maggio.library.model.SettingsDevelopmentScreenConfig;
import fi.selbenix.maggio.library.model.SettingsDevelopmentScreenConfigParser;
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration;
import fi.selbenix.maggio.library.model.TabConfiguration;
import fi.selbenix.maggio.library.model.TabGroupConfig;
import fi.selbenix.maggio.library.model.TabGroupConfigProvider;
import fi.selbenix.maggio.library.news.NewsConfig;
import fi.selbenix.maggio.library.reviews.ReviewPromptConfig;
import fi.selbenix.maggio.library.streak.StreakServiceConfig;
import fi.selbenix.maggio.library.ui.config.AppLogoPosition;
import fi.selbenix.maggio.library.ui.config.AppUiConfiguration;
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfiguration;
import fi.selbenix.maggio.library.ui.config.LibraryEditionsDisplayConfig;
import fi.selbenix.maggio.library.ui.config.NavigationMode;
import fi.selbenix.maggio.library.ui.config.TopBarConfig;
import fi.selbenix.maggio.library.ui.config.colors.AppColorConfiguration;
import fi.selbenix.maggio.library.util.RawJsonAdapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves as the TabGroupConfigProvider through getGroupConfig, which looks groups up in tabGroups.
 */
public class AppConfig implements TabGroupConfigProvider {
    @SerializedName("editions_issue_metadata_url")
    public String editionsIssueMetadataUrl;

    /**
     * The adapter, not Gson's default String handling, decides how this JSON value becomes a
     * String.
     */
    @JsonAdapter(RawJsonAdapter.class)
    @SerializedName("ad_provider_config")
    public String adProviderConfig;

    @SerializedName("sign_in_title")
    public String signInTitle;

    @SerializedName("entitlements_url")
    public String entitlementsUrl;

    @SerializedName("authentication_url")
    public String authenticationUrl;

    @SerializedName("registration_url")
    public String registrationUrl;

    @SerializedName("editions_issue_list_url_template")
    public String editionsIssueListUrlTemplate;

    @SerializedName("editions_orgs")
    public String[] editionsOrgs;

    @SerializedName("enable_editions_sdk")
    public boolean enableEditionsSdk;
    
    @SerializedName("disable_android_article_swiper_overscroll_fix")
    public boolean disableArticleSwiperOverscrollFix;

    @SerializedName("iv")
    public String iv;

    @SerializedName("key")
    public String key;

    @SerializedName("android_url_interception_prefix")
    public String urlInterceptionPrefix;

    /**
     * Raw CMP JSON kept as text under the "cmp_config" key; externalCmpConfig further down is the
     * typed form that getConsentUIConfig reads.
     */
    @SerializedName("cmp_config")
    @JsonAdapter(RawJsonAdapter.class)
    public String externalCmpConfigJson;

    @SerializedName("push_notifications_configuration")
    public PushNotificationsConfiguration pushNotificationsConfiguration;
    public JSONObject pushNotificationsConfigurationOriginal;

    @SerializedName("is_iap_enabled")
    public boolean isIapEnabled;

    @SerializedName("tabs_configuration")
    public TabConfiguration[] tabConfigurations;

    @SerializedName("news_cache_config")
    public NewsCacheConfig newsCacheConfig;

    @SerializedName("show_on_launch")
    public List<ShowOnLaunchConfiguration> showOnLaunchConfigurations;
    
    @SerializedName("books")
    public BooksConfig booksConfig;

    public boolean hasBooksConfig;

    @SerializedName("bookshelf_list")
    public BookshelfListConfig bookshelfListConfig;

    @SerializedName("is_user_login_enabled")
    public boolean isUserLoginEnabled;

    @SerializedName("is_user_zoom_adjust_enabled")
    public boolean isUserZoomAdjustEnabled;

    @JsonAdapter(SettingsDevelopmentScreenConfigParser.class)
    @SerializedName("settings_development_screen")
    public SettingsDevelopmentScreenConfig settingsDevelopmentScreenConfig;

    @SerializedName("alert")
    public AlertDescription alertConfiguration;

    @SerializedName("settings_view")
    public SettingsViewConfiguration settingsViewConfiguration;

    @SerializedName("settings_view2")
    public SettingsViewConfiguration2 settingsViewConfiguration2;

    @SerializedName("miniplayer")
    public MiniplayerConfig miniplayerConfig;

    @SerializedName("analytics_configuration")
    public HttpAnalyticsConfiguration httpAnalyticsConfiguration;

    @SerializedName("remote_reporting")
    public Collection<RemoteReporting> remoteReporting;

    @SerializedName("maggio_bookmarks")
    public BookmarksConfiguration bookmarksConfiguration;

    @SerializedName("force_foreground_restart")
    public String forceForegroundRestartIdentifier;

    @SerializedName("enable_android_appconfig_change_restart")
    public boolean enableAppconfigChangeRestart;

    @SerializedName("hide_header_on_scroll")
    public boolean hideHeaderOnScroll;

    /**
     * The field name does not match its JSON key: this is read from "news_layouts_asset".
     */
    @SerializedName("news_layouts_asset")
    public String news3000Asset;

    @SerializedName("news4000_asset")
    public String news4000Asset;

    // Parsed by UserProfile from "news4000_time_zone"; null (the device's zone) when absent or invalid.
    public transient ZoneId news4000TimeZone;

    @SerializedName("review_prompt")
    public ReviewPromptConfig reviewPromptConfig;

    /**
     * Gson's built-in URL adapter builds this URL straight from the JSON string, unlike
     * editionsIssueMetadataUrl, which stays a String until requested.
     */
    @SerializedName("article_asset_feed")
    public URL articleAssetFeedUrl;

    /**
     * The key sits in a public constant so other code can refer to it by name. An annotation value
     * must be a compile-time constant, which a static final String literal is.
     */
    @SerializedName(ASSET_PACK_MANIFEST_URL_KEY)
    public String assetPackManifestUrl;

    public static final String ASSET_PACK_MANIFEST_URL_KEY = "asset_pack_manifest_url";

    /**
     * Private raw string; outside code reads it only through getAppLogoPosition, which applies the
     * default and the case handling.
     */
    @SerializedName("applogo_position")
    private String applogoPosition;

    /**
     * Raw string; getNavigationMode turns it into the enum with AUTO as fallback.
     */
    @SerializedName("navigation_mode")
    public String navigationMode;

    @SerializedName("disable_entitlements_refresh_in_background")
    public boolean disableEntitlementsRefreshInBackground;

    @SerializedName("privacy_policy")
    public PrivacyPolicyConfiguration privacyPolicyConfiguration;

    @SerializedName("entitlements_method")
    public String entitlementsMethod;

    @SerializedName("paywall")
    public PaywallConfiguration paywallConfiguration;

    @SerializedName("in_app_update_config")
    public InAppUpdateConfig inAppUpdateConfig;

    @SerializedName("library_editions_display_config")
    public LibraryEditionsDisplayConfig libraryEditionsDisplayConfig;

    public StripeConfig stripeConfig;

    public Set<StandaloneSDKIntegration> disabledSDKs;
    
    public AppUiConfiguration appUiConfiguration;
    public TopBarConfig topBarConfig;
    public AppColorConfiguration colorsConfiguration;
    public BottomTabBarConfiguration bottomTabBarConfiguration;
    public OAuth2Config oauth2Config;

    @SerializedName("tab_groups")
    public TabGroupConfig[] tabGroups;
    
    public NewsConfig newsConfig;

    public CmpConfig externalCmpConfig;

    public SpecialTabsConfiguration specialTabsConfiguration;

    public Map<String, String> extraConfigJson;
    @SerializedName("user_is_signed_in_no_access_template")
    public String userIsSignedInNoAccessTemplate;
    @SerializedName("purchase_button_has_options_title")
    public String purchaseButtonHasOptionsTitle;
    // Parsed by UserProfile from "richiejs_allowed_hosts"; null when the appconfig has none.
    public RichieJSAllowedHosts richieJSAllowedHosts;

    public EditionsErrorAssetMapping editionsErrorAssetMapping;

    // Parsed by UserProfile from "streak_service"; null when absent or invalid.
    public transient StreakServiceConfig streakServiceConfig;

    // Parsed by UserProfile from "logout_http_request"; null when absent or invalid.
    public transient LogoutHttpRequestConfig logoutHttpRequestConfig;

    /**
     * Returns true as soon as any tab has a single product tag, a product tag list, main product
     * tags or a springboard config. Example: two tabs where only the second has a springboard
     * config gives true at the second tab. A null or empty tab array gives false.
     */
    public boolean containsIssues() {
        if (tabConfigurations == null) {
            return false;
        } else {
            TabConfiguration[] arr = tabConfigurations;

            for (TabConfiguration tabConfiguration : arr) {
                if (tabConfiguration.productTag != null ||
                    tabConfiguration.getProductTags() != null ||
                    tabConfiguration.mainProductTags != null ||
                    tabConfiguration.getSpringboardConfig() != null) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Matching ignores case: the value is upper-cased with Locale.ROOT so device locale rules
     * cannot change letters, e.g. "left" becomes LEFT. A null or unknown value leaves LEFT; an
     * unknown value is also logged as an error.
     */
    public AppLogoPosition getAppLogoPosition() {
        AppLogoPosition appLogoPosition = AppLogoPosition.LEFT;
        if (this.applogoPosition != null) {
            try {
                String positionString = this.applogoPosition.toUpperCase(Locale.ROOT);
                appLogoPosition = AppLogoPosition.valueOf(positionString);
            } catch (Exception exception) {
                Log.error("Unsuported app logo positioning " + this.applogoPosition);
            }
        }
        return appLogoPosition;
    }
    
    /**
     * Same scheme as getAppLogoPosition with AUTO as default, except that an unknown value is
     * logged at info level rather than as an error.
     */
    public NavigationMode getNavigationMode() {
        NavigationMode navMode = NavigationMode.AUTO;
        if (navigationMode != null) {
            try {
                String modeString = navigationMode.toUpperCase(Locale.ROOT);
                navMode = NavigationMode.valueOf(modeString);
            } catch(Exception ex) {
                Log.info("Unsuported navigation mode " + navigationMode);
            }
        }
        return navMode;
    }

    /**
     * A privacy policy prompt takes precedence. When one exists, its consent UI config is returned
     * even if that is null, and the CMP config is not consulted. Without a prompt the external CMP
     * config's UI config is used, and null when that is absent too.
     */
    public PrivacyPolicyChangeConsentUIConfig getConsentUIConfig() {
        PrivacyPolicyConfiguration privacyPolicyConfiguration = this.privacyPolicyConfiguration;
        if (privacyPolicyConfiguration != null && privacyPolicyConfiguration.getPrivacyPolicyPrompt() != null) {
            PrivacyPolicyChangeConsentUIConfig consentUIConfig = privacyPolicyConfiguration.getPrivacyPolicyPrompt().getConsentUIConfig();
            return consentUIConfig;
        } else {
            CmpConfig externalCmpConfig = this.externalCmpConfig;
            return externalCmpConfig != null ? externalCmpConfig.getUiConfig() : null;
        }
    }

    /**
     * Linear search returning the first group whose name equals groupName, so with duplicate names
     * the earlier entry wins. A null groupName matches nothing; null tabGroups or no match gives
     * null.
     */
    @Override
    public TabGroupConfig getGroupConfig(String groupName) {
        if (this.tabGroups == null) {
            return null;
        }
        
        TabGroupConfig result = null;

        for (TabGroupConfig tab: this.tabGroups) {
            if (tab.getName().equals(groupName)) {
                result = tab;
                break;
            }
        }

        return result;
    }

    /**
     * Returns null (not an empty list) when there are no tabs or the group is unknown. Otherwise
     * the tabs whose identifiers the group lists are returned in tabConfigurations order, not the
     * group's order. Example: tabs [a, b, c] and a group listing c and a give [a, c]. The list may
     * be empty.
     */
    public List<TabConfiguration> getTabsForGroup(String groupName) {
        if (this.tabConfigurations == null) {
            return null;
        }

        TabGroupConfig tabsForGroupConfig= getGroupConfig(groupName);
        if (tabsForGroupConfig == null) {
            return null;
        }

        ArrayList<TabConfiguration> configs = new ArrayList<>();

        for (TabConfiguration tabConfig: this.tabConfigurations) {
            if (tabsForGroupConfig.hasTabId(tabConfig.getIdentifier())) {
                configs.add(tabConfig);   
            }
        }

        return configs;
    }

    /**
     * The URL is parsed anew on each call. A malformed string is logged and gives null, so callers
     * must handle null even when the string field is set.
     */
    public URL getEditionsIssueMetadataUrl() {
        if (editionsIssueMetadataUrl == null) {
            return null;
        }

        try {
            return new URL(editionsIssueMetadataUrl);
        } catch (MalformedURLException ex) {
            Log.error("malformed editionsIssueMetadataUrl : " + editionsIssueMetadataUrl);
            return null;
        }
    }
    
    /**
     * All four settings must be present; only non-null is checked, so this can be true while
     * getEditionsIssueMetadataUrl still returns null for a malformed string.
     */
    public boolean isEditionsSdkEnabled() {
        return this.enableEditionsSdk && editionsIssueListUrlTemplate != null && editionsOrgs != null && this.editionsIssueMetadataUrl != null;
    }
}
