package fi.selbenix.common.appconfig

/** The app config that the SDK downloads: the values that its parts read from it. */
abstract class SdkConfig {
    /** The identifier that the ad manager is created with; null when the app has no ads. */
    abstract val adsIdentifier: String?
}
