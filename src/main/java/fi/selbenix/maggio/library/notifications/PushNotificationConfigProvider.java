/*
 * Supplies the push notification setup: the configuration stored on the UserProfile, the data keys
 * that mark an alert notification, and a handler factory. Each call to
 * createPushNotificationDataHandler returns a new NotificationDataForwarder for the given context,
 * and that forwarder does the routing between the bookmark and alert presenters.
 */
package fi.selbenix.maggio.library.notifications;

import android.content.Context;

import fi.selbenix.common.notifications.NotificationAlertDescription;
import fi.selbenix.common.notifications.PushNotificationDataHandler;
import fi.selbenix.common.notifications.PushNotificationsConfiguration;
import fi.selbenix.maggio.library.UserProfile;

import java.util.List;

public final class PushNotificationConfigProvider {
    public static final int $stable = 8;
    private final UserProfile userProfile;

    public PushNotificationConfigProvider(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public final PushNotificationDataHandler createPushNotificationDataHandler(Context context) {
        return new NotificationDataForwarder(context);
    }

    public final PushNotificationsConfiguration getPushNotificationConfig() {
        return this.userProfile.getPushNotificationsConfiguration();
    }

    public final List<String> getPushNotificationDataKeys() {
        // NotificationDataForwarder checks this same key list before it chooses
        // NotificationAlertPresenter.
        return NotificationAlertDescription.Companion.getDataKeys();
    }

    public final UserProfile getUserProfile() {
        return this.userProfile;
    }
}
