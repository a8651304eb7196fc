/*
 * Builds the settings for a news feed client and carries them between Android components. A
 * Gson-parsed Raw record goes through fromRaw, which checks it and folds two booleans and a
 * token-source string into one AuthRefreshMode. The sendAuthorizationHeader and skipHiddenRefresh
 * properties then read those booleans back from the mode. The configuration, its modes and
 * AuthTokenSource are all Parcelable. writeToParcel and the companion CREATOR must handle the same
 * fields in the same order: int markers flag the optional nested configurations, and a count comes
 * before the store-key strings.
 */
package fi.selbenix.maggio.library.news.configuration

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Log

data class NewsFeedClientConfiguration(
    val url: String,
    val authRefreshMode: AuthRefreshMode = AuthRefreshMode.NoAuthorization,
    val enableJsMapResponse: Boolean = false,
    val mergeConfig: NewsFeedMergeConfiguration? = null,
    val skipBackgroundRefresh: Boolean = false,
    var articlesDisplayConfiguration: NewsArticlesDisplayConfiguration? = null,
    /**
     * Store keys to monitor for triggering news refresh.
     */
    val triggerRefreshOnStoreKeys: Set<String>,
) : Parcelable {

    /**
     * Both sending modes give true and only NoAuthorization gives false. The when is exhaustive
     * over the sealed class, so adding a mode forces a choice here.
     */
    val sendAuthorizationHeader: Boolean
        get() =
            when (authRefreshMode) {
                is AuthRefreshMode.NoAuthorization -> false
                is AuthRefreshMode.SendAuthorization -> true
                is AuthRefreshMode.SendAuthorizationNoHiddenRefresh -> true
            }

    /**
     * Only SendAuthorizationNoHiddenRefresh gives true, so skipHiddenRefresh being true implies
     * that sendAuthorizationHeader is true as well.
     */
    val skipHiddenRefresh: Boolean
        get() =
            when (authRefreshMode) {
                is AuthRefreshMode.NoAuthorization -> false
                is AuthRefreshMode.SendAuthorization -> false
                is AuthRefreshMode.SendAuthorizationNoHiddenRefresh -> true
            }

    override fun describeContents(): Int = 0

    /**
     * CREATOR.createFromParcel reads the fields back in exactly this order: url, mode,
     * enableJsMapResponse, merge marker and body, skipBackgroundRefresh, display marker and body,
     * then the key count and keys. Any change here must be mirrored there, or every later read is
     * misaligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        // writeParcelable records the concrete subclass before its body, which is how
        // readParcelable later finds the right CREATOR.
        parcel.writeParcelable(authRefreshMode, flags)
        parcel.writeInt(if (enableJsMapResponse) 1 else 0)
        // The 0/1 marker tells the reader whether to call the nested CREATOR. For a null value, no
        // nested bytes follow.
        if (mergeConfig == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            mergeConfig.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (skipBackgroundRefresh) 1 else 0)
        if (articlesDisplayConfiguration == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // A var property cannot be smart-cast after the null check, hence the non-null
            // assertion.
            articlesDisplayConfiguration!!.writeToParcel(parcel, flags)
        }
        // The count tells the reader how many strings to pull. For example, keys {"a", "b"} are
        // written as 2, "a", "b".
        parcel.writeInt(this.triggerRefreshOnStoreKeys.size)

        triggerRefreshOnStoreKeys.forEach { parcel.writeString(it) }
    }

    /**
     * These subclasses are the only allowed combinations of header sending and hidden-refresh
     * skipping. Each subclass writes only its own body, and the subclass identity comes from
     * writeParcelable in the outer class.
     */
    sealed class AuthRefreshMode : Parcelable {
        object NoAuthorization : AuthRefreshMode() {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The int is written so that this mode still has a body. Its CREATOR reads the int
                // and discards it, which keeps the parcel position in step.
                parcel.writeInt(1)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<NoAuthorization> =
                object : Parcelable.Creator<NoAuthorization> {
                    override fun createFromParcel(source: Parcel): NoAuthorization? {
                        source.readInt()
                        return NoAuthorization
                    }

                    override fun newArray(size: Int): Array<NoAuthorization?> = arrayOfNulls(size)
                }
        }

        data class SendAuthorization(val source: AuthTokenSource) : AuthRefreshMode() {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The body is only the token source name. The CREATOR below rebuilds the source
                // from that name and wraps it.
                source.writeToParcel(parcel, flags)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<SendAuthorization> =
                    object : Parcelable.Creator<SendAuthorization> {
                        override fun createFromParcel(source: Parcel): SendAuthorization? =
                            SendAuthorization(AuthTokenSource.CREATOR.createFromParcel(source))

                        override fun newArray(size: Int): Array<SendAuthorization?> =
                            arrayOfNulls(size)
                    }
            }
        }

        data class SendAuthorizationNoHiddenRefresh(val source: AuthTokenSource) :
            AuthRefreshMode() {
            override fun describeContents(): Int = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                source.writeToParcel(parcel, flags)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<SendAuthorizationNoHiddenRefresh> =
                    object : Parcelable.Creator<SendAuthorizationNoHiddenRefresh> {
                        override fun createFromParcel(
                            source: Parcel,
                        ): SendAuthorizationNoHiddenRefresh? =
                            SendAuthorizationNoHiddenRefresh(
                                AuthTokenSource.CREATOR.createFromParcel(source),
                            )

                        override fun newArray(size: Int): Array<SendAuthorizationNoHiddenRefresh?> =
                            arrayOfNulls(size)
                    }
            }
        }
    }

    /**
     * The constant's name is written as a string. On reading, valueOf throws for a name that is
     * not a constant, and the non-null assertion throws if the string is null.
     */
    enum class AuthTokenSource : Parcelable {
        RICHIE_TOKEN,
        OAUTH2_ID,
        OAUTH2_ACCESS,
        ;

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AuthTokenSource> =
                object : Parcelable.Creator<AuthTokenSource> {
                    override fun createFromParcel(source: Parcel): AuthTokenSource? =
                        AuthTokenSource.valueOf(source.readString()!!)

                    override fun newArray(size: Int): Array<AuthTokenSource?> = arrayOfNulls(size)
                }
        }
    }

    /** Raw feed client configuration as parsed from JSON. */
    data class Raw(
        @SerializedName("url") val url: String,
        @SerializedName("merge") val mergeConfig: NewsFeedMergeConfiguration? = null,
        @SerializedName("send_authorization_header") val sendAuthorizationHeader: Boolean = false,
        @SerializedName("enable_js_map_response") val enableJsMapResponse: Boolean = false,
        @SerializedName("skip_background_refresh") val skipBackgroundRefresh: Boolean = false,
        @SerializedName("skip_authenticated_hidden_refresh")
        val skipAuthenticatedHiddenRefresh: Boolean = false,
        @SerializedName("authorization_header_token_source")
        val authorizationHeaderTokenSource: String? = null,
        @SerializedName("trigger_refresh_on_store_keys")
        val triggerRefreshOnStoreKeys: Set<String>? = null,
        var articlesDisplayConfiguration: NewsArticlesDisplayConfiguration? = null,
    )

    companion object {
        /**
         * Returns null only for the rejected flag pair. For example, send_authorization_header
         * true, skip_authenticated_hidden_refresh true and a token source of "oauth2_id" give
         * SendAuthorizationNoHiddenRefresh(OAUTH2_ID). With both flags false, the result is
         * NoAuthorization and the computed source is dropped.
         */
        fun fromRaw(raw: Raw): NewsFeedClientConfiguration? {
            val source =
                when (raw.authorizationHeaderTokenSource) {
                    // A missing value and an unrecognised value both fall back to RICHIE_TOKEN.
                    // The unrecognised case only logs a warning and never rejects the
                    // configuration.
                    null -> AuthTokenSource.RICHIE_TOKEN
                    "richie_token" -> AuthTokenSource.RICHIE_TOKEN
                    "oauth2_id" -> AuthTokenSource.OAUTH2_ID
                    "oauth2_access" -> AuthTokenSource.OAUTH2_ACCESS
                    else -> {
                        Log.warn(
                            "Invalid authorization_header_token_source value " +
                                "${raw.authorizationHeaderTokenSource}, defaulting to richie_token",
                        )
                        AuthTokenSource.RICHIE_TOKEN
                    }
                }
            // Skipping the authenticated hidden refresh makes no sense without sending the header,
            // so this pair is refused. Callers must handle the null result.
            if (!raw.sendAuthorizationHeader && raw.skipAuthenticatedHiddenRefresh) {
                Log.warn(
                    "Invalid configuration for feed: " +
                        "send_authorization_header was false but " +
                        "skip_authenticated_hidden_refresh was true",
                )
                return null
            }
            // The guard above has already removed the send=false, skip=true case, so the final
            // else covers only send=true with skip=false.
            val authRefreshMode =
                if (!raw.sendAuthorizationHeader && !raw.skipAuthenticatedHiddenRefresh) {
                    AuthRefreshMode.NoAuthorization
                } else if (raw.sendAuthorizationHeader && raw.skipAuthenticatedHiddenRefresh) {
                    AuthRefreshMode.SendAuthorizationNoHiddenRefresh(source)
                } else {
                    AuthRefreshMode.SendAuthorization(source)
                }

            // A missing trigger_refresh_on_store_keys becomes an empty set, so
            // triggerRefreshOnStoreKeys is never null.
            return NewsFeedClientConfiguration(
                url = raw.url,
                authRefreshMode = authRefreshMode,
                enableJsMapResponse = raw.enableJsMapResponse,
                mergeConfig = raw.mergeConfig,
                skipBackgroundRefresh = raw.skipBackgroundRefresh,
                articlesDisplayConfiguration = raw.articlesDisplayConfiguration,
                triggerRefreshOnStoreKeys = raw.triggerRefreshOnStoreKeys ?: setOf(),
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<NewsFeedClientConfiguration> =
            object : Parcelable.Creator<NewsFeedClientConfiguration> {
                override fun createFromParcel(source: Parcel): NewsFeedClientConfiguration? {
                    // writeToParcel always writes a non-null url, so the assertion holds for
                    // parcels produced by this class.
                    val url = source.readString()!!
                    // This class's loader is used to resolve the AuthRefreshMode subclass named in
                    // the parcel. A null result would mean a broken parcel, and the assertion
                    // turns that into an exception.
                    val mode =
                        source.readParcelable<AuthRefreshMode>(
                            NewsFeedClientConfiguration::class.java.classLoader,
                        )!!
                    // Any nonzero int reads as true, which matches the 1/0 written for the boolean
                    // flags.
                    val enableJsMapResponse = source.readInt() != 0
                    val mergeConfig =
                        if (source.readInt() == 0) {
                            null
                        } else {
                            NewsFeedMergeConfiguration.CREATOR.createFromParcel(source)
                        }

                    val skipBackgroundRefresh = source.readInt() != 0

                    val articlesDisplayConfiguration =
                        if (source.readInt() != 0) {
                            NewsArticlesDisplayConfiguration.CREATOR.createFromParcel(source)
                        } else {
                            null
                        }

                    val triggerCount = source.readInt()
                    // LinkedHashSet keeps the keys in the order they were written and is presized
                    // to the stored count.
                    val triggers = LinkedHashSet<String>(triggerCount)
                    // The count read above decides how many strings are consumed, so the position
                    // after this loop is the end of this configuration's data.
                    repeat(triggerCount) { triggers += source.readString()!! }
                    return NewsFeedClientConfiguration(
                        url,
                        mode,
                        enableJsMapResponse,
                        mergeConfig,
                        skipBackgroundRefresh,
                        articlesDisplayConfiguration,
                        triggers,
                    )
                }

                override fun newArray(size: Int): Array<NewsFeedClientConfiguration?> =
                    arrayOfNulls(size)
            }
    }
}
