/*
 * Completes a browser sign-in or registration when the browser sends the app back through a VIEW
 * intent. `checkLoginIntent` picks the path. If an OAuth2 session was stored in
 * `TemporaryObjectHolder`, it handles the redirect URI. Otherwise, when an entitlements provider
 * exists, the URI's `token` parameter goes through logout, display-name update, analytics, token
 * storage and an entitlements refresh. Each path returns a `Single` that succeeds once its
 * coroutine work ends. Unmatched intents get an already-successful `Single`.
 */
package fi.selbenix.maggio.library.login.authentication

import android.content.Intent
import android.net.Uri
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.utils.TemporaryObjectHolder
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.entitlements.EntitlementsProvider
import fi.selbenix.maggio.library.entitlements.TokenGateway
import fi.selbenix.maggio.library.event.LibraryAnalytics
import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginSession
import fi.selbenix.maggio.library.ui.LogOutInteractor
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import kotlinx.coroutines.CoroutineScope

/**
 * Handles url intents that are sent to the app when a user is in the web browser signing in or
 * registering.
 */
class ExternalUrlLoginHandler(
    private val userProfile: UserProfile,
    private val scope: CoroutineScope,
) {
    private val logOutInteractor = LogOutInteractor()

    /**
     * Read from `Provider.async` on every access, so it is null whenever that is unavailable.
     */
    private val entitlementsProvider: EntitlementsProvider?
        get() = Provider.async?.entitlementsProvider

    private val tokenGateway: TokenGateway?
        get() = Provider.async?.tokenGateway

    private fun handleOauth(uri: Uri): Single<Unit> {
        val token = uri.getQueryParameter("token")

        // A URI without a `token` parameter changes nothing and succeeds at once.
        return if (token != null) {
            // Logout runs before the new token is stored, so it applies to the previous session
            // and not the incoming one.
            logOutInteractor.logOut(false)

            val publicDisplayName = uri.getQueryParameter("displayname")
            if (publicDisplayName != null) {
                userProfile.userName = publicDisplayName
            }

            logOauthAnalyticsEvent()
            saveTokenAndRefreshEntitlements(token)
        } else {
            Single.just(Unit)
        }
    }

    private fun logOauthAnalyticsEvent() {
        // If no session type was stored, or it is neither login nor registration, no event is
        // written.
        when (val oauthSessionType = TemporaryObjectHolder.consume<OauthSessionType>("OauthSessionType")) {
            OauthSessionType.LOGIN -> LibraryAnalytics.write(Event.create("OAuth: login flow complete"))
            OauthSessionType.REGISTRATION -> LibraryAnalytics.write(Event.create("OAuth: registration flow complete"))
            else -> {}
        }
    }

    private fun handleOauth2(
        session: OAuth2LoginSession,
        uri: Uri,
    ): Single<Unit> {
        val subject = SingleSubject.create<Unit>()

        scope.launchWithOuterScope {
            // A failing redirect is only logged, so the returned `Single` still succeeds and
            // callers cannot tell failure from success.
            runCatching {
                session.handleRedirect(uri)
            }.onFailure {
                Log.warn(it)
            }

            // The result is ignored; only the consume call matters here, and it runs after the
            // redirect has been handled.
            TemporaryObjectHolder.consume<Boolean>("Oauth2LoginInProgress")
            subject.onSuccess(Unit)
        }

        return subject
    }

    private fun saveTokenAndRefreshEntitlements(token: String): Single<Unit> {
        val subject = SingleSubject.create<Unit>()

        scope.launchWithOuterScope {
            // Store the token before refreshing the entitlements
            val gateway = tokenGateway
            // The token goes to the gateway when one exists, otherwise to the user profile.
            if (gateway != null) {
                gateway.setToken(token)
            } else {
                userProfile.tokenAuthorization = token
            }

            // With no entitlements provider, the refresh is skipped but the `Single` still
            // succeeds.
            entitlementsProvider?.refreshEntitlementsIgnoringExpiry()

            subject.onSuccess(Unit)
        }

        return subject
    }

    /**
     * Check if the [intent] is a stored login intent. If so, handles the intent and returns the result.
     * Otherwise, returns a Single that succeeds immediately.
     */
    fun checkLoginIntent(intent: Intent): Single<Unit> {
        if (Intent.ACTION_VIEW == intent.action) {
            val uri: Uri? = intent.data

            if (uri != null) {
                // A stored OAuth2 session takes priority over the token-parameter path.
                val oauth2Session = TemporaryObjectHolder.consume<OAuth2LoginSession>("Oauth2Session")

                if (oauth2Session != null) {
                    return handleOauth2(oauth2Session, uri)
                } else if (null != entitlementsProvider) {
                    return handleOauth(uri)
                }
            }
        }

        return Single.just(Unit)
    }
}
