package fi.selbenix.maggio.library.ui

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Shows the library's loading indicator while remote data is being updated. The indicator only
 * reports; pulling it starts nothing.
 */
class RemoteDataUpdatingIndicatorController(
    private val refreshLayout: SwipeRefreshLayout?,
    context: Context,
    remoteDataUpdateCoordinator: RemoteDataUpdateCoordinator,
) : RemoteDataUpdateCoordinator.Listener {
    private val mainExecutor = ContextCompat.getMainExecutor(context)

    init {
        refreshLayout?.isEnabled = false
        refreshLayout?.isRefreshing = remoteDataUpdateCoordinator.isUpdating
    }

    override fun onRemoteDataUpdatingChanged(isUpdating: Boolean) {
        mainExecutor.execute { refreshLayout?.isRefreshing = isUpdating }
    }
}
