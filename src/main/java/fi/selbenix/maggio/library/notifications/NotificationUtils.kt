package fi.selbenix.maggio.library.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Creates and removes the app's notification channels. Channels exist from Android 8 on; before
 * that both calls do nothing.
 */
object NotificationUtils {
    /**
     * Creates the channel, or renames it when it exists. A channel's sound can't change once it
     * exists, so [playSound] only counts when the channel is first created.
     */
    fun configureNotificationChannel(context: Context, channelID: String, channelName: String, playSound: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT)
        if (!playSound) {
            channel.setSound(null, null)
        }
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    fun deleteNotificationChannel(context: Context, channelID: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        context.getSystemService(NotificationManager::class.java)?.deleteNotificationChannel(channelID)
    }
}
