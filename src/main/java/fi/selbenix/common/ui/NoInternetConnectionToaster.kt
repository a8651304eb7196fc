package fi.selbenix.common.ui

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import fi.selbenix.common.R
import fi.selbenix.common.networking.NetworkStateProvider

/**
 * A function that checks if internet connection is present.
 * It shows a Toast if no network is present.
 * If the context is null, the connected action is run without checking.
 */
fun runIfInternet(
    context: Context?,
    @StringRes messageId: Int = R.string.ui_richie_no_internet_connection,
    onConnected: () -> Unit,
    onDisconnected: () -> Unit
) {
    // With no context the connection can't be checked or a Toast shown, so the connected action
    // runs.
    if (context == null) {
        onConnected()
    } else if (NetworkStateProvider.isInternetConnectionAvailable(context)) {
        onConnected()
    } else {
        // The Toast is shown before onDisconnected runs.
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show()
        onDisconnected()
    }
}
