/*
 * Shows a cancelable alert saying the user has no news access. It uses the configured title and
 * text where present and localized defaults otherwise, and adds a sign-in button only on request.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import androidx.appcompat.app.AlertDialog
import fi.kaleva.android.R
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.util.LocaleContext
import fi.selbenix.maggio.library.model.NoNewsAccessPaywallConfiguration
import fi.selbenix.maggio.library.ui.SignInCallbacks

fun showNoNewsAccessPaywallAlert(
    context: Context,
    localeContext: LocaleContext,
    noNewsAccessPaywallConfiguration: NoNewsAccessPaywallConfiguration?,
    showSignInButton: Boolean,
    signInCallbacks: SignInCallbacks?
) {
    val builder = AlertDialog.Builder(context)

    // Title and text fall back independently, so a configuration with only a title still gets the
    // default message.
    val title = noNewsAccessPaywallConfiguration?.title
        ?: localeContext.getString(R.string.ui_news_no_access_title)
    val message = noNewsAccessPaywallConfiguration?.text
        ?: localeContext.getString(R.string.ui_news_no_access_message)
    builder.setTitle(title)
    builder.setMessage(message)
    builder.setCancelable(true)
    if (showSignInButton) {
        builder.setNeutralButton(
            localeContext.getString(R.string.ui_login_sign_in)
        ) { _, _ -> signInCallbacks?.showLogin() }
    }
    // Failures while showing are logged, not thrown to the caller.
    try {
        builder.create().show()
    } catch (exception: Exception) {
        Log.error(exception)
    }
}
