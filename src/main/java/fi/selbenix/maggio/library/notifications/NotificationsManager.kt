package fi.selbenix.maggio.library.notifications

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import com.google.firebase.messaging.RemoteMessage
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.AppInstallIdentifier
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.ui.LibraryActivity
import fi.selbenix.maggio.library.util.ForegroundToastPoster
import fi.selbenix.maggio.library.util.LocaleContextHolder
import fi.selbenix.rxjava.Single
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Class responsible for handling all things related to push notifications
 */
class NotificationsManager(
    private val context: Context,
    private val userProfile: UserProfile,
    private val preferences: SharedPreferences,
    private val pushNotificationConfigProvider: PushNotificationConfigProvider,
    private val toastPoster: ForegroundToastPoster,
    notificationRequestHandler: NotificationRequestHandler,
    identifier: AppInstallIdentifier,
    private val scope: CoroutineScope,
) {
    companion object {
        private const val KEY_PUSH_USER_TOKEN = "push_user_token"
        const val KEY_PERMISSION_REQUESTED = "permission_requested"
    }

    private var notificationPermissionLauncher: ActivityResultLauncher<String>? = null
    private val registerer =
        PushNotificationRegisterer(
            context,
            userProfile,
            pushNotificationConfigProvider,
            preferences,
            notificationRequestHandler,
            identifier,
            scope,
        )

    private var hasAskedForNotificationPermission = false

    /**
     * With no replay and one extra slot that drops the oldest value, tryEmit never fails.
     * Collectors that subscribe later do not get earlier emissions.
     */
    private val permissionRequestFlow = MutableSharedFlow<Unit>(0, 1, BufferOverflow.DROP_OLDEST)
    val didRequestNotificationPermission = permissionRequestFlow.asSharedFlow()

    /**
     * This flow contains the received push user tokens. [NotificationRequestHandler] provides
     * the new tokens, which are persisted and then emitted here.
     */
    private val _pushUserToken = MutableStateFlow<String?>(preferences.getString(KEY_PUSH_USER_TOKEN, null))
    val pushUserToken = _pushUserToken.asStateFlow()

    init {
        // The default channel, without sound, carries the push notifications; the downloads
        // channel and the old default channel are gone.
        NotificationUtils.configureNotificationChannel(
            context = context,
            channelID = context.getString(R.string.default_notification_channel_id),
            channelName = LocaleContextHolder.localeContext.getString(R.string.ui_default_notification_channel_name),
            playSound = false,
        )
        NotificationUtils.deleteNotificationChannel(context, context.getString(R.string.downloads_notification_channel_id))
        NotificationUtils.deleteNotificationChannel(context, context.getString(R.string.old_default_notification_channel_id))

        // If notifications are already enabled, the flag is stored as true even though no prompt
        // was shown.
        if (AndroidVersionUtils.areNotificationsEnabled(context)) {
            val editor = preferences.edit()
            editor.putBoolean(KEY_PERMISSION_REQUESTED, true)
            editor.apply()
        }

        // Observe user token, persist it and update to flow
        notificationRequestHandler.didReceivePushUserToken
            .onEach { token ->
                val editor = preferences.edit()
                // The token is saved before the flow is updated, so a new instance starts from the
                // latest token.
                editor.putString(KEY_PUSH_USER_TOKEN, token)
                editor.apply()

                _pushUserToken.value = token
            }.launchIn(scope)
    }

    /**
     * Emits once the app config is available.
     */
    private val appConfigIsAvailable: Single<Unit>
        get() =
            userProfile.appConfigObservable
                .take(1)
                .singleOrError()
                .map { }

    /**
     * Updates the push notification registration once the app config is available.
     */
    fun updateRegistration() {
        // Registration waits until the first app config arrives. The take(1) then singleOrError
        // chain errors if the config stream completes without a value.
        appConfigIsAvailable.subscribeBy(
            onSuccess = {
                registerer.updateRegistrationIfNeeded()
            },
        )
    }

    /**
     * Simple helper to check if bundle is from notification
     *
     * @param bundle can be any bundle but we check if it contains Maggio notification data
     *
     * @return Return true if bundle comes from notification, false if not.
     */
    fun checkNotificationFromBundle(bundle: Bundle?): Boolean =
        bundle?.getString(NotificationIssueBookmarkDescription.KEY_TASK_ID) != null

    /**
     * Processes notification data delivered in a bundle.
     * @param bundle Intent extra data containing the payload.
     */
    fun processMessage(bundle: Bundle?) {
        appConfigIsAvailable.subscribeBy(
            onSuccess = {
                if (bundle != null) {
                    // Every configured key ends up in the map, set to null where the bundle lacks
                    // it, so a key check on this map sees those keys as present.
                    val data = ArrayMap<String, String?>()
                    data[NotificationIssueBookmarkDescription.KEY_TASK_ID] =
                        bundle.getString(NotificationIssueBookmarkDescription.KEY_TASK_ID)
                    pushNotificationConfigProvider.pushNotificationDataKeys.forEach { key ->
                        data[key] = bundle.getString(key)
                    }
                    processData(data)
                }
            },
        )
    }

    /**
     * Processes an incoming FCM message.
     * @param remoteMessage data received where we will check if message contained notification or data.
     */
    fun processMessage(remoteMessage: RemoteMessage) {
        // A single message can both show a toast and pass its data to the handler.
        appConfigIsAvailable.subscribeBy(
            onSuccess = {
                Log.info("Received push notification: $remoteMessage")
                processNotification(remoteMessage.notification)
                processData(remoteMessage.data)
            },
        )
    }

    /**
     * Passes the notification data to the notification handler.
     *
     * @param data notification data.
     */
    private fun processData(data: Map<String, String?>?) {
        if (data == null) {
            Log.warn("Wrong data in FCM message")
            return
        }

        val taskId = data[NotificationIssueBookmarkDescription.KEY_TASK_ID]
        // This preference key is separate from KEY_PUSH_USER_TOKEN. A missing value is only
        // logged.
        val pushToken = preferences.getString("push_instance_token", null)

        if (pushToken == null) {
            Log.warn("No token stored available.")
        }

        // A missing task ID is only logged; the data is still handled.
        if (taskId == null) {
            Log.warn("Notification id is missing from  message")
        }

        handleNotification(data)
    }

    /**
     * Shows a toast for a received notification when push notifications are configured.
     *
     * @param notification notification received from the push notification service.
     */
    private fun processNotification(notification: RemoteMessage.Notification?) {
        val pushNotificationConfig = pushNotificationConfigProvider.pushNotificationConfig

        // The toast is shown only when a push notification config exists.
        if (notification != null && pushNotificationConfig != null) {
            showNotificationToast(notification)
        }
    }

    /**
     * Shows the notification body as a toast.
     */
    private fun showNotificationToast(notification: RemoteMessage.Notification) {
        // Make sure we run it on the main thread
        Handler(Looper.getMainLooper()).post {
            // A notification without a body shows no toast.
            notification.body?.let {
                toastPoster.post(it, Toast.LENGTH_LONG)
            }
        }
    }

    /**
     * This requests the push notification permission
     *
     * Does nothing if the permission launcher has not been registered. The permission is requested
     * only once per instance unless [force] is true.
     */
    fun requestNotificationPermission(
        context: Context,
        force: Boolean = false,
    ) {
        // registerForNotificationPermissionAlert must have set the launcher first.
        if (notificationPermissionLauncher == null) {
            Log.warn { "Notification permission launcher has not been set." }
            return
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33; below that nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // hasAskedForNotificationPermission lives in memory only, so a new instance can ask
            // again even though KEY_PERMISSION_REQUESTED is stored.
            if (!AndroidVersionUtils.areNotificationsEnabled(context) &&
                (!hasAskedForNotificationPermission || force)
            ) {
                notificationPermissionLauncher?.launch(Manifest.permission.POST_NOTIFICATIONS)

                val editor = preferences.edit()
                editor.putBoolean(KEY_PERMISSION_REQUESTED, true)
                editor.apply()

                hasAskedForNotificationPermission = true
            }
        }
    }

    /**
     * Registers the notification permission request launcher on the activity
     */
    fun registerForNotificationPermissionAlert(activity: AppCompatActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The launcher is not registered when notifications are already enabled, so later
            // permission requests only log a warning. registerForActivityResult must run before
            // the activity is started.
            if (!AndroidVersionUtils.areNotificationsEnabled(activity)) {
                notificationPermissionLauncher =
                    activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                        // This runs whether the permission was granted or denied.
                        updateRegistration()

                        permissionRequestFlow.tryEmit(Unit)
                    }
            } else {
                notificationPermissionLauncher = null
            }
        }
    }

    /**
     * Opens the system notification settings of this app
     */
    fun openSystemPushSettings() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        context.startActivity(intent)
    }

    private fun handleNotification(data: Map<String, String?>) {
        // A new data handler is created for each notification.
        val dataHandler = pushNotificationConfigProvider.createPushNotificationDataHandler(context)

        dataHandler.handleNotification(
            data,
            R.string.default_notification_channel_id,
            R.drawable.issue_download_notification_small_icon,
            LibraryActivity::class.java,
            requestCode = 0,
        )
    }
}
