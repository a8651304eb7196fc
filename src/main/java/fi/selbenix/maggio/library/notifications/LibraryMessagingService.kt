package fi.selbenix.maggio.library.notifications

import androidx.core.content.edit
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.Provider

/**
 * The app's FCM receiver: each push message goes to [NotificationsManager.processMessage]; a new
 * token is stored under the key the push registration reads, and the registration is updated.
 */
class LibraryMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        Provider.static.notificationsManager.processMessage(message)
    }

    override fun onNewToken(token: String) {
        AndroidVersionUtils.legacyPreferences(this).edit { putString("push_instance_token", token) }
        Provider.static.notificationsManager.updateRegistration()
    }
}
