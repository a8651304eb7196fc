/*
 * Turns a launch Intent into a Bundle holding a notification description, then either one
 * universal link or a fixed set of item and issue string extras, plus a source marker. It also
 * gives recreated activities an intent with no data or extras. bundleFromIntent does the work and
 * relies on two helpers that copy an extra only when it is present and of the right type. A null
 * intent yields an empty bundle.
 */
package fi.selbenix.maggio.library.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import fi.selbenix.common.notifications.NotificationAlertDescription

internal const val KEY_SOURCE = "intent-source"
internal const val KEY_UNIVERSAL_LINK = "universal-link"

internal fun bundleFromIntent(intent: Intent?): Bundle {
    val bundle = Bundle()
    if (intent == null) {
        return bundle
    }

    if (intent.hasExtra("notification_description")) {
        putParcelableFromIntent<NotificationAlertDescription>(bundle, "notification_description", intent)
    } else {
        // Without a ready-made description, every string extra is gathered in insertion order for
        // NotificationAlertDescription.create. Extras that are not strings are left out, because
        // getStringExtra returns null for them. If create returns null, no description is stored.
        val payload = LinkedHashMap<String, String>()
        val keys = intent.extras?.keySet().orEmpty()
        for (key in keys) {
            val value = intent.getStringExtra(key)
            if (value != null) {
                payload[key] = value
            }
        }
        NotificationAlertDescription.create(payload)?.let { description ->
            bundle.putParcelable("notification_description", description)
        }
    }

    // The "url" extra wins over the data URI. When either exists, none of the item or issue keys
    // below are copied.
    val universalLink = intent.getStringExtra("url") ?: intent.data?.toString()
    if (universalLink != null) {
        bundle.putString(KEY_UNIVERSAL_LINK, universalLink)
    } else {
        putStringFromIntent(bundle, "publisher-item-id", intent)
        putStringFromIntent(bundle, "external-browser-url", intent)
        putStringFromIntent(bundle, "tab-id", intent)
        putStringFromIntent(bundle, "issue-guid", intent)
        putStringFromIntent(bundle, "issue-title", intent)
        putStringFromIntent(bundle, "issue-product-tag", intent)
        putStringFromIntent(bundle, "issue-page", intent)
    }

    // The source depends only on intent.data, so an intent with a "url" extra but no data is still
    // marked NOTIFICATION.
    bundle.putSerializable(
        KEY_SOURCE,
        if (intent.data != null) IntentSource.UNIVERSAL_LINK else IntentSource.NOTIFICATION,
    )

    return bundle
}

private inline fun <reified T : Parcelable> putParcelableFromIntent(
    bundle: Bundle,
    key: String,
    intent: Intent,
) {
    // API 33 and later use the typed lookup. Older releases cast the untyped result with as?, so a
    // parcelable of another class is skipped instead of throwing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent.getParcelableExtra(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        intent.getParcelableExtra<Parcelable>(key) as? T
    }?.let { parcelable ->
        bundle.putParcelable(key, parcelable)
    }
}

private fun putStringFromIntent(
    bundle: Bundle,
    key: String,
    intent: Intent,
) {
    intent.getStringExtra(key)?.let { value ->
        bundle.putString(key, value)
    }
}

/**
 * A recreated activity (one with [savedInstanceState]) gets its intent again, though its link or
 * notification payload was already handled: that copy carries neither data nor extras, so the
 * payload is not opened twice. A first start keeps the intent as it is.
 */
fun intentWithoutRedeliveredPayload(intent: Intent, savedInstanceState: Bundle?): Intent {
    if (savedInstanceState == null) {
        return intent
    }
    return Intent(intent).apply {
        data = null
        replaceExtras(Bundle())
    }
}
