package fi.selbenix.maggio.library.entitlements

/** Keeps the user's entitlements token (a JWT): read for requests, replaced on each refresh. */
interface TokenGateway {
    fun getToken(): String?

    /** Null clears the token. */
    fun setToken(token: String?)
}
