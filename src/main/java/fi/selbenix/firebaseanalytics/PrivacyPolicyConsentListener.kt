package fi.selbenix.firebaseanalytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Turns Firebase's own collection on when the consent that [logger] requires is given and off when
 * it is withdrawn. A logger that requires no consent is left as it is.
 */
class PrivacyPolicyConsentListener(
    private val context: Context,
    private val logger: FirebaseAnalyticsEventLogger,
) : fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener {
    override fun onPrivacyPolicyChanged(iabString: String, usString: String, acceptedKeys: List<String>) {
        val key = logger.requiredPrivacyPolicyConsentKey ?: return
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(key in acceptedKeys)
    }
}
