package fi.selbenix.maggio.library.util

import android.content.Context
import fi.selbenix.maggio.library.UserProfile

/**
 * UI texts that the appconfig may set.
 */
object UiStringHelper {
    /**
     * The title of the settings' sign-in group: the appconfig's sign_in_title, or none (null) when
     * the appconfig sets none.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getSignInTitle(context: Context, user: UserProfile): String? = user.appConfig?.signInTitle
}
