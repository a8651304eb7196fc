package fi.selbenix.maggio.library

import android.app.Activity
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

import fi.selbenix.common.Log
import fi.selbenix.maggio.library.io.model.InAppUpdateConfig
import fi.selbenix.maggio.library.standalone.R
import fi.selbenix.maggio.library.util.LocaleContext

import java.util.Date

/**
 * Chooses between immediate and flexible Play in-app updates based on how many days the installed
 * version is stale, and throttles repeat flexible prompts.
 */
class InAppUpdater(
    private val activity: Activity,
    private val config: InAppUpdateConfig,
    private val snackbarView: View,
    private val localeContext: LocaleContext
) {
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)
    private var lastFlexibleUpdateShown: Date? = null
    private var isDestroyed = false
    private var installListener: InstallStateUpdatedListener? = null

    private fun monitorFlexibleUpdate() {
        var listener: InstallStateUpdatedListener? = null
        // The listener is held in a nullable var so the lambda can unregister itself; it only
        // refers to itself once it has been assigned.
        listener = InstallStateUpdatedListener { state ->
            when (state.installStatus()) {
                InstallStatus.DOWNLOADED -> showUpdateCompletedNotification()
            }
            when (state.installStatus()) {
                // DOWNLOADED also ends monitoring, so the restart snackbar is shown at most once
                // per registration.
                InstallStatus.INSTALLED, InstallStatus.FAILED, InstallStatus.CANCELED, InstallStatus.DOWNLOADED -> listener?.let { appUpdateManager.unregisterListener(it) }
            }
        }

        installListener = listener
        appUpdateManager.registerListener(listener)
    }

    private fun showUpdateCompletedNotification() {
        if (isDestroyed) return

        val mainSnackbarView = snackbarView
        val mainText = localeContext.getString(R.string.ui_app_update_snackbar_title)
        val buttonText = localeContext.getString(R.string.ui_app_update_snackbar_button)
        val buttonCallback = View.OnClickListener {
            // Installs the downloaded update, which restarts the app.
            appUpdateManager.completeUpdate()
        }
        // Snackbar allows to set only one button
        val snackbar = Snackbar.make(mainSnackbarView, mainText, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(buttonText, buttonCallback)
        snackbar.setActionTextColor(ResourcesCompat.getColor(activity.resources, R.color.m_app_update_button_color, null))

        snackbar.show()
    }

    private fun startUpdateIfAvailable(info: AppUpdateInfo) {
        when (info.updateAvailability()) {
            UpdateAvailability.UPDATE_AVAILABLE -> {
                // A missing staleness value counts as 0 days, so only thresholds of 0 or less are
                // met.
                val clientVersionStalenessDays = info.clientVersionStalenessDays() ?: 0
                // With flexible threshold 2 and immediate threshold 5, staleness 3 gives a
                // flexible update and staleness 6 an immediate one.
                val isOverFlexibleThreshold = clientVersionStalenessDays >= config.flexibleUpdateThreshold
                val isOverImmediateThreshold = clientVersionStalenessDays >= config.immediateUpdateThreshold

                val updateOption = when {
                    isOverImmediateThreshold -> {
                        when {
                            // Forced immediate update is used if the installed version is over the immediate update threshold
                            info.isUpdateTypeAllowed(AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build() ) -> AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                            // If forced immediate update is not available, let's try with optional flexible update
                            info.isUpdateTypeAllowed(AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()) -> AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
                            // If neither is available, do nothing
                            else -> null
                        }
                    }
                    // Optional flexible update is used if the installed version is over the flexible threshold
                    isOverFlexibleThreshold && info.isUpdateTypeAllowed(AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()) -> AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
                    else -> {
                        // Otherwise, no need to do anything
                        null
                    }
                } ?: return

                startUpdate(info, updateOption)
            }
            UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                // In the "on-resume/launch" use case, this state is to resume the immediate update flow.
                // Without this handling, the immediate update flow would be suspended from
                // progressing further when the update is half-way through, potentially halting the app.
                startUpdate(info, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build())
            }
            UpdateAvailability.UNKNOWN, UpdateAvailability.UPDATE_NOT_AVAILABLE -> {
                // Do nothing
            }
            else -> Log.warn { "Unknown update availability: ${info.updateAvailability()}" }
        }
    }

    private fun startUpdate(info: AppUpdateInfo, options: AppUpdateOptions) {
        if (isDestroyed) return

        if (options.appUpdateType() == AppUpdateType.FLEXIBLE) {
            // The time is recorded before the flow result is known, so a declined flexible prompt
            // still starts the 20-hour quiet period.
            lastFlexibleUpdateShown = Date()
        }

        // Task callbacks can arrive after onDestroy, which is why the snackbar path and this
        // method check isDestroyed.
        appUpdateManager.startUpdateFlow(info, activity, options)
            .addOnSuccessListener {
                if (options.appUpdateType() == AppUpdateType.IMMEDIATE && it == Activity.RESULT_CANCELED) {
                    // If forced immediate update is cancelled, we should exit the app.
                    System.exit(0)
                }

                // Only a flexible update needs install monitoring; an immediate flow stays in the
                // Play UI until it finishes.
                if (it == Activity.RESULT_OK) {
                    if (options.appUpdateType() == AppUpdateType.FLEXIBLE) {
                        monitorFlexibleUpdate()
                    }
                } else {
                    Log.warn { "Update failed with result: $it" }
                }
            }
    }

    fun checkForUpdates() {
        // Prevent app from pestering the user too much
        // Notify again if 20 hours have elapsed from the last flexible update shown
        if (lastFlexibleUpdateShown != null && Date().time - lastFlexibleUpdateShown!!.time < 1000 * 60 * 60 * 20) return

        // Check that app updates are enabled
        if (!config.isEnabled) return

        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            startUpdateIfAvailable(info)
        }
    }

    fun onDestroy() {
        // This suppresses later prompts and unregisters any install listener that is still
        // registered.
        isDestroyed = true
        installListener?.let { appUpdateManager.unregisterListener(it) }
        installListener = null
    }
}
