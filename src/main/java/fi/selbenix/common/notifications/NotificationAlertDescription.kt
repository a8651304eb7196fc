package fi.selbenix.common.notifications

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A push notification shown as an alert: its texts and where a tap leads, read from the push
 * [data], which is kept whole.
 */
@Parcelize
class NotificationAlertDescription(val data: Map<String, String>) : Parcelable {
    val title: String? get() = data[KEY_TITLE]
    val body: String? get() = data[KEY_BODY]
    val publisherItemId: String? get() = data[KEY_PUBLISHER_ITEM_ID]
    val externalBrowserUrl: String? get() = data[KEY_EXTERNAL_BROWSER_URL]
    val tabId: String? get() = data[KEY_TAB_ID]
    val url: String? get() = data[KEY_URL]

    /** The same data gives the same id, so a repeated push replaces its notification. */
    val notificationIdentifier: Int get() = data.hashCode()

    companion object : PushNotificationDataHandlerDataKeyProvider {
        const val KEY_TITLE = "title"
        const val KEY_BODY = "body"
        const val KEY_PUBLISHER_ITEM_ID = "publisher-item-id"
        const val KEY_EXTERNAL_BROWSER_URL = "external-browser-url"
        const val KEY_TAB_ID = "tab-id"
        const val KEY_URL = "url"

        private val dataKeys = listOf(KEY_TITLE, KEY_BODY, KEY_PUBLISHER_ITEM_ID, KEY_EXTERNAL_BROWSER_URL, KEY_TAB_ID, KEY_URL)

        /** Null when the data has neither a title nor a body to show. */
        fun create(data: Map<String, String?>): NotificationAlertDescription? {
            val values = data.filterValues { it != null }.mapValues { it.value!! }
            return if (values[KEY_TITLE].isNullOrBlank() && values[KEY_BODY].isNullOrBlank()) {
                null
            } else {
                NotificationAlertDescription(values)
            }
        }

        override fun getDataKeys(): List<String> = dataKeys
    }
}
