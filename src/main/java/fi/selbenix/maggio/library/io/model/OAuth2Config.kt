/*
 * Turns a JSON object describing an OAuth2 login setup into an immutable OAuth2Config, or null
 * when a required part is missing or invalid. All of the work happens in the companion parse. It
 * reads the flow first, then the required URLs, client id and scope, and only after those the
 * optional settings. Small wrapper classes and enums give each string its own type, and
 * UsernamePathElement.parse turns a JSON array into a path that is stored paired with a
 * UsernameToken. No state is kept between calls.
 */
package fi.selbenix.maggio.library.io.model

import fi.selbenix.common.Log
import fi.selbenix.common.extensions.optStringOrNull
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL

data class OAuth2Config(
    val authorizationUrl: AuthUrl.Authorization,
    val revocationUrl: AuthUrl.Revocation?,
    val tokenUrl: AuthUrl.Token,
    val clientId: ClientId,
    val editionsDownloadToken: EditionsDownloadToken,
    val flow: Flow,
    val scope: Scope,
    val shouldUseNonce: Boolean,
    val exposeTokensInArticleContext: Boolean,
    val usernameSource: Pair<UsernameToken, List<UsernamePathElement>>?,
    val extraParameters: Map<ExtraParameterName, ExtraParameterValue>,
    val consentExtraParameters: ConsentExtraParameters,
    val oldAuthenticationAlert: OldAuthenticationAlert?,
    val idTokenMaxAgeOverride: Int?
) {

    /**
     * Pkce carries no data, and only AuthorizationCode carries a client secret, so code that reads
     * the secret must first match on AuthorizationCode.
     */
    sealed class Flow {
        data object Pkce : Flow()
        data class AuthorizationCode(val authorizationCodeFlow: AuthorizationCodeFlow) : Flow()
    }

    sealed class UsernamePathElement {
        companion object {
            /**
             * Builds the path in array order, turning each String into a Key and each Int into an
             * Index. The first element of any other type, such as a boolean, a nested object or
             * JSON null, logs a warning and discards the whole path by returning null. Example:
             * ["profile", 0, "name"] gives [Key("profile"), Index(0), Key("name")]. An empty array
             * gives an empty list, not null.
             */
            fun parse(array: JSONArray): List<UsernamePathElement>? {
                val result = mutableListOf<UsernamePathElement>()
                for (index in 0 until array.length()) {
                    when (val value = array[index]) {
                        is String -> result += Key(value)
                        is Int -> result += Index(value)
                        else -> {
                            Log.warn { "Invalid path element: $value" }
                            return null
                        }
                    }
                }
                return result
            }
        }

        data class Index(val index: Int) : UsernamePathElement()
        data class Key(val key: String) : UsernamePathElement()
    }

    /**
     * value is compared with username.token in parse. Any other string leaves the token null,
     * which drops the whole username source.
     */
    enum class UsernameToken(val value: String) {
        ACCESS("access"),
        ID("id")
    }

    /**
     * value is compared with editions_download_token in parse.
     */
    enum class EditionsDownloadToken(val value: String) {
        ACCESS("access"),
        ID("id")
    }

    /**
     * These single-value wrappers give strings with different roles distinct types, so one cannot
     * be passed where another is expected.
     */
    data class ClientId(val value: String)
    data class ClientSecret(val value: String)
    data class ExtraParameterName(val value: String)
    data class ExtraParameterValue(val value: String)
    data class Scope(val value: String)
    data class AuthorizationCodeFlow(val clientSecret: ClientSecret)

    /**
     * Maps each key under consent_extra_parameters to its pair of parameter maps.
     */
    data class ConsentExtraParameters(
        val keyParameters: Map<String, ConsentKeyExtraParameters>
    )

    data class ConsentKeyExtraParameters(
        val hasConsent: Map<String, String>,
        val noConsent: Map<String, String>
    )

    /**
     * Each text is nullable on its own; parse fills whichever of close_title, log_in_title,
     * message and title are present.
     */
    data class OldAuthenticationAlert(
        val closeButtonTitle: String?,
        val logInButtonTitle: String?,
        val message: String?,
        val title: String?
    )

    /**
     * The three endpoint types share url but are distinct types, so the config's endpoint fields
     * cannot be swapped without a compile error.
     */
    interface AuthUrl {
        val url: URL
        data class Authorization(override val url: URL) : AuthUrl
        data class Revocation(override val url: URL) : AuthUrl
        data class Token(override val url: URL) : AuthUrl
    }

    companion object {
        /**
         * Returns null on the first missing or invalid required field. A warning is logged in
         * every such case except an unknown flow type. Optional fields fall back to null, false,
         * empty maps or ACCESS. A malformed URL string does not produce null: the URL constructor
         * throws MalformedURLException, which is not caught here.
         */
        fun parse(obj: JSONObject): OAuth2Config? {
            val flow: Flow
            val flowObject = obj.optJSONObject("flow")
            if (flowObject == null) {
                Log.warn { "Flow missing" }
                return null
            }

            // Only "authorization_code" and "pkce" are accepted, and any other type returns null
            // without logging. The authorization-code branch also requires client_secret inside
            // the flow object itself.
            when (flowObject.optStringOrNull("type")) {
                null -> {
                    Log.warn { "Flow type missing: $flowObject" }
                    return null
                }
                "authorization_code" -> {
                    flow = Flow.AuthorizationCode(AuthorizationCodeFlow(ClientSecret(
                        flowObject.optStringOrNull("client_secret") ?: run {
                            Log.warn { "Client secret missing missing: $flowObject" }
                            return null
                        }
                    )))
                }
                "pkce" -> {
                    flow = Flow.Pkce
                }
                else -> {
                    return null
                }
            }

            // Required fields are checked in the order authorization_url, client_id, scope,
            // token_url, so a config missing several of them logs only the first.
            val authorizationUrl = AuthUrl.Authorization(
                obj.optStringOrNull("authorization_url")?.let(::URL)
                    ?: run {
                        Log.warn { "Authorization URL missing" }
                        return null
                    }
            )
            val clientId = ClientId(
                obj.optStringOrNull("client_id")
                    ?: run {
                        Log.warn { "Client id missing" }
                        return null
                    }
            )
            val scope = Scope(
                obj.optStringOrNull("scope")
                    ?: run {
                        Log.warn { "Scope missing" }
                        return null
                    }
            )
            val tokenUrl = AuthUrl.Token(
                obj.optStringOrNull("token_url")?.let(::URL)
                    ?: run {
                        Log.warn { "Token URL missing" }
                        return null
                    }
            )

            // Defaults to `ACCESS` when absent; an unknown token fails the whole parse.
            val editionsDownloadToken = obj.optStringOrNull("editions_download_token")?.let { configToken ->
                EditionsDownloadToken.values().find { it.value == configToken } ?: run {
                    Log.warn { "Invalid Editions download token: $configToken" }
                    return null
                }
            } ?: EditionsDownloadToken.ACCESS

            // Optional: an absent value gives null, but a present malformed value still throws
            // from URL.
            val revocationUrl = obj.optStringOrNull("revocation_url")?.let(::URL)?.let(AuthUrl::Revocation)

            // optBoolean falls back to false when the key is absent.
            val shouldUseNonce = obj.optBoolean("should_use_nonce")

            val exposeTokensInArticleContext = obj.optBoolean("expose_tokens_in_article_context", false)

            // The username block never fails the parse. An unknown token or an invalid path logs
            // once and leaves usernameSource null. Example: {"token": "id", "path": ["claims", 0]}
            // gives ID paired with [Key("claims"), Index(0)].
            val parsedUsername = obj.optJSONObject("username")?.let {
                val token = it.optStringOrNull("token")?.let { configToken ->
                    UsernameToken.values().find { it.value == configToken }
                }
                val path = it.optJSONArray("path")?.let(UsernamePathElement::parse)
                if (token != null && path != null) {
                    token to path
                } else {
                    Log.warn { "Failed to parse oauth2.username: must contain token (string) and path (array of strings/ints)" }
                    null
                }
            }

            // Keeps only entries whose value is an object with type "fixed" and a string value.
            // Non-object entries, entries without a type and entries without a value are skipped
            // silently, while unknown types are logged. Example: "prompt": {"type": "fixed",
            // "value": "login"} maps prompt to login.
            val extraParameters = mutableMapOf<ExtraParameterName, ExtraParameterValue>()
            val extraParametersJson = obj.optJSONObject("extra_parameters")
            if (extraParametersJson != null) {
                val keysIt = extraParametersJson.keys()
                while (keysIt.hasNext()) {
                    val name = keysIt.next()

                    val parameterValueJson = extraParametersJson.optJSONObject(name) ?: continue
                    val type = parameterValueJson.optStringOrNull("type") ?: continue
                    when (type) {
                        "fixed" -> {
                            val value = parameterValueJson.optStringOrNull("value")
                            if (value != null) {
                                extraParameters[ExtraParameterName(name)] = ExtraParameterValue(value)
                            }
                        }
                        else -> {
                            Log.warn { "Unknown type: $type" }
                        }
                    }
                }
            }

            // Each key's object may hold a "true" map, stored as hasConsent, and a "false" map,
            // stored as noConsent. A missing side becomes an empty map, and a key whose value is
            // not an object is skipped. Example: "ads": {"true": {"p": "1"}} gives hasConsent
            // {p=1} and noConsent {}.
            val consentExtraParametersJson = obj.optJSONObject("consent_extra_parameters")
            val keyParameters = mutableMapOf<String, ConsentKeyExtraParameters>()
            if (consentExtraParametersJson != null) {
                val keysIt = consentExtraParametersJson.keys()
                while (keysIt.hasNext()) {
                    val key = keysIt.next()
                    val parameterGroupValueJson = consentExtraParametersJson.optJSONObject(key) ?: continue
                    val hasConsentJson = parameterGroupValueJson.optJSONObject("true")
                    val hasConsentValues = if (hasConsentJson != null) {
                        val defaultsParameters = mutableMapOf<String, String>()
                        val defaultKeysIt = hasConsentJson.keys()
                        while (defaultKeysIt.hasNext()) {
                            val defaultKey = defaultKeysIt.next()
                            // optString renders non-string values as text, so a number such as 1
                            // is kept as "1".
                            defaultsParameters[defaultKey] = hasConsentJson.optString(defaultKey)
                        }
                        defaultsParameters
                    } else {
                        emptyMap()
                    }

                    val noConsentJson = parameterGroupValueJson.optJSONObject("false")
                    val noConsentValues = if (noConsentJson != null) {
                        val defaultsParameters = mutableMapOf<String, String>()
                        val defaultKeysIt = noConsentJson.keys()
                        while (defaultKeysIt.hasNext()) {
                            val defaultKey = defaultKeysIt.next()
                            defaultsParameters[defaultKey] = noConsentJson.optString(defaultKey)
                        }
                        defaultsParameters
                    } else {
                        emptyMap()
                    }

                    val parsedParameters = ConsentKeyExtraParameters(hasConsentValues, noConsentValues)
                    keyParameters[key] = parsedParameters
                }
            }

            val consentParameters = ConsentExtraParameters(keyParameters)

            // has() tells an absent key, which gives null, from a present one. A present value
            // that is not numeric still reads as 0 through optInt.
            val idTokenMaxAgeOverride = if(obj.has("id_token_max_age_override_seconds")) {
                obj.optInt("id_token_max_age_override_seconds")
            } else {
                null
            }

            val oldAuthenticationAlertJson = obj.optJSONObject("old_authentication_alert")
            // The alert is created as soon as the object is present, even if all four of its
            // strings are null.
            val oldAuthenticationAlert = if (oldAuthenticationAlertJson != null) {
                OldAuthenticationAlert(
                    closeButtonTitle = oldAuthenticationAlertJson.optStringOrNull("close_title"),
                    logInButtonTitle = oldAuthenticationAlertJson.optStringOrNull("log_in_title"),
                    message = oldAuthenticationAlertJson.optStringOrNull("message"),
                    title = oldAuthenticationAlertJson.optStringOrNull("title")
                )
            } else {
                null
            }

            // Arguments are positional and must follow the constructor order. The URL fields have
            // distinct types, but shouldUseNonce and exposeTokensInArticleContext are both
            // Boolean, so swapping them would still compile.
            return OAuth2Config(
                authorizationUrl,
                revocationUrl,
                tokenUrl,
                clientId,
                editionsDownloadToken,
                flow,
                scope,
                shouldUseNonce,
                exposeTokensInArticleContext,
                parsedUsername,
                extraParameters,
                consentParameters,
                oldAuthenticationAlert,
                idTokenMaxAgeOverride
            )
        }
    }
}
