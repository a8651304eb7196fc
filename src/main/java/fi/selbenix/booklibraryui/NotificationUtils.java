/*
 * Makes sure the audiobook player's notification channel exists, creating it only when a lookup
 * does not find it. Both methods take the channel id from the same string resource, so the id used
 * for lookup and creation always matches the one callers get.
 */
package fi.selbenix.booklibraryui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import fi.selbenix.common.Log;

public final class NotificationUtils {
    public static final NotificationUtils INSTANCE = new NotificationUtils();

    private NotificationUtils() {
    }

    public final String audiobookPlayerNotificationChannelId(final Context context) {
        return context.getString(R.string.audiobooks_notification_channel_id);
    }

    public final void configureNotificationChannel(final Context context) {
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String audiobookPlayerNotificationChannelId = this.audiobookPlayerNotificationChannelId(context);
        NotificationChannel notificationChannel;
        try {
            // Any failure during the lookup is logged and treated as a missing channel, so
            // creation is still attempted.
            notificationChannel = notificationManager.getNotificationChannel(audiobookPlayerNotificationChannelId);
        }
        catch (final Throwable t) {
            Log.warn(t);
            notificationChannel = null;
        }
        // An existing channel is left as it is, so its current settings are not replaced.
        if (notificationChannel != null) {
            return;
        }
        // IMPORTANCE_LOW: the channel shows notifications without sound.
        notificationManager.createNotificationChannel(new NotificationChannel(audiobookPlayerNotificationChannelId, context.getString(R.string.audiobooksNotificationChannel), NotificationManager.IMPORTANCE_LOW));
        notificationManager.getNotificationChannel(audiobookPlayerNotificationChannelId);
    }
}
