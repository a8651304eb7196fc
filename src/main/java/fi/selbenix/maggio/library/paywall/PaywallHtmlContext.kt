/*
 * Builds a JSON snapshot of paywall state and hands it to the paywall script in a web view: free
 * articles left, product states and prices, the user's name, news access, restore and transaction
 * flags, and push-notification status and token. updateContext is the only public entry point. It
 * builds the object through private helpers that read shared app state from Provider.static and
 * the global preferences. It then sends the whole object in one richie.paywall.setContext(...)
 * JavaScript call, and every call rebuilds the full context from scratch.
 */
package fi.selbenix.maggio.library.paywall

import android.content.Context

import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.common.extensions.ifNotNullOrBlank
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.billing.SimpleIapProduct
import fi.selbenix.maggio.library.login.LoginStateProvider

import org.json.JSONArray
import org.json.JSONObject

class PaywallHtmlContext {
    companion object {
        private const val KEY_PAYWALL = "paywall"
        private const val KEY_PAYWALL_FREE_ARTICLES_LEFT = "free_articles_left"

        private const val KEY_IAP_PRODUCTS = "iap_products"

        private const val KEY_EXTERNAL_TRANSACTION_TOKEN = "external_transaction_token"

        private const val KEY_NEWS_ACCESS = "news_access"

        private const val KEY_RESTORE_STATE = "restore_state"

        private const val KEY_USER = "user"
        private const val KEY_RICHIE_PUSH_USER_TOKEN = "richie_push_user_token"
        private const val KEY_USER_USERNAME = "username"
        private const val KEY_USER_DISPLAY_NAME = "display_name"
        private const val KEY_PUSH_AUTHORIZATION = "push_authorization_status"
        private const val KEY_PUSH_CONFIGURATION = "push_notifications_configuration"

        private const val KEY_FREE_TO_PAY_FORCE_UPDATE_IAP_PRICES = "client_updates_iap_price"

        /**
         * Read once, when the companion object is first initialised, so Provider.static must
         * already be set up before this class is first used.
         */
        private val prefs = Provider.static.globalPreferences

        fun updateContext(
            apiWrapper: MraidWebViewWrapper,
            freeArticlesLeft: Int,
            products: Collection<SimpleIapProduct>,
            newsAccess: String,
            userProfilePurchasedProductsGateway: LoginStateProvider?,
            isRestoring: Boolean,
            externalProducts: PaywallIapContext?,
            externalTransactionToken: String?,
        ) {
            val context = JSONObject().apply {
                val paywall = JSONObject().apply {
                    put(KEY_PAYWALL_FREE_ARTICLES_LEFT, freeArticlesLeft)
                }
                put(KEY_PAYWALL, paywall)

                // Prices come from externalProducts, so a null PaywallIapContext still lists every
                // product and its state, just without prices.
                put(KEY_IAP_PRODUCTS, iapProductsJson(products, externalProducts))

                // userJson can return null, and org.json's put with a null value removes the key,
                // so logged-out users get no "user" entry at all.
                put(KEY_USER, userJson(userProfilePurchasedProductsGateway))

                put(KEY_NEWS_ACCESS, newsAccess)

                // Sent as true on every call; no path here sends false.
                put(KEY_FREE_TO_PAY_FORCE_UPDATE_IAP_PRICES, true)

                // The key is omitted rather than set to another value when no restore is running.
                if (isRestoring) {
                    put(KEY_RESTORE_STATE, "restoring")
                }

                // Only null skips the token; an empty string is still sent.
                if (externalTransactionToken != null) {
                    put(KEY_EXTERNAL_TRANSACTION_TOKEN, externalTransactionToken)
                }

                // A missing app config yields null here, which drops the key in the same way as
                // the user object.
                put(KEY_PUSH_CONFIGURATION, getPushNotificationConfiguration())
                put(KEY_PUSH_AUTHORIZATION, getAuthorizationStatus(apiWrapper.webView.context))
                // The token is added only when ifNotNullOrBlank yields a non-null value.
                getPushUserToken().ifNotNullOrBlank()?.let {
                    put(KEY_RICHIE_PUSH_USER_TOKEN, it)
                }
            }
            passContextToWebView(apiWrapper = apiWrapper, context = context)
        }

        private fun passContextToWebView(apiWrapper: MraidWebViewWrapper, context: JSONObject) {
            // String interpolation calls JSONObject.toString(), giving a JSON literal that the
            // script receives as an object argument, e.g.
            // richie.paywall.setContext({"news_access":"x",...});
            apiWrapper.evaluateJavascript("richie.paywall.setContext($context);")
        }

        private fun getPushNotificationConfiguration(): JSONObject? {
            return Provider.static.userProfile.appConfig?.pushNotificationsConfigurationOriginal
        }

        /**
         * Order matters: enabled notifications report "authorized" even if the permission flag was
         * never stored. Otherwise a missing or false "permission_requested" flag gives
         * "notDetermined", and only a stored true gives "denied".
         */
        private fun getAuthorizationStatus(context: Context): String {
            return when {
                AndroidVersionUtils.areNotificationsEnabled(context) -> {
                    "authorized"
                }

                !prefs.getBoolean("permission_requested", false) -> {
                    "notDetermined"
                }

                else -> {
                    "denied"
                }
            }
        }

        private fun getPushUserToken(): String? {
            return Provider.static.notificationsManager.pushUserToken.value
        }

        /**
         * Never actually returns null; an empty collection yields {"subscription_products":[]}.
         * Every product goes under "subscription_products", and its price is looked up in both of
         * the context's lists. "price" is set only when the context knows that identifier and has
         * a non-null price. UNKNOWN state is sent as an empty string rather than omitted.
         */
        private fun iapProductsJson(
            products: Collection<SimpleIapProduct>,
            context: PaywallIapContext?,
        ): JSONObject? {
            val productsJson = JSONArray()

            products.forEach { product ->
                productsJson.put(
                    JSONObject().apply {
                        put("identifier", product.id)
                        context?.productForIdentifier(product.id)?.price?.let { price ->
                            put("price", price)
                        }
                        put(
                            "state",
                            when (product.state) {
                                SimpleIapProduct.State.PURCHASED -> "purchased"
                                SimpleIapProduct.State.PURCHASE_ERROR -> "purchaseError"
                                SimpleIapProduct.State.PURCHASING -> "purchasing"
                                SimpleIapProduct.State.UNKNOWN -> ""
                            },
                        )
                    },
                )
            }

            return JSONObject().apply {
                put("subscription_products", productsJson)
            }
        }

        /**
         * Three cases give null: no provider, a provider reporting logged out, and a logged-in
         * provider whose getUserName returns null. Otherwise the same username fills both username
         * and display_name.
         */
        private fun userJson(userProfile: LoginStateProvider?): JSONObject? {
            if (userProfile?.isUserLoggedIn == false) {
                return null
            }
            val username = userProfile?.getUserName() ?: return null
            return JSONObject().apply {
                put(KEY_USER_USERNAME, username)
                put(KEY_USER_DISPLAY_NAME, username)
            }
        }
    }
}
