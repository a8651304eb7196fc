package fi.selbenix.common.analytics

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Keeps the IAB consent string where ad and analytics SDKs read it: the app's default preferences
 * under the IAB TCF key. Null removes it.
 */
object AnalyticsUtils {
    private const val IAB_TCF_CONSENT_STRING_KEY = "IABTCF_TCString"

    @JvmStatic
    fun setIabConsentString(context: Context, iabConsentString: String?) {
        val edit = PreferenceManager.getDefaultSharedPreferences(context).edit()
        if (iabConsentString == null) {
            edit.remove(IAB_TCF_CONSENT_STRING_KEY)
        } else {
            edit.putString(IAB_TCF_CONSENT_STRING_KEY, iabConsentString)
        }
        edit.apply()
    }
}
