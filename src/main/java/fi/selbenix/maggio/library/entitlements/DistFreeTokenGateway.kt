package fi.selbenix.maggio.library.entitlements

import fi.selbenix.maggio.library.UserProfile

/**
 * The entitlements token as [UserProfile] keeps it: the distribution token that sign-in gives and
 * each entitlements refresh replaces; clearing it leaves the user signed out.
 */
class DistFreeTokenGateway(private val userProfile: UserProfile) : TokenGateway {
    override fun getToken(): String? = userProfile.distfreeToken

    override fun setToken(token: String?) {
        userProfile.tokenAuthorization = token
    }
}
