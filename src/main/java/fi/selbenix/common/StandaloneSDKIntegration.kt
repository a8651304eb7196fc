package fi.selbenix.common

import com.google.gson.annotations.SerializedName

/**
 * An optional SDK that the appconfig's disabled_sdks can switch off, named as the modules that
 * Dependencies looks for. Gson reads an unknown name as null, which the parser drops.
 */
enum class StandaloneSDKIntegration {
    @SerializedName("googleads") GOOGLE_ADS,
    @SerializedName("parsely") PARSELY,
    @SerializedName("marfeel") MARFEEL,
    @SerializedName("blueconicanalytics") BLUECONIC_ANALYTICS,
    @SerializedName("braze") BRAZE,
    @SerializedName("sourcepoint") SOURCEPOINT,
    @SerializedName("ketch") KETCH,
    @SerializedName("pagesuite") PAGESUITE,
}
