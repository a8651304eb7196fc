/*
 * Builds banner ad containers for the Smartads SDK from JSON configuration and per-slot JSON
 * settings. The constructor reads the site id and base URL. The first non-null context given to
 * the provider sets up the SDK's process-wide state once and replays any stored IAB consent
 * string. createAdView picks a size alternative by width and returns a container that shares this
 * provider's keyword-targeting keeper and banner view pool. Each container takes a view from the
 * pool, makes one ad call on load and handles the loaded event on the UI executor. There it sizes
 * the view and runs the pending callback; dispose hands the view back to the pool.
 */
package fi.selbenix.smartads

import android.app.UiModeManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.callara.displaysdk.ad.banner.SASBannerView
import com.callara.displaysdk.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager
import com.callara.displaysdk.coresdkdisplay.network.SCSPixelManager
import com.callara.displaysdk.coresdkdisplay.network.SCSWebviewCookieJar
import com.callara.displaysdk.coresdkdisplay.util.SCSClientServicesApiProxy
import com.callara.displaysdk.coresdkdisplay.util.SCSGoogleServicesApiProxy
import com.callara.displaysdk.coresdkdisplay.util.SCSUtil
import com.callara.displaysdk.exception.SASException
import com.callara.displaysdk.model.SASAdInfo
import com.callara.displaysdk.model.SASAdPlacement
import com.callara.displaysdk.util.SASConfiguration
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import fi.selbenix.common.AdViewContainer
import fi.selbenix.common.AdViewProvider
import fi.selbenix.common.AdViewProviderOptions
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Helpers
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.AnalyticsUtils

import java.util.concurrent.Executor

import kotlin.math.ceil
import kotlin.properties.Delegates

/**
 * Construction throws IllegalArgumentException when site_id is not positive or base_url is empty,
 * so a provider always holds a usable site id and URL.
 */
public class SmartadsAdViewProvider(sdkAdViewProviderConfig: String) : AdViewProvider {
    public companion object {
        /**
         * Returned by getId.
         */
        public const val AD_PROVIDER_ID: String = "smart"
    }

    /**
     * One pool per provider, shared by every container this provider creates, so views released by
     * one slot are reused by the next.
     */
    private val viewPool = ViewPool()
    private val siteId: Long
    private val baseUrl: String
    /**
     * The same keeper object is passed to every container, so a later setAdData changes the
     * keywords of any container that has not made its ad call yet.
     */
    private val keywordTargetingKeeper = SmartadsKeywordTargetingKeeper(null)
    /**
     * Stored and returned only; nothing in this class sends it to the SDK.
     */
    private var usPrivacyConsentStringValue: String? = null
    override fun getUsPrivacyConsentString(): String? = usPrivacyConsentStringValue
    override fun setUsPrivacyConsentString(usPrivacyConsentString: String?) { usPrivacyConsentStringValue = usPrivacyConsentString }

    init {
        // For example, {"smart":{"site_id":5,"base_url":"…"}} with a non-empty URL gives siteId 5;
        // a missing site_id leaves the Long at 0 and fails the check below.
        val adViewProviderConfig = Gson().fromJson(sdkAdViewProviderConfig, AdViewProviderConfig::class.java)
        siteId = adViewProviderConfig.smart.siteId
        baseUrl = adViewProviderConfig.smart.baseUrl
        require(siteId > 0)
        require(baseUrl.isNotEmpty())
    }

    /**
     * Id that identifies this ad view provider.
     */
    override fun getId(): String = AD_PROVIDER_ID

    /**
     * Context needed to initialize the Smartads SDK.
     */
    private var contextValue: Context? by Delegates.observable(null) { _, oldValue, newValue ->
        if (newValue != null && oldValue == null) {
            // Runs only when the context goes from null to non-null, so swapping one context for
            // another does not configure again. Consent set before any context was dropped by
            // updateGdprSettings, so it is pushed again here.
            configure()
            this.iabConsentString?.let { value ->
                updateGdprSettings(value)
            }
        }
    }

    /**
     * IAB Consent String
     */
    private var iabConsentStringValue: String? by Delegates.observable(null) { _, _, newValue ->
        updateGdprSettings(newValue)
    }
    override fun getContext(): Context? = contextValue
    override fun setContext(context: Context?) { contextValue = context }
    /**
     * Every set, even to the same value, forwards the consent through updateGdprSettings.
     */
    override fun getIabConsentString(): String? = iabConsentStringValue
    override fun setIabConsentString(iabConsentString: String?) { iabConsentStringValue = iabConsentString }

    /**
     * Does the ad view provider support preloading ads?
     */
    override fun getSupportsPreload(): Boolean = false

