/*
 * Assembles the context map attached to news analytics events: consent state, entitlements data,
 * the user token and the IAB and US consent strings, plus article and section data for the two
 * overloads that take them. The no-argument analyticsContextJson builds the base map. The
 * map-and-tab overload adds "article" and "section" keys to that base map. The article overload
 * turns the article into a map through the helper and passes a null tab configuration. A missing
 * consent interface or entitlements provider yields empty defaults or an absent key, not an error.
 */
package fi.selbenix.maggio.library.news.analytics;

import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface;
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider;
import fi.selbenix.maggio.library.entitlements.TokenGateway;
import fi.selbenix.maggio.library.model.TabConfiguration;
import fi.selbenix.maggio.library.news.NewsArticleFeedArticle;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.EmptyList;

public final class NewsArticleAnalyticsDataAggregator {
    public static final int $stable = EntitlementsProvider.$stable;
    private final EntitlementsProvider entitlementsProvider;
    private final PrivacyPolicyConsentInterface privacyPolicyConsent;
    private final TokenGateway userTokenGateway;

    public NewsArticleAnalyticsDataAggregator(TokenGateway userTokenGateway, PrivacyPolicyConsentInterface privacyPolicyConsentInterface, EntitlementsProvider entitlementsProvider) {
        this.userTokenGateway = userTokenGateway;
        this.privacyPolicyConsent = privacyPolicyConsentInterface;
        this.entitlementsProvider = entitlementsProvider;
    }

    /**
     * The helper's result is copied into a LinkedHashMap, which keeps that map's iteration order;
     * a null result becomes a null "article" value.
     */
    public final Map<String, Object> analyticsContextJson(NewsArticleFeedArticle article) {
        Map analyticsDataFromArticle = NewsAnalyticsHelperKt.analyticsDataFromArticle(article);
        return analyticsContextJson(analyticsDataFromArticle != null ? new LinkedHashMap(analyticsDataFromArticle) : null, (TabConfiguration) null);
    }

    public final Map<String, Object> analyticsContextJson() {
        Collection acceptedKeys;
        Map<String, Object> hashMap = new HashMap<>();
        PrivacyPolicyConsentInterface privacyPolicyConsentInterface = this.privacyPolicyConsent;
        // A missing consent interface and a null key collection are both treated as an empty list,
        // which makes "privacy_policy_consent" false below.
        if (privacyPolicyConsentInterface == null || (acceptedKeys = privacyPolicyConsentInterface.getAcceptedKeys()) == null) {
            acceptedKeys = EmptyList.INSTANCE;
        }
        EntitlementsProvider entitlementsProvider = this.entitlementsProvider;
        // The "entitlements" key exists only when a provider was given; a null analytics map from
        // it becomes an empty map rather than null.
        if (entitlementsProvider != null) {
            Map analyticsData = entitlementsProvider.getAnalyticsData();
            if (analyticsData == null) {
                analyticsData = new HashMap<>();
            }
            hashMap.put("entitlements", analyticsData);
        }
        hashMap.put("richie_user_token", this.userTokenGateway.getToken());
        // Consent counts as given when at least one key is accepted, e.g. one accepted key gives
        // true and an empty collection gives false.
        hashMap.put("privacy_policy_consent", Boolean.valueOf(!acceptedKeys.isEmpty()));
        hashMap.put("privacy_policy_consent_keys", acceptedKeys);
        PrivacyPolicyConsentInterface privacyPolicyConsentInterface2 = this.privacyPolicyConsent;
        // Both consent strings are always written; a missing interface or a null string becomes
        // "", so consumers see the key but never null.
        String usTcString = "";
        String iabString = privacyPolicyConsentInterface2 != null ? privacyPolicyConsentInterface2.getIabString() : null;
        if (iabString == null) {
            iabString = "";
        }
        hashMap.put("iab_tc_string", iabString);
        PrivacyPolicyConsentInterface privacyPolicyConsentInterface3 = this.privacyPolicyConsent;
        String usString;
        if (privacyPolicyConsentInterface3 != null && (usString = privacyPolicyConsentInterface3.getUsString()) != null) {
            usTcString = usString;
        }
        hashMap.put("us_tc_string", usTcString);
        return hashMap;
    }

    /**
     * Each call builds a fresh base map, so adding "article" and "section" here never changes a
     * map returned earlier.
     */
    public final Map<String, Object> analyticsContextJson(Map<?, ?> map, TabConfiguration tabConfiguration) {
        HashMap analyticsSectionDataFromTabConfig = NewsAnalyticsHelperKt.analyticsSectionDataFromTabConfig(tabConfiguration);
        Map<String, Object> mutableMap = analyticsContextJson();
        mutableMap.put("article", map);
        mutableMap.put("section", analyticsSectionDataFromTabConfig != null ? new LinkedHashMap(analyticsSectionDataFromTabConfig) : null);
        return mutableMap;
    }
}
