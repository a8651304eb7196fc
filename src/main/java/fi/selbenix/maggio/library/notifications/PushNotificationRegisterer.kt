/*
 * Keeps a push token registered with a backend together with the topic ids that should be active
 * now, and reports subscription status to analytics. Changes to the user profile token and to
 * OAuth2 credentials both lead to updateRegistrationIfNeeded. That method reads the stored token
 * and the config, recomputes the topics and saves them in the shared currentToken and
 * currentActiveTopics fields. It then passes a request to registerToken, which waits and sends
 * only the last of several rapid requests. The authorization and external user id come from
 * pushRegistrationIdentity.
 */
package fi.selbenix.maggio.library.notifications

import android.content.Context
import android.content.SharedPreferences
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.UserAgent
import fi.selbenix.common.analytics.AppInstallIdentifier
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.notifications.PushNotificationsConfiguration
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.Librarian
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.analytics.sendNotificationsSubscriptionStatus
import fi.selbenix.maggio.library.entitlements.Jwt
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager
import fi.selbenix.maggio.library.notifications.settingsui.PushNotificationSettings
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is internal, but appInstallIdentifier stays public; its id goes into every
 * registration request.
 */
class PushNotificationRegisterer internal constructor(
    private val context: Context,
    private val userProfile: UserProfile,
    private val pushNotificationConfigProvider: PushNotificationConfigProvider,
    private val preferences: SharedPreferences,
    private val notificationRequestHandler: NotificationRequestHandler,
    val appInstallIdentifier: AppInstallIdentifier,
    private val scope: CoroutineScope
) {
    private val disposeBag: CompositeDisposable = CompositeDisposable()

    /**
     * Only appInBackground is read, to decide whether an unchanged token is registered again.
     */
    private val applicationLifecycle: ApplicationLifecycle = ApplicationLifecycle(null, true)

    /**
     * Resolved asynchronously through Provider; when the Optional is empty, the identity is built
     * as if no OAuth2 login exists.
     */
    private val oAuth2LoginManager: Single<Optional<OAuth2LoginManager>> =
        Provider.asyncOptionalSingle { provider -> provider.oauth2LoginManager }

    /**
     * Holds the pending delayed registration so the next call to registerToken can cancel it.
     */
    private var registerDebounceJob: Job? = null

    /**
     * Read from the same preference key as in updateRegistrationIfNeeded, so the first update
     * counts as a token change only if the stored value differs from the one read at construction.
     */
    private var currentToken: String? = preferences.getString("push_instance_token", null)
    /**
     * Stays empty until a config is seen; it is compared with freshly computed topics to decide
     * whether status must be resent.
     */
    private var currentActiveTopics: List<String> = listOf()
    private var initialStatusSentToAnalytics: Boolean = false

    /**
     * With an assetName, only auto-enabled topics without a name are active, whatever the user
     * settings. Otherwise an unnamed topic needs only its own setting, while a named topic also
     * needs the global user-visible switch. Example: A (autoEnable, no name) and B (autoEnable,
     * name set) with assetName give [A].
     */
    private fun currentActiveTopicsFromConfig(config: PushNotificationsConfiguration): List<String> {
        return if (config.assetName != null) {
            config.topics.mapNotNull { topic -> if (topic.autoEnable && topic.name == null) topic.id else null }
        } else {
            val settings = PushNotificationSettings(userProfile, config)
            val areUserVisiblePushNotificationsEnabled =
                settings.areUserVisiblePushNotificationsEnabled
            config.topics.mapNotNull { topic ->
                if (settings.isTopicEnabled(topic.id) &&
                    (topic.name == null || areUserVisiblePushNotificationsEnabled)
                ) {
                    topic.id
                } else {
                    null
                }
            }
        }
    }

    /**
     * Topics are seeded first so the first analytics status can report them.
     */
    init {
        // Load current push config, may not be available yet. We can still load the token.
        pushNotificationConfigProvider.pushNotificationConfig?.let { currentConfig ->
            currentActiveTopics = currentActiveTopicsFromConfig(currentConfig)
        }

        // Register again if token changes in UserProfile
        userProfile.tokenObservable.distinctUntilChanged().subscribeBy(onNext = {
            updateRegistrationIfNeeded()
        }).disposeIn(disposeBag)

        // Register again if credentials change in OAuth2LoginManager
        scope.launchWithOuterScope {
            // If there is no manager, the null chain means no flow is collected; otherwise
            // collection runs in scope for as long as scope lives.
            oAuth2LoginManager.valueOrNull()?.value?.credentialsDidChangeFlow?.onEach {
                updateRegistrationIfNeeded()
            }?.launchIn(scope)
        }
    }

    /**
     * The id token is parsed as a JWT only to take its subject; a parse failure is logged and the
     * subject becomes null, so registration still goes ahead.
     */
    private suspend fun pushRegistrationIdentity(): PushRegistrationIdentity? {
        val oauth2LoginManager = oAuth2LoginManager.valueOrNull()?.value
        val externalAccessToken = oauth2LoginManager?.idToken()
        val externalAccessTokenSubject =
            externalAccessToken?.let { token ->
                try {
                    val jwt = Jwt(token)
                    jwt.sub
                } catch (e: Throwable) {
                    Log.warn(e)
                    null
                }
            }

        return PushNotificationRegistererKt.createPushRegistrationIdentity(
            oauth2LoginManager != null,
            externalAccessToken,
            externalAccessTokenSubject,
            userProfile.externalUserId,
            userProfile.distfreeToken
        )
    }

    private fun registerToken(
        token: String,
        senderId: String,
        appIdentifier: String,
        userAgent: String?,
        topicIds: List<String>,
        version: String,
        notificationRequestHandler: NotificationRequestHandler,
        pushRegistrationIdentity: PushRegistrationIdentity?,
        areNotificationsEnabled: Boolean
    ) {
        // Cancelling the earlier job makes rapid calls collapse: calls at 0 s and 0.5 s send only
        // the second request, at about 1.5 s.
        registerDebounceJob?.cancel()
        registerDebounceJob = scope.launchWithOuterScope {
            // Debounce: if something changed rapidly, only the last change gets registered.
            delay(1000)

            // Register all currently active topics
            val request = JSONObject()
            // Any JSON failure drops the whole request rather than sending a partial one.
            try {
                request.put("app_id", appIdentifier)
                request.put("app_install_id", appInstallIdentifier.id)
                request.put("firebase_registration_id", token)
                request.put("firebase_sender_id", senderId)
                // Optional fields are left out of the request instead of being sent as null.
                userAgent?.let { request.put("user_agent", it) }
                request.put("topics", JSONArray(topicIds))
                request.put("version", version)
                pushRegistrationIdentity?.externalUserId?.let { externalUserId ->
                    request.put("external_user_id", externalUserId)
                }
                request.put("notifications_enabled", areNotificationsEnabled)
            } catch (e: JSONException) {
                Log.error(e)
                return@launchWithOuterScope
            }

            Log.info("Registering push notification topics '$topicIds' for token '$token'")
            // The authorization token may be null when no identity was built.
            notificationRequestHandler.registerToken(
                request,
                pushRegistrationIdentity?.authorizationToken
            )
        }
    }

    /**
     * Runs once per instance: the flag is set even when no token exists or the send throws.
     */
    private fun sendInitialStatusIfNotSent() {
        if (!initialStatusSentToAnalytics) {
            currentToken?.let { token ->
                try {
                    sendNotificationsSubscriptionStatus(token, currentActiveTopics.toTypedArray())
                } catch (e: Exception) {
                    Log.error("Error sending notification subscription status: ${e.message}")
                }
            }
            initialStatusSentToAnalytics = true
        }
    }

    /**
     * Returns the launched Job; every trigger runs this whole path again.
     */
    fun updateRegistrationIfNeeded() = scope.launchWithOuterScope {
        sendInitialStatusIfNotSent()
        // Returning here leaves currentToken and currentActiveTopics unchanged until a config
        // arrives.
        val currentConfig = pushNotificationConfigProvider.pushNotificationConfig
            ?: // Push notification config not loaded yet.
            return@launchWithOuterScope

        val token = preferences.getString("push_instance_token", null)
        val appIdentifier = currentConfig.appId
        val userAgent = UserAgent.getUserAgent(context)
        val version = Librarian.getBuildVersion(context)
        val senderId = context.getString(R.string.gcm_defaultSenderId)
        val topics = currentActiveTopicsFromConfig(currentConfig)
        val tokenChanged = currentToken != token
        // Example: stored and current token are both "t1" and the topics are unchanged, so no
        // status is sent and tokenChanged is false.
        val shouldSendStatus = token != null && (tokenChanged || currentActiveTopics != topics)
        val pushRegistrationIdentity = pushRegistrationIdentity()

        // The state is updated before registration, so a later call compares against these values
        // even if this request is cancelled.
        currentToken = token
        currentActiveTopics = topics
        if (shouldSendStatus) {
            sendNotificationsSubscriptionStatus(token, topics.toTypedArray())
        }

        // While the app is in the background, register only when the token has changed.
        val skipRegistration =
            applicationLifecycle.appInBackground && !tokenChanged

        // In the background with an unchanged token nothing is sent. In the foreground the token
        // is registered again even when nothing changed, still debounced.
        if (token != null && !skipRegistration) {
            registerToken(
                token,
                senderId,
                appIdentifier,
                userAgent,
                topics,
                version,
                notificationRequestHandler,
                pushRegistrationIdentity,
                AndroidVersionUtils.areNotificationsEnabled(context)
            )
        }
    }
}
