/*
 * Shows the app config's alerts for a user profile inside a coroutine launched on the given scope.
 * A legacy-authenticated profile whose OAuth2 config carries an old-authentication alert is logged
 * out first. It is then shown a dialog, and the coroutine suspends until that dialog is dismissed.
 * Only after that are the general alert configurations handed to AlertPresenter, so the two never
 * overlap. The dialog's sign-in button opens modal sign-in through the NavigationCoordinator held
 * by Provider.
 */
package fi.selbenix.maggio.library.ui.alerts

import android.app.AlertDialog
import android.content.Context

import fi.selbenix.common.Log
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.ui.AlertPresenter
import fi.selbenix.common.ui.AlertPresenterKt
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.io.model.OAuth2Config
import fi.selbenix.maggio.library.ui.LogOutInteractor
import fi.selbenix.maggio.library.ui.NavigationCoordinator

import kotlinx.coroutines.CoroutineScope

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class StandaloneAlertPresenter(private val context: Context, private val scope: CoroutineScope) {
    private val logOutInteractor = LogOutInteractor()

    private fun showAlertIfNeeded(profile: UserProfile) {
        // A profile without an app config shows nothing.
        val appConfig = profile.appConfig ?: return
        AlertPresenter.presentAlerts(
            context,
            listOf(
                appConfig.alertConfiguration
            ),
            AndroidVersionUtils.preferencesName(context)
        )
    }

    private suspend fun showOAuth2LoginMigrationAlertIfNeeded(profile: UserProfile) {
        val appConfig = profile.appConfig ?: return
        val oauth2Config = appConfig.oauth2Config ?: return
        val oldAuthenticationAlert = oauth2Config.oldAuthenticationAlert
        if (oldAuthenticationAlert != null &&
            profile.isLegacyAuthenticated()) {
            // The logout runs before the dialog, so the legacy session is gone whichever button
            // the user picks.
            logOutInteractor.logOut(false)
            showOldAuthAlert(oldAuthenticationAlert)
        }
    }

    private suspend fun showOldAuthAlert(
        alert: OAuth2Config.OldAuthenticationAlert
    ) = suspendCancellableCoroutine<Unit> { continuation ->
        AlertDialog.Builder(context)?.let { dialog ->
            dialog.setCustomTitle(AlertPresenterKt.titleViewForAlert(context, alert.title ?: ""))
            dialog.setMessage(alert.message)
            // AlertDialog buttons dismiss the dialog by default, so this listener resumes the
            // caller after a button press as well as after a cancel.
            dialog.setOnDismissListener { continuation.resume(Unit) }
            alert.logInButtonTitle?.let {
                // Each button is added only when its title is set; with neither title the dialog
                // can still be cancelled, which also resumes.
                dialog.setPositiveButton(
                    it
                ) { _, _ ->
                    val navigationCoordinator = getNavigationCoordinator()
                    // With no coordinator available, pressing the button only closes the dialog.
                    navigationCoordinator?.showModalSignInView(
                        emptyMap()
                    )
                }
            }
            alert.closeButtonTitle?.let {
                dialog.setNegativeButton(it) { _, _ -> }
            }
            try {
                dialog.create()?.show()
            } catch (e: Exception) {
                // The dialog never showed, so no dismiss will resume the caller.
                Log.error(e)
                continuation.resume(Unit)
            }
        }
    }

    /**
     * A null provider value gives null here, and sign-in is then skipped.
     */
    private fun getNavigationCoordinator(): NavigationCoordinator? = Provider.navigationCoordinator.value as NavigationCoordinator?

    fun showAppConfigAlertIfNeeded(profile: UserProfile) {
        scope.launchWithOuterScope {
            // This call suspends until the migration dialog closes, so the general alerts below
            // always come after it.
            showOAuth2LoginMigrationAlertIfNeeded(profile)
            showAlertIfNeeded(profile)
        }
    }
}
