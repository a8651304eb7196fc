package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

import fi.selbenix.maggio.library.io.model.IapProducts
import fi.selbenix.maggio.library.paywall.NewsPaywallMeterConfig

/**
 * @param iapProducts The In-App Purchasing products, if any.
 */
internal data class PaywallConfiguration(
    @SerializedName("display_config") val paywallDisplayConfiguration: PaywallDisplayConfiguration,
    @SerializedName("meter") val newsPaywallMeterConfig: NewsPaywallMeterConfig,
    @SerializedName("iap_products") val iapProducts: IapProducts?
)
