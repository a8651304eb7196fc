package fi.selbenix.common.notifications

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat

/**
 * A base push notification handler, which presents the system notification.
 */
class NotificationAlertPresenter @JvmOverloads constructor(
    private val context: Context,
    private val intentFlags: Int = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
) : PushNotificationDataHandler {
    companion object {
        /**
         * The key for retrieving [NotificationAlertDescription] from the intent extras. Can be used to extract the
         * information from notification, e.g. on activity.
         */
        const val KEY_NOTIFICATION_DESCRIPTION = "notification_description"
    }

    override fun handleNotification(
        data: Map<String, String?>,
        @StringRes contentRes: Int,
        @DrawableRes icon: Int,
        activity: Class<out Activity>,
        notificationChannelIdentifier: Int
    ) {
        // When NotificationAlertDescription.create returns null for the data, no notification is
        // shown.
        val descriptor = NotificationAlertDescription.create(data) ?: return

        // Create builder
        val builder = NotificationCompat.Builder(context, context.getString(contentRes))
            .apply {
                setSmallIcon(icon)
                setContentTitle(descriptor.title)
                setNumber(notificationChannelIdentifier)
                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

                // Without a body the notification shows only the title and has no expanded text.
                descriptor.body?.let {
                    setContentText(it)
                    setStyle(NotificationCompat.BigTextStyle().bigText(it))
                }

                // Set required settings for Heads-up notification.
                setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                priority = NotificationCompat.PRIORITY_HIGH
                // You can handle your heads-up notifications as you prefer. One way of doing this is by dismissing
                // them automatically, as you can see below.
                setAutoCancel(true)
            }

        // Create & assign intent to the builder.
        val intent = Intent(context, activity).apply {
            // With the default flags, the activity starts in a new task that replaces any existing
            // one.
            flags = intentFlags
            descriptor.publisherItemId?.let { putExtra("publisher-item-id", it) }
            descriptor.externalBrowserUrl?.let { putExtra("external-browser-url", it) }
            descriptor.tabId?.let { putExtra("tab-id", it) }
            descriptor.url?.let { putExtra("url", it) }
            // The whole descriptor is attached so the target activity can read it back under
            // KEY_NOTIFICATION_DESCRIPTION.
            putExtra(KEY_NOTIFICATION_DESCRIPTION, descriptor)
        }
        // Equal intents with the same request code resolve to the existing PendingIntent, which
        // keeps its old extras. The current time, truncated to Int, gives each notification its
        // own request code.
        val pendingIntent = PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), intent,
            PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(pendingIntent)

        // Show the notification.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = builder.build()
        // Posting again with the same notificationIdentifier replaces the earlier notification
        // instead of adding another.
        notificationManager.notify(descriptor.notificationIdentifier, notification)
    }
}
