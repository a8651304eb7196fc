/*
 * Opens the article named in a notification's Bundle. openArticle reads the publisher item id and
 * picks the notification data to attach from a parcelled NotificationAlertDescription. It then
 * asks NewsArticleOpener to open that id with a PushNotification navigation source. The outcome
 * comes back through onResult, with a short toast when the open fails.
 */
package fi.selbenix.maggio.library.notifications;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import fi.selbenix.common.Log;
import fi.selbenix.common.notifications.NotificationAlertDescription;
import fi.selbenix.maggio.library.news.NewsArticleOpener;
import fi.selbenix.maggio.library.ui.IntentSource;
import fi.selbenix.maggio.library.ui.NavigationSource;

import java.util.Map;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

public final class BundleArticleOpener {
    public static final int $stable = 8;
    private final Context context;
    private final NewsArticleOpener newsArticleOpener;

    public BundleArticleOpener(final Context context, final NewsArticleOpener newsArticleOpener) {
        // getClass() is called here only to force a NullPointerException for a null argument.
        context.getClass();
        newsArticleOpener.getClass();
        this.context = context;
        this.newsArticleOpener = newsArticleOpener;
    }

    public final String getPublisherItemId(final Bundle bundle) {
        bundle.getClass();
        return bundle.getString("publisher-item-id");
    }

    public final boolean openArticle(final Bundle bundle, final Function1<? super Boolean, Unit> onResult) {
        bundle.getClass();
        onResult.getClass();
        final String publisherItemId = bundle.getString("publisher-item-id");
        // Without an id nothing is opened: onResult gets false at once and the method returns
        // false.
        if (publisherItemId == null) {
            onResult.invoke(Boolean.FALSE);
            return false;
        } else {
            final NotificationAlertDescription notificationAlertDescription;
            // From API 33 the typed getParcelable is used. Older versions fall back to the untyped
            // call and turn a value of any other type into null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notificationAlertDescription = bundle.getParcelable("notification_description", NotificationAlertDescription.class);
            } else {
                final Parcelable parcelable = bundle.getParcelable("notification_description");
                notificationAlertDescription = (parcelable instanceof NotificationAlertDescription) ? (NotificationAlertDescription) parcelable : null;
            }
            final Object intentSource = bundle.get("intent-source");
            final Map<String, String> descriptionData = notificationAlertDescription != null ? notificationAlertDescription.getData() : null;
            Map<String, String> data = MapsKt.emptyMap();
            // The description's data is used whenever it is present. The intent source only
            // decides whether its absence is logged, which happens just for notification intents.
            // Otherwise data stays empty.
            if (intentSource == IntentSource.NOTIFICATION) {
                if (descriptionData != null) {
                    data = descriptionData;
                }
                else {
                    Log.warn("Notification intent but no KEY_NOTIFICATION_DESCRIPTION found");
                }
            }
            else if (descriptionData != null) {
                data = descriptionData;
            }
            final NavigationSource.PushNotification pushNotification = new NavigationSource.PushNotification(data);
            // The method returns true as soon as the open is requested, before the result is
            // known; onResult is called later from this callback.
            this.newsArticleOpener.openArticleId(publisherItemId, pushNotification, true, success -> onArticleOpened(onResult, (Boolean) success));
            return true;
        }
    }

    private Unit onArticleOpened(final Function1<? super Boolean, Unit> onResult, final boolean success) {
        if (!success) {
            Toast.makeText(this.context, "Unable to download article", Toast.LENGTH_SHORT).show();
        }
        onResult.invoke(success);
        return Unit.INSTANCE;
    }
}
