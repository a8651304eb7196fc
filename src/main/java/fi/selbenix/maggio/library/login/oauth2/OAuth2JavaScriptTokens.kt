/*
 * Pairs raw id and access token strings; read gets both from the manager, whose getters may
 * refresh them first, or returns none when there is no manager.
 */
package fi.selbenix.maggio.library.login.oauth2

data class OAuth2JavaScriptTokens(
    val idToken: String?,
    val accessToken: String?,
) {
    companion object {
        val none = OAuth2JavaScriptTokens(null, null)

        suspend fun read(manager: OAuth2LoginManager?): OAuth2JavaScriptTokens {
            if (manager == null) {
                return none
            }
            return OAuth2JavaScriptTokens(manager.idToken(), manager.accessToken())
        }
    }
}
