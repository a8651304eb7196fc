package fi.selbenix.common.privacypolicy

import android.app.Activity

/**
 * The consents that an app using the SDK passes in as keys (Richie.setConsentKeys): a key counts
 * as accepted while it is in [consentKeys]. There is no consent dialog and there are no IAB or US
 * privacy strings (they are empty). Listeners hear each change of the keys.
 */
class SDKPrivacyPolicyConsent(consentKeys: List<String>) : PrivacyPolicyConsentInterface {
    private val listeners = mutableListOf<PrivacyPolicyConsentListener>()

    var consentKeys: List<String> = consentKeys
        set(value) {
            field = value
            synchronized(listeners) { listeners.toList() }.forEach { it.onPrivacyPolicyChanged("", "", value) }
        }

    override fun addListener(listener: PrivacyPolicyConsentListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    /** Nothing to show: the app asked for the consents itself. */
    override fun configure(activity: Activity, cmpPresentationHelper: CmpPresentationHelper, opportuneTimeToDisplayPrivacyPolicy: () -> Unit) {}

    override fun getAcceptedKeys(): List<String> = consentKeys

    override fun getAnalyticsPrivacyPolicyConsentString(): String = ""

    override fun getGppSid(): String = ""

    override fun getGppString(): String = ""

    override fun getIabString(): String = ""

    override fun getUsString(): String = ""

    override fun hasPrivacyConsentForKey(key: String): Boolean = key in consentKeys

    override fun loginStateChanged() {}
}
