/*
 * Signals that a request for an optional edition has finished: complete() launches a coroutine in
 * scope that emits Unit on completedFlow.
 */
package fi.selbenix.maggio.library.editions

import fi.selbenix.editions.Edition

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class RequestCompletable(val edition: Edition?, private val scope: CoroutineScope) {
    /**
     * This flow has no replay or buffer, so a collector that subscribes after complete() has run
     * misses the signal.
     */
    private val _completedFlow = MutableSharedFlow<Unit>()
    val completedFlow = _completedFlow.asSharedFlow()

    fun complete() {
        scope.launch {
            _completedFlow.emit(Unit)
        }
    }
}
