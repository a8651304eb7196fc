package fi.selbenix.maggio.library.ads

import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.common.AdViewContainer
import fi.selbenix.common.AdViewProvider
import fi.selbenix.common.AdViewProviderOptions

/**
 * The app's own slot ads as an ad view provider: the placement id names the slot, and the ad
 * manager's selector picks the slot's next ad. No view is made without a context or an ad.
 */
class RichieAdViewProvider(private val adManager: AdManager) : AdViewProvider {
    private var context: Context? = null
    private var iabConsentString: String? = null
    private var usPrivacyConsentString: String? = null
    private var adData: Map<String, Any?>? = null

    override fun getId(): String = "richie"

    override fun getContext(): Context? = context

    override fun setContext(context: Context?) {
        this.context = context
    }

    override fun getIabConsentString(): String? = iabConsentString

    override fun setIabConsentString(iabConsentString: String?) {
        this.iabConsentString = iabConsentString
    }

    override fun getUsPrivacyConsentString(): String? = usPrivacyConsentString

    override fun setUsPrivacyConsentString(usPrivacyConsentString: String?) {
        this.usPrivacyConsentString = usPrivacyConsentString
    }

    /** A RichieAdView loads its ad package the same way on preload and on load. */
    override fun getSupportsPreload(): Boolean = true

    override fun setAdData(adData: Map<String, Any?>?) {
        this.adData = adData
    }

    override fun createAdView(placementId: String, width: Int, height: Int, options: AdViewProviderOptions?): AdViewContainer? {
        val context = context ?: return null
        val flight = adManager.nextFlightForSlot(placementId) ?: return null
        return RichieAdView(context, width, height, flight)
    }
}
