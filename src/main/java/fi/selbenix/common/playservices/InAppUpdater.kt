/*
 * Checks Google Play for a newer version of the app and starts an in-app update once the installed
 * version has been stale for enough days, picking an immediate or flexible flow from configured
 * day thresholds. checkForUpdates reads the update info, chooses the options and hands them to
 * startUpdate, which runs the Play flow and handles its result on the main thread. When a flexible
 * flow returns RESULT_OK, monitorFlexibleUpdate registers an install-state listener that shows a
 * snackbar when the download finishes. onDestroy should be called when the activity goes away: it
 * blocks new flows and snackbars and unregisters the listener.
 */
package fi.selbenix.common.playservices

import android.app.Activity
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
import com.google.android.play.core.install.model.UpdateAvailability.UNKNOWN
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_NOT_AVAILABLE
import fi.selbenix.common.Log
import fi.selbenix.common.R
import fi.selbenix.common.appconfig.InAppUpdateConfig
import java.util.Date
import kotlin.system.exitProcess

class InAppUpdater(
    private val activity: Activity,
    private val config: InAppUpdateConfig,
    private val snackbarView: View
) {
    private val appUpdateManager = AppUpdateManagerFactory.create(activity)
    private var isDestroyed = false
    /**
     * Set when a flexible flow is launched and used to throttle checks, so the user is not
     * prompted again within 20 hours.
     */
    private var lastFlexibleUpdateShown: Date? = null
    private var installListener: InstallStateUpdatedListener? = null

    fun checkForUpdates() {
        // && binds tighter than ||, so this returns when the throttle window is active or when
        // updates are disabled in config. The window is 20 × 60 × 60 × 1000 = 72,000,000 ms, which
        // fits in an Int.
        if (lastFlexibleUpdateShown != null && Date().time - lastFlexibleUpdateShown!!.time < 20 * 60 * 60 * 1000 || !config.isEnabled) {
            return
        }

        appUpdateManager
            .appUpdateInfo.addOnSuccessListener(MAIN_THREAD) { appUpdateInfo ->
                when (appUpdateInfo.updateAvailability()) {
                    UNKNOWN, UPDATE_NOT_AVAILABLE -> Unit
                    UPDATE_AVAILABLE -> {
                        // A missing staleness counts as 0 days, so it only triggers an update when
                        // a threshold is 0 or below.
                        val stalenessDays = appUpdateInfo.clientVersionStalenessDays() ?: 0
                        // Example with immediate threshold 30 and flexible threshold 7: at 40 days
                        // immediate is tried first and flexible is the fallback; at 10 days only
                        // flexible is possible; at 3 days nothing starts. If no allowed type
                        // matches, the options are null and nothing is started.
                        val updateOptions = if (stalenessDays >= config.immediateUpdateThreshold) {
                            when {
                                appUpdateInfo.isUpdateTypeAllowed(
                                    AppUpdateOptions.newBuilder(IMMEDIATE).build()
                                ) -> AppUpdateOptions.newBuilder(IMMEDIATE).build()
                                appUpdateInfo.isUpdateTypeAllowed(
                                    AppUpdateOptions.newBuilder(FLEXIBLE).build()
                                ) -> AppUpdateOptions.newBuilder(FLEXIBLE).build()
                                else -> null
                            }
                        } else if (stalenessDays >= config.flexibleUpdateThreshold && appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.newBuilder(FLEXIBLE).build())) {
                            AppUpdateOptions.newBuilder(FLEXIBLE).build()
                        } else {
                            null
                        }
                        if (updateOptions != null) {
                            startUpdate(appUpdateInfo, updateOptions)
                        }
                    }
                    // An immediate update was already started earlier; resume it
                    DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> startUpdate(appUpdateInfo, AppUpdateOptions.newBuilder(IMMEDIATE).build())
                    else -> Log.warn { "Unknown update availability: ${appUpdateInfo.updateAvailability()}" }
                }
            }
    }

    private fun startUpdate(appUpdateInfo: AppUpdateInfo, updateOptions: AppUpdateOptions) {
        if (isDestroyed) {
            return
        }

        if (updateOptions.appUpdateType() == FLEXIBLE) {
            // The timestamp is recorded before the flow runs, so the throttle applies even if the
            // user dismisses the prompt.
            lastFlexibleUpdateShown = Date()
        }

        appUpdateManager.startUpdateFlow(appUpdateInfo, activity, updateOptions)
            .addOnSuccessListener(MAIN_THREAD) { result ->
                when {
                    // For an immediate flow, a result of 0 terminates the whole process with exit
                    // status 0.
                    updateOptions.appUpdateType() == IMMEDIATE && result == 0 -> {
                        exitProcess(0)
                    }
                    // Only a flexible flow that returns RESULT_OK leads to monitoring. Other
                    // non-OK results are just logged.
                    result == Activity.RESULT_OK -> {
                        if (updateOptions.appUpdateType() == FLEXIBLE) {
                            monitorFlexibleUpdate()
                        }
                    }
                    else -> Log.warn { "Update failed with result: $result" }
                }
            }
    }

    fun onDestroy() {
        isDestroyed = true
        // The listener may already have unregistered itself on a terminal state. This call covers
        // the case where the activity ends while the download is still running.
        installListener?.let { appUpdateManager.unregisterListener(it) }
        installListener = null
    }

    private fun monitorFlexibleUpdate() {
        val listener = object : InstallStateUpdatedListener {
            override fun onStateUpdate(installState: InstallState) {
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateCompletedNotification()
                }
                // DOWNLOADED both shows the snackbar and ends monitoring, so later states such as
                // INSTALLED are never seen by this listener.
                if (installState.installStatus() in setOf(InstallStatus.CANCELED, InstallStatus.INSTALLED, InstallStatus.FAILED, InstallStatus.DOWNLOADED)) {
                    unregisterListener()
                }
            }

            private fun unregisterListener() {
                appUpdateManager.unregisterListener(this)
            }
        }

        installListener = listener
        appUpdateManager.registerListener(listener)
    }

    private fun showUpdateCompletedNotification() {
        // Install-state callbacks can arrive after onDestroy, and the view must not be used then.
        if (isDestroyed) return

        // LENGTH_INDEFINITE keeps the snackbar visible until the user acts. Its button calls
        // completeUpdate, which applies the downloaded update.
        Snackbar.make(snackbarView, activity.getString(R.string.ui_app_update_snackbar_title), Snackbar.LENGTH_INDEFINITE)
            .setAction(activity.getString(R.string.ui_app_update_snackbar_button)) { appUpdateManager.completeUpdate() }
            .setActionTextColor(ResourcesCompat.getColor(activity.resources, R.color.richieCommonAppUpdateButtonColor, null))
            .show()
    }
}
