/*
 * Shows a system notification for an issue bookmark push. handleNotification parses the data into
 * a NotificationIssueBookmarkDescription and returns quietly when that fails. Otherwise it builds
 * a notification on the default channel, titled with the app label and showing the body. Tapping
 * it opens activityCls in a fresh task, carrying the issue's guid or title extras.
 */
package fi.selbenix.maggio.library.notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import fi.selbenix.common.notifications.PushNotificationDataHandler;
import fi.selbenix.maggio.library.standalone.R;

import java.util.Map;

public final class NotificationIssueBookmarkAlertPresenter implements PushNotificationDataHandler {
    public static final int $stable = 8;
    private final Context context;

    public NotificationIssueBookmarkAlertPresenter(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    @Override
    public void handleNotification(Map<String, String> data, int extra, int icon, Class<? extends Activity> activityCls, int priority) {
        NotificationIssueBookmarkDescription description = NotificationIssueBookmarkDescription.Companion.create(data);
        if (description == null) {
            return;
        }
        Context context = this.context;
        // The body is set both as content text and as BigTextStyle, so a long body can expand; the
        // title comes from the application's label resource.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id)).setSmallIcon(icon).setContentTitle(this.context.getString(this.context.getApplicationInfo().labelRes)).setContentText(description.getBody()).setStyle(new NotificationCompat.BigTextStyle().bigText(description.getBody()));
        builder.setPriority(priority);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setCategory("recommendation");
        builder.setAutoCancel(true);
        Intent intent = new Intent(this.context, activityCls);
        // NEW_TASK together with CLEAR_TASK starts activityCls as the root of a fresh task and
        // clears any activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A guid takes precedence over a title. With neither, no issue extras are added and the
        // activity opens without them. The page goes as text, as the intent's readers take it.
        if (description.getIssueGuid() != null) {
            intent.putExtra("issue-guid", description.getIssueGuid());
            intent.putExtra("issue-page", String.valueOf(description.getIssuePage()));
        } else if (description.getIssueTitle() != null) {
            intent.putExtra("issue-title", description.getIssueTitle());
            intent.putExtra("issue-product-tag", description.getIssueProductTag());
            intent.putExtra("issue-page", String.valueOf(description.getIssuePage()));
        }
        // The request code is the current time cast to int, so notifications posted at different
        // moments usually get separate PendingIntents that carry their own extras. FLAG_IMMUTABLE
        // keeps those extras fixed.
        builder.setContentIntent(PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE));
        // Posting with the description's notification identifier means a later push with the same
        // identifier replaces this notification rather than adding another.
        Object systemService = this.context.getSystemService("notification");
        ((NotificationManager) systemService).notify(description.getNotificationIdentifier(), builder.build());
    }
}