    /**
     * Optional ad specific data.
     */
    override fun setAdData(adData: Map<String, Any?>?) {
        println("SmartadsAdViewProvider.setAdData: this: $this, adData: $adData")
        // A missing key, a non-string value or null adData all clear the keywords instead of
        // keeping the previous ones.
        this.keywordTargetingKeeper.keywordTargeting = adData?.get("keywordTargeting") as? String
        println("SmartadsAdViewProvider.setAdData: this: $this, keywordTargetingKeeper: $keywordTargetingKeeper")
    }

    /**
     * Create an Smartads ad view.
     *
     * Note: This function does not actually start loading the ad, that happens after `load` has been
     * called on the returned container.
     *
     * @param sdkAdViewSettings Opaque ad view settings as JSON.
     *
     * @return Prepared Smartads ad view.
     *
     */
    override fun createAdView(sdkAdViewSettings: String, availableWidth: Int, height: Int, options: AdViewProviderOptions?): AdViewContainer? {
        // setContext must have been called first; until then no ad view can be created.
        val context = this.context ?: return null
        try {
            // Malformed JSON or a missing alternatives list throws, and the catch below turns that
            // into null.
            val adViewSettings = Gson().fromJson(sdkAdViewSettings, SmartadsAdViewSettings::class.java)

            // Find the first alternative matching the available width.
            val matchingAlternatives = adViewSettings.alternatives.filter { alternative ->
                (alternative.maxWidth ?: Int.MAX_VALUE) >= availableWidth && (alternative.minWidth ?: Int.MIN_VALUE) <= availableWidth
            }
            // No alternative fits this width, so no ad view is created for it.
            val alternative = matchingAlternatives.firstOrNull() ?: return null

            // The container keeps the application context, not the context passed in.
            return SmartadsAdViewContainer(context.applicationContext, this.siteId, alternative.pageId, alternative.formatId, availableWidth, keywordTargetingKeeper, viewPool)
        } catch (e: Exception) {
            Log.error("Error parsing ad settings: $e")
            return null
        }
    }

