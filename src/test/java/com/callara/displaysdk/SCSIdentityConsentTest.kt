package com.callara.displaysdk

import android.app.Application
import androidx.preference.PreferenceManager
import com.callara.displaysdk.coresdkdisplay.util.identity.SCSIdentity
import java.lang.ref.WeakReference
import java.util.Base64
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SCSIdentityConsentTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val identity = SCSIdentity().apply { contextWeakReference = WeakReference(context) }

    /** A TCF v2 core string whose user consented to the given purposes, and to no vendor. */
    private fun tcString(vararg purposes: Int): String {
        val bits = StringBuilder()
        fun field(value: Long, width: Int) = bits.append(value.toString(2).padStart(width, '0'))
        field(2, 6); field(16_000_000_000, 36); field(16_000_000_000, 36) // version, created, updated
        field(1, 12); field(1, 12); field(1, 6); field(4 * 64 + 13, 12); field(1, 12) // cmp, screen, "EN", list
        field(2, 6); field(0, 1); field(0, 1); field(0, 12) // policy, service specific, stacks, special features
        (1..24).forEach { field(if (it in purposes) 1 else 0, 1) }
        field(0, 24); field(0, 1); field(4 * 64 + 8, 12) // legitimate interests, purpose one treatment, "EI"
        field(1, 16); field(0, 1); field(0, 1) // vendor consents: max id 1, bit field, none
        field(1, 16); field(0, 1); field(0, 1); field(0, 12) // vendor legitimate interests, no restrictions
        while (bits.length % 8 != 0) bits.append('0')
        val bytes = ByteArray(bits.length / 8) { bits.substring(it * 8, it * 8 + 8).toInt(2).toByte() }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    @Test
    fun idsFollowTheStoragePurposeOfTheGppOrTcfStringElseGdprApplies() {
        // No consent data: ids go unless GDPR applies.
        assertTrue(identity.canSendIDs())
        preferences.edit().putInt("IABTCF_gdprApplies", 1).commit()
        assertFalse(identity.canSendIDs())

        preferences.edit().putString("IABTCF_TCString", tcString(1, 2)).commit()
        assertTrue(identity.canSendIDs())
        preferences.edit().putString("IABTCF_TCString", tcString(2, 3)).commit()
        assertFalse(identity.canSendIDs())
        preferences.edit().putString("IABTCF_TCString", "not a tc string").commit()
        assertFalse(identity.canSendIDs())

        // A valid GPP string decides first: its EU TCF section where that applies.
        preferences.edit()
            .putString("IABGPP_HDR_Version", "1")
            .putString("IABGPP_HDR_GppString", "DBABMA~" + tcString(1))
            .putString("IABGPP_GppSID", "2")
            .putString("IABGPP_2_String", tcString(1))
            .commit()
        assertTrue(identity.canSendIDs())
        // A US-only GPP string does not restrict ids.
        preferences.edit().putString("IABGPP_GppSID", "7").putString("IABTCF_TCString", tcString()).commit()
        assertTrue(identity.canSendIDs())
        // A GPP string whose EU section is missing falls through to the TCF string.
        preferences.edit().putString("IABGPP_GppSID", "2").remove("IABGPP_2_String").commit()
        assertFalse(identity.canSendIDs())
    }
}
