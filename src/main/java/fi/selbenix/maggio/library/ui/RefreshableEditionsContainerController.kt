/*
 * Keeps a SwipeRefreshLayout's spinner in step with the editions feed. Once the standalone
 * editions object arrives, a pull to refresh launches a suspending feed update in the given scope.
 * The update cycle flow then shows the spinner while an update runs and hides it when the update
 * finishes.
 */
package fi.selbenix.maggio.library.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fi.selbenix.common.rx.optionalSubscribeBy
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.editions.EditionsStandalone.UpdateCycleState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class RefreshableEditionsContainerController(
    private val swipeRefreshLayout: SwipeRefreshLayout,
    private val coroutineScope: CoroutineScope,
) {
    init {
        Provider.editionsStandalone.single.optionalSubscribeBy { standaloneEditions ->
            swipeRefreshLayout.setOnRefreshListener {
                coroutineScope.launch {
                    standaloneEditions.suspendUpdateFeed()
                    // The spinner is also cleared here, after the suspending update returns, and
                    // not only on the FINISHED state from the flow.
                    swipeRefreshLayout.isRefreshing = false
                }
            }

            // Collection runs in the same scope as the refresh jobs, so cancelling that scope
            // stops both.
            standaloneEditions.updateCycleFlow
                .onEach { updateCycle ->
                    when (updateCycle) {
                        UpdateCycleState.UPDATING -> {
                            swipeRefreshLayout.isRefreshing = true
                        }

                        UpdateCycleState.FINISHED -> {
                            swipeRefreshLayout.isRefreshing = false
                        }
                    }
                }
                .launchIn(coroutineScope)
        }
    }
}