    /**
     * Sets SDK globals at most once per process. isConfigured is set before any work, so a second
     * provider skips the whole block and the first provider's base URL stays in effect.
     */
    private fun configure() {
        val context = this.context ?: return
        if (!SASConfiguration.isConfigured) {
            SASConfiguration.isConfigured = true
            SASConfiguration.baseUrl = baseUrl

            // The service proxy, pixel manager, TV flag and cookie jar are set up only if
            // initSDKCalled is still false.
            if (!SCSUtil.initSDKCalled) {
                SCSUtil.initSDKCalled = true

                synchronized(SCSUtil::class.java) {
                    SCSUtil.lastKnownApplicationContext = context.applicationContext

                    try {
                        // Any error from the Play Services check is swallowed and leaves
                        // googleAPIAvailability at its previous value.
                        val googleAPIAvailability: Int = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
                        SCSUtil.googleAPIAvailability = googleAPIAvailability == ConnectionResult.SUCCESS
                    } catch (ignored: Throwable) {
                    }

                    if (SCSUtil.googleAPIAvailability) {
                        SCSUtil.platformServicesApiProxy = SCSGoogleServicesApiProxy(context)
                    } else {
                        // The fallback proxy is loaded by reflection; if the class or constructor
                        // is absent, platformServicesApiProxy is left unchanged.
                        try {
                            SCSUtil.platformServicesApiProxy =
                                Class.forName("com.callara.support.huawei.SCSHuaweiServicesApiProxy").getConstructor(
                                        Context::class.java
                                    )
                                    .newInstance(
                                        context
                                    ) as SCSClientServicesApiProxy
                        } catch (ignored: Throwable) {
                        }
                    }
                }

                // Called only for its effect; the returned instance is not kept.
                SCSPixelManager.getSharedInstance(context.applicationContext)

                // The TV flag comes from the current UI mode type.
                val isTelevision: Boolean =
                    (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                SCSUtil.isTelevision = isTelevision

                context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")

                val cookieJar: SCSWebviewCookieJar = SCSWebviewCookieJar.singleInstance
                // Preferences are attached only once. Cookie hosts saved under
                // callara_sdk_cookie_hosts in earlier runs are added to the jar's host set.
                if (cookieJar.sharedPreferences == null) {
                    val sharedPreferences: SharedPreferences =
                        context.getApplicationContext().getSharedPreferences(
                            "SCSWebviewCookieJar",
                            Context.MODE_PRIVATE
                        )
                    cookieJar.sharedPreferences = sharedPreferences

                    val savedSDKHosts: Set<String>? = sharedPreferences.getStringSet(
                        "callara_sdk_cookie_hosts", null
                    )
                    if (savedSDKHosts != null) {
                        cookieJar.sdkCookieHosts.addAll(savedSDKHosts)
                    }
                }
            }

            // Lies inside the isConfigured branch, so open measurement is initialized even when
            // initSDKCalled was already true.
            SCSOpenMeasurementManager.getInstance().initialize(context)
        }
    }

   /**
    * Without a context the consent is dropped here; the context observer replays it later. A null
    * string is forwarded as null.
    */
   private fun updateGdprSettings(iabConsentString: String?) {
        val context = this.context ?: return
        AnalyticsUtils.setIabConsentString(context, iabConsentString)
    }

    /**
     * Created without a banner view. The view is taken from the pool on preload or load and handed
     * back on dispose, unless its ad call brought no ad yet.
     */
    public class SmartadsAdViewContainer(
        private val context: Context,
        private val siteId: Long,
        private val pageId: Long,
        private val formatId: Long,
        private val availableWidth: Int,
        private val keywordTargetingKeeper: SmartadsKeywordTargetingKeeper,
        private val viewPool: ViewPool
    ) : AdViewContainer, SASBannerView.BannerListener {
        /**
         * True only after a loaded event with ad info arrived while this container held a view;
         * dispose resets it.
         */
        private var isAdLoaded: Boolean = false
        /**
         * Set when the ad call is made and cleared by a loaded event or by dispose.
         */
        private var isLoading: Boolean = false
        /**
         * Listener events are forwarded to this executor before they touch state or views.
         */
        private var mainThreadExecutor: Executor = ExecutorPool.uiExecutor
        private var adView: SASBannerView? = null
        private var callback: (() -> Any?)? = null

        override fun didAppear() {
        }

        override fun didDisappear() {
        }

        /**
         * Only takes a view from the pool. It makes no ad call and never invokes onComplete.
         */
        override fun preload(onComplete: () -> Any?) { createSmartadsBannerAdView() }

        override fun load(onComplete: () -> Any?) {
            // No-op when a view is already held, so repeated loads reuse the same view.
            createSmartadsBannerAdView()

            // Already loaded, so the callback runs at once and no second ad call is made.
            if (isAdLoaded) {
                onComplete()
                return
            }

            // Only the most recent load's callback is kept. A load under way, or answered without an ad,
            // is not asked again until disposed: the front binds its slots anew on each pass, and each
            // new ad call would cancel the last.
            this.callback = onComplete
            if (isLoading) return

            val sasBannerView = this.adView ?: return
            isLoading = true
            // Keywords are read at call time, so the value from the latest setAdData is used.
            val adPlacement = SASAdPlacement(siteId, pageId, formatId, keywordTargetingKeeper.keywordTargeting)
            sasBannerView.loadAd(adPlacement)
        }

        override fun getView(): View? {
            // Returns null until an ad has loaded, so callers cannot show an empty banner.
            return if (isAdLoaded) { adView } else null
        }

        /**
         * The container can be reused after dispose: the next preload or load takes a fresh view
         * from the pool.
         */
        override fun dispose() {
            isAdLoaded = false
            val adView = this.adView
            if (adView != null) {
                // The view's answer to this container's ad call is no longer this container's. A view whose
                // call brought no ad yet is not pooled: the container taking it would take a late answer.
                adView.setBannerListener(null)
                (adView.getParent() as? ViewGroup)?.removeView(adView)
                if (!isLoading) viewPool.returnView(adView)
            }
            // Cleared after the pooling check above, which needs the old value.
            isLoading = false
            this.adView = null
        }

        private fun createSmartadsBannerAdView() {
            if (this.adView != null) {
                return
            }

            // Reuses the most recently returned view, or creates one when the pool is empty.
            val smartadsBannerView = viewPool.dequeueView(context)
            // Width is the available width converted from dp. The height stays 0 until an aspect
            // ratio arrives in onAdLoaded.
            val layoutParams = FrameLayout.LayoutParams(
                Helpers.convertDpToPixels(context, availableWidth.toFloat()).toInt(),
                0
                )
            layoutParams.gravity = Gravity.CENTER
            smartadsBannerView.setLayoutParams(layoutParams)
            // dispose clears this listener before the view goes back to the pool.
            smartadsBannerView.setBannerListener(this)
            this.adView = smartadsBannerView
        }

        /**
         * Runs on the UI executor.
         */
        private fun onAdLoaded(adInfo: SASAdInfo?) {
            // Without ad info, or once disposed, the container stays unloaded and the pending callback is kept.
            if (adInfo == null || adView == null) {return}

            // If the Ad View has an aspect ratio, update the view size.
            isAdLoaded = true
            isLoading = false
            adInfo.aspectRatio?.let { aspectRatioValue ->
                val adView = this.adView
                if (adView != null) {
                    // For example, availableWidth 320 dp with aspect ratio 6.4 gives 50.0, so the
                    // height is 50 dp; a ratio of 3 gives 106.67, rounded up to 107 dp. Without a
                    // ratio, the height set at creation is kept.
                    val doubleAspectRatio = aspectRatioValue.toDouble()
                    // Calculate the height from the aspect ratio.
                    val originalHeight = availableWidth / doubleAspectRatio
                    // Round the height up.
                    val roundedHeight = ceil(originalHeight)

                    val layoutParams = FrameLayout.LayoutParams(
                        Helpers.convertDpToPixels(context, availableWidth.toFloat()).toInt(),
                        Helpers.convertDpToPixels(context, roundedHeight.toFloat()).toInt()
                        )
                    layoutParams.gravity = Gravity.CENTER
                    adView.layoutParams = layoutParams
                 }
            }

            // The callback runs once and is then cleared. After a preload alone there is no
            // callback, so nothing runs.
            callback?.let { block ->
                block()
                callback = null
            }
        }

        private fun scaledDownAdSize(adSize: IntSize): IntSize {
            val suggestedAdWidth: Int = adSize.width

            if (suggestedAdWidth > availableWidth) {
                val suggestedAdHeight: Int = adSize.height
                if (suggestedAdHeight != 0) {
                    // Scale down the suggested size according to the available width.
                    val suggestedAdHeightFloat: Float = suggestedAdHeight.toFloat()
                    val suggestedAdWidthFloat: Float = suggestedAdWidth.toFloat()
                    val adRatio: Float = suggestedAdWidthFloat / suggestedAdHeightFloat
                    val scaledSuggestedAdHeight: Float = (availableWidth.toFloat() / adRatio)
                    val scaledSuggestedAdHeightInt: Int = scaledSuggestedAdHeight.toInt()
                    return IntSize(availableWidth, scaledSuggestedAdHeightInt)
                }
            }
            return adSize
        }

        override fun onBannerAdClicked() {
        }

        override fun onBannerAdFailedToLoad(exception: SASException) {
        }

        /**
         * The event is handed to the UI executor, and loaded state and layout change only there.
         */
        override fun onBannerAdLoaded(adInfo: SASAdInfo) {
            mainThreadExecutor.execute { onAdLoaded(adInfo) }
        }

        override fun onBannerAdRequestClose() {
        }

        override fun onBannerAdExpanded() {
        }

        override fun onBannerAdCollapsed() {
        }

        override fun onBannerAdAudioStart() {
        }

        override fun onBannerAdAudioStop() {
        }
    }

    /**
     * A last-in, first-out stack of banner views capped at limit; it has no locking.
     */
    public class ViewPool {
        /**
         * Views returned once 20 are already held are simply dropped.
         */
        private val limit: Int = 20
        private val views: MutableList<SASBannerView> = mutableListOf()

        public fun dequeueView(context: Context): SASBannerView {
            // A pooled view keeps the context it was created with, not the context passed in here.
            return if (views.isEmpty()) {
                SASBannerView(context)
            } else {
                views.removeAt(views.lastIndex)
            }
        }

        public fun returnView(view: SASBannerView) {
            if (this.views.count() >= this.limit) {
                return
            }
            this.views.add(view)
        }
    }

    /**
     * Top-level shape of the provider JSON. The SDK settings sit under the key smart.
     */
    public data class AdViewProviderConfig (
        @SerializedName("smart")
        val smart: SmartadsAdViewProviderConfig
    )

    /**
     * site_id must be positive and base_url non-empty, as checked in init.
     */
    public data class SmartadsAdViewProviderConfig (
        @SerializedName("site_id")
        val siteId: Long,
        @SerializedName("base_url")
            val baseUrl: String
    )

    /**
     * Alternatives are tried in list order by createAdView.
     */
    public data class SmartadsAdViewSettings(
        @SerializedName("alternatives")
        val alternatives: List<SmartadsAdViewSizeAlternative>
    )

    /**
     * A null min_width or max_width leaves that side of the width range open. page_id and
     * format_id go into the ad placement.
     */
    public data class SmartadsAdViewSizeAlternative(
        @SerializedName("page_id")
        val pageId: Long,
        @SerializedName("format_id")
        val formatId: Long,
        @SerializedName("min_width")
        val minWidth: Int?,
        @SerializedName("max_width")
        val maxWidth: Int?
    )}
