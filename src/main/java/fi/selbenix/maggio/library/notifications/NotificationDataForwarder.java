/*
 * Routes incoming push data to a presenter chosen from its content. Data that
 * NotificationIssueBookmarkDescription accepts as an issue bookmark goes to
 * NotificationIssueBookmarkAlertPresenter. Otherwise, data holding any key from
 * NotificationAlertDescription's data keys goes to NotificationAlertPresenter. Anything else is
 * logged and dropped. The chosen presenter receives all five arguments unchanged.
 */
package fi.selbenix.maggio.library.notifications;

import android.app.Activity;
import android.content.Context;

import fi.selbenix.common.Log;
import fi.selbenix.common.notifications.NotificationAlertDescription;
import fi.selbenix.common.notifications.NotificationAlertPresenter;
import fi.selbenix.common.notifications.PushNotificationDataHandler;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class NotificationDataForwarder implements PushNotificationDataHandler {
    public static final int $stable = 8;
    private final Context context;

    public NotificationDataForwarder(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public void handleNotification(Map<String, String> data, int extra, int icon, Class<? extends Activity> activityCls, int priority) {
        PushNotificationDataHandler pushNotificationDataHandler = null;
        // The issue bookmark check runs first, so data that fits both kinds goes to the bookmark
        // presenter.
        if (NotificationIssueBookmarkDescription.Companion.isValidIssueBookmark(data)) {
            pushNotificationDataHandler = new NotificationIssueBookmarkAlertPresenter(this.context);
        } else {
            Set<String> keySet = data.keySet();
            // A keySet is always a Collection, so the loop is skipped only for empty data, which
            // then falls through to the warning.
            if (!(keySet instanceof Collection) || !keySet.isEmpty()) {
                Iterator<String> it = keySet.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (NotificationAlertDescription.Companion.getDataKeys().contains(it.next())) {
                        pushNotificationDataHandler = new NotificationAlertPresenter(this.context);
                        break;
                    }
                }
            }
            if (pushNotificationDataHandler == null) {
                Log.warn("Could not handle notification");
            }
        }
        if (pushNotificationDataHandler == null) {
            return;
        }
        pushNotificationDataHandler.handleNotification(data, extra, icon, activityCls, priority);
    }
}
