/*
 * Fetches the id token from the login manager, which may be null.
 */
package fi.selbenix.maggio.library

import fi.selbenix.maggio.library.login.oauth2.OAuth2LoginManager

internal suspend fun OAuth2LoginManager.fetchIdToken(): String? {
    return idToken()
}
