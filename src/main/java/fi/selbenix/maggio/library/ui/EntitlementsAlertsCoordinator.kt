package fi.selbenix.maggio.library.ui

import android.content.Context
import fi.selbenix.common.appconfig.AlertDescription
import fi.selbenix.common.ui.AlertPresenter
import fi.selbenix.maggio.library.entitlements.EntitlementsWorkerEntitlementsProvider
import kotlin.properties.Delegates

class EntitlementsAlertsCoordinator: EntitlementsWorkerEntitlementsProvider.EntitlementsAlertsListener {
    /**
     * Setting a non-null context presents any pending alerts. The list is kept, so each later
     * non-null context presents it again, and each alert's nag type decides whether it shows.
     */
    var context: Context? by Delegates.observable(null) { _, _, newValue ->
        newValue?.let { actualContext ->
            pendingAlerts?.let { AlertPresenter.presentAlerts(actualContext, it) }
        }
    }

    var pendingAlerts: List<AlertDescription>? = null

    override fun alertsUpdated(alerts: List<AlertDescription>) {
        // The newest list replaces any earlier pending one, so a later context presents no
        // outdated alerts.
        pendingAlerts = alerts
        context?.let { AlertPresenter.presentAlerts(it, alerts) }
    }
}
