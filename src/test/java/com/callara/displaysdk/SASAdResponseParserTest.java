/*
 * Robolectric tests for the ad response parser's INSTANCE: parseMainAd reads a response's "ad"
 * object into an SASAd, and parseMediationAds reads its "mediationAds" array. One JSON fixture
 * carries main-ad fields with edge cases, and the tests check unit conversion, pixel list cleanup,
 * viewability filtering, video event templating, integer flags, the DSA block, and which broken
 * entries are skipped or only partly dropped.
 */
package com.callara.displaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.callara.displaysdk.adprovider.SASAdResponseParserImpl;
import com.callara.displaysdk.exception.SASInvalidAdException;
import com.callara.displaysdk.model.SASAd;
import com.callara.displaysdk.model.SASAdFormatType;
import com.callara.displaysdk.tracking.video.SASVideoTrackingEvent;
import com.callara.displaysdk.tracking.viewability.SASViewabilityTrackingEvent;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SDK's ad response parsing: the main ad, its pixels and rules, and mediation ads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SASAdResponseParserTest {

    /**
     * Edge cases: impUrls has spaces around its comma and a trailing comma, trackClickUrls holds
     * no valid URL, and of the three viewCount entries one has zero duration and one an area of
     * 150.
     */
    private static final String MAIN_AD = "{\"ad\":{"
            + "\"androidAdapterClassName\":\"Banner\",\"formatType\":1,"
            + "\"closeAppearanceDelay\":3,\"duration\":5,\"html\":\"<p>ad</p>\","
            + "\"impUrls\":\"https://t.example/a?x=1 , https://t.example/b,\","
            + "\"trackClickUrls\":[\"not a url\"],\"countClickUrl\":\"https://t.example/click\","
            + "\"viewCount\":[{\"trackUrl\":\"https://t.example/v\",\"duration\":2,\"area\":50},"
            + "{\"trackUrl\":\"https://t.example/w\",\"duration\":0,\"area\":50},"
            + "{\"trackUrl\":\"https://t.example/y\",\"duration\":1,\"area\":150}],"
            + "\"extraParameters\":{\"insertionId\":\"77\"},"
            + "\"native\":{\"autoclose\":1,\"redirectOnFirstClick\":2,"
            + "\"trackEvents\":{\"urlTemplate\":\"https://t.example/e?n=[eventName]\"}},"
            + "\"dsa\":{\"behalf\":\"Brand\",\"paid\":\"Agency\",\"adrender\":1,\"pubrender\":0,"
            + "\"transparency\":[{\"domain\":\"dsp.example\",\"dsaparams\":[1,2]}]}}}";

    @Test
    public void mainAdIsMappedWithItsUnitsPixelsAndRules() throws Exception {
        // parseMainAd takes the whole response, not the inner "ad" object.
        SASAd ad = SASAdResponseParserImpl.INSTANCE.parseMainAd(new JSONObject(MAIN_AD));

        assertEquals("Banner", ad.getAdapterClassName());
        assertEquals(SASAdFormatType.BANNER, ad.getFormatType());
        assertEquals("77", ad.getInsertionId());
        // seconds become milliseconds
        assertEquals(Integer.valueOf(3000), ad.getCloseButtonAppearanceDelay());
        assertEquals(Integer.valueOf(5000), ad.getInterstitialDuration());
        // comma separated impression pixels, trailing comma dropped
        assertEquals(Arrays.asList("https://t.example/a?x=1", "https://t.example/b"), ad.getImpressionPixelUrls());
        // no valid tracked click URL: the count click URL is used
        assertEquals(Arrays.asList("https://t.example/click"), ad.getClickPixelUrls());
        // only a positive duration with an area within 0..100 % is kept
        List<?> viewability = ad.getViewabilityTrackingEvents();
        // Of the three viewCount entries, the zero-duration one and the one with area 150 are
        // dropped.
        assertEquals(1, viewability.size());
        SASViewabilityTrackingEvent viewCount = (SASViewabilityTrackingEvent) viewability.get(0);
        // Duration 2 s becomes 2000 ms, and area 50 % becomes the fraction 0.5.
        assertEquals(2000L, viewCount.expositionTime);
        assertEquals(0.5, viewCount.area, 0.0);
        // the template gives one event per video event, the one-shot ones consumable
        SASVideoTrackingEvent start = null;
        SASVideoTrackingEvent pause = null;
        // Video events are looked up by name; the template's [eventName] placeholder is filled
        // with each name.
        for (Object event : ad.getVideoTrackingEvents()) {
            SASVideoTrackingEvent videoEvent = (SASVideoTrackingEvent) event;
            if (videoEvent.getEventName().equals("start")) start = videoEvent;
            if (videoEvent.getEventName().equals("pause")) pause = videoEvent;
        }
        assertEquals("https://t.example/e?n=start", start.getEventUrl());
        assertTrue(start.isEventConsumable());
        // pause is not consumable, while start is.
        assertEquals(false, pause.isEventConsumable());
        // 1 is true, any other integer false
        assertEquals(Boolean.TRUE, ad.getAutoCloseWhenVideoEnds());
        // autoclose 1 gives TRUE and redirectOnFirstClick 2 gives FALSE.
        assertEquals(Boolean.FALSE, ad.getRedirectOnFirstClick());
        // the DSA transparency list holds the domain with its parameters
        assertEquals("Brand", ad.getDsaConfig().getBehalf());
        assertEquals(1, ad.getDsaConfig().getTransparencies().size());
        // dsaparams stays a list of integers.
        assertEquals(Arrays.asList(1, 2), ad.getDsaConfig().getTransparencies().get(0).getDsaParams());
    }

    @Test
    public void missingAdThrowsAndABrokenDsaObjectOnlyDropsTheDsaConfig() throws Exception {
        try {
            // A response with no "ad" object throws SASInvalidAdException.
            SASAdResponseParserImpl.INSTANCE.parseMainAd(new JSONObject("{}"));
            fail();
        } catch (SASInvalidAdException expected) {
        }
        JSONObject response = new JSONObject(MAIN_AD);
        // Without "paid", the whole DSA config is null while the rest of the ad still parses.
        response.getJSONObject("ad").getJSONObject("dsa").remove("paid");

        SASAd ad = SASAdResponseParserImpl.INSTANCE.parseMainAd(response);

        assertNull(ad.getDsaConfig());
        assertEquals("Banner", ad.getAdapterClassName());
    }

    @Test
    public void mediationAdsSkipBrokenEntriesAndKeepTheirNetworkFields() throws Exception {
        // Three entries: a full mediation ad, a string, and an object with only formatType.
        JSONObject response = new JSONObject("{\"mediationAds\":["
                + "{\"androidAdapterClassName\":\"Net\",\"insertionId\":\"5\",\"width\":320,\"height\":50,"
                + "\"mediationAndroidAdapterClassName\":\"NetAdapter\",\"sdkName\":\"net\","
                + "\"placementConfig\":{\"placementInfo\":\"p1\"}},"
                + "\"not an object\","
                + "{\"formatType\":1}]}");

        List<SASAd> ads = SASAdResponseParserImpl.INSTANCE.parseMediationAds(response);

        // Only the first entry is kept; the string and the object without an adapter class name
        // are skipped.
        assertEquals(1, ads.size());
        SASAd ad = ads.get(0);
        assertEquals("Net", ad.getAdapterClassName());
        // An entry without formatType gets UNKNOWN.
        assertEquals(SASAdFormatType.UNKNOWN, ad.getFormatType());
        // width maps to the portrait width.
        assertEquals(Integer.valueOf(320), ad.getPortraitWidth());
        assertEquals("NetAdapter", ad.getMediationAdapterClassName());
        // With only sdkName given, the mediation SDK id is 0.
        assertEquals(Integer.valueOf(0), ad.getMediationSdkId());
        // placementConfig's placementInfo becomes the server-side parameter string.
        assertEquals("p1", ad.getMediationServerSideParametersString());
        // A mediation ad carries no HTML content.
        assertNull(ad.getHtmlContent());
    }
}
