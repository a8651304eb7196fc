package fi.selbenix.editions.internal.util

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader
import fi.selbenix.common.interfaces.AppdataNetworking

/** The AdManager's members that editions reads from outside the ads module. */
internal object AdsPrivateApi {
    /** The AdManager this process already made, if any. */
    fun adManagerInstance(): AdManager? = AdManager.instance

    fun appdataNetworking(adManager: AdManager): AppdataNetworking =
        fi.selbenix.maggio.reader.AdsPrivateApi.getAppdataNetworking(adManager)

    fun getUserToken(adManager: AdManager, tokenListener: IAnalyticsUserTokenDownloader.TokenListener) =
        fi.selbenix.maggio.library.util.AdsPrivateApi.getUserToken(adManager, tokenListener)
}
