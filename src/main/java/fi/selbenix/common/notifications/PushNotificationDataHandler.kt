package fi.selbenix.common.notifications

import android.app.Activity

/** Handles the data of a received push notification, e.g. by showing it. */
interface PushNotificationDataHandler {
    fun handleNotification(
        data: Map<String, String?>,
        contentRes: Int,
        icon: Int,
        activity: Class<out Activity>,
        requestCode: Int,
    )
}

/** The push data keys that a kind of notification reads. */
interface PushNotificationDataHandlerDataKeyProvider {
    fun getDataKeys(): List<String>
}
