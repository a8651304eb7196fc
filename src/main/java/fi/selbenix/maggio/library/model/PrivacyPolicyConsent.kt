package fi.selbenix.maggio.library.model

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import fi.selbenix.common.Log
import fi.selbenix.common.playservices.AppSetInfo
import fi.selbenix.common.privacypolicy.CmpPresentationHelper
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener
import fi.selbenix.maggio.library.privacypolicy.CmpSetupKt
import org.json.JSONException
import org.json.JSONObject

/**
 * The app's own privacy consent, asked on the appconfig's consent page (privacy_policy.prompt):
 * the page sends its choice as JSON through "richie.setConsent" ([setConsent]) and the choice is
 * kept in [preferences]. Until the page has sent one, [needsConsentChoice] is true and no key is
 * accepted.
 */
class PrivacyPolicyConsent(private val preferences: SharedPreferences) : PrivacyPolicyConsentInterface {
    private val listeners = mutableListOf<PrivacyPolicyConsentListener>()

    private val consent: JSONObject
        get() = preferences.getString(CONSENT_KEY, null)?.let {
            try {
                JSONObject(it)
            } catch (e: JSONException) {
                null
            }
        } ?: JSONObject()

    val needsConsentChoice: Boolean
        get() = !preferences.contains(CONSENT_KEY)

    /**
     * [consentJson] is the page's choice: "accepted_keys" (array of strings) and optionally the
     * "iab", "us", "gpp" and "gpp_sid" consent strings. A choice that does not parse is dropped.
     */
    fun setConsent(consentJson: String) {
        try {
            JSONObject(consentJson)
        } catch (e: JSONException) {
            Log.error("Invalid privacy consent: $consentJson", e)
            return
        }
        preferences.edit().putString(CONSENT_KEY, consentJson).apply()
        val keys = acceptedKeys
        synchronized(listeners) { listeners.toList() }.forEach { it.onPrivacyPolicyChanged(iabString, usString, keys) }
    }

    override fun addListener(listener: PrivacyPolicyConsentListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    /** The consent page is shown by the app's navigation, when it asks PrivacyPolicyPresenter. */
    override fun configure(activity: Activity, cmpPresentationHelper: CmpPresentationHelper, opportuneTimeToDisplayPrivacyPolicy: () -> Unit) {}

    override fun getAcceptedKeys(): List<String> {
        val keys = consent.optJSONArray(ACCEPTED_KEYS) ?: return emptyList()
        return (0 until keys.length()).mapNotNull { keys.optString(it).takeIf(String::isNotEmpty) }
    }

    /** The accepted keys, comma-separated, for analytics. */
    override fun getAnalyticsPrivacyPolicyConsentString(): String = acceptedKeys.joinToString(",")

    override fun getGppSid(): String = consent.optString("gpp_sid")

    override fun getGppString(): String = consent.optString("gpp")

    override fun getIabString(): String = consent.optString("iab")

    override fun getUsString(): String = consent.optString("us")

    override fun hasPrivacyConsentForKey(key: String): Boolean = key in acceptedKeys

    override fun loginStateChanged() {}

    private companion object {
        const val CONSENT_KEY = "privacy_policy_consent"
        const val ACCEPTED_KEYS = "accepted_keys"
    }
}

/**
 * The consent of the appconfig: the app's own consent page when it has a privacy_policy prompt,
 * else the external consent platform of its cmp_config, else none.
 */
fun createPrivacyPolicyConsent(
    configuration: PrivacyPolicyConfiguration?,
    externalCmpConfig: CmpConfig?,
    application: Application,
    sharedPreferences: SharedPreferences,
    appSetInfo: AppSetInfo?,
    activity: () -> Activity?,
): PrivacyPolicyConsentInterface? = when {
    configuration?.privacyPolicyPrompt != null -> PrivacyPolicyConsent(sharedPreferences)
    externalCmpConfig != null && appSetInfo != null -> CmpSetupKt.externalCmp(
        externalCmpConfig.id,
        externalCmpConfig.propertyName,
        application,
        sharedPreferences,
        appSetInfo,
        activity,
    )
    else -> null
}
