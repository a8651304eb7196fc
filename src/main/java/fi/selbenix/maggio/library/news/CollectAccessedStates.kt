package fi.selbenix.maggio.library.news

import fi.selbenix.common.rx.valueOrNull
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.n3k.LayoutOutput
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

// Emits the changed shared state keys that the given layout output has read; nothing without a storage.
internal suspend fun FlowCollector<String>.collectAccessedStates(output: LayoutOutput) {
    // The storage is resolved once, before any key is collected. A null result gives an empty
    // flow.
    val state = Provider.asyncSingle { it.sharedStateStorage }.valueOrNull()
    emitAll(state?.statesChanged?.let { AccessedStatesFlow(it, output) } ?: emptyFlow<String>())
}
