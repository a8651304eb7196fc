/*
 * Wraps a flow of state keys and passes on only those found in the layout output's accessed keys,
 * reading that set again for each key.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.n3k.LayoutOutput
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AccessedStatesFlow(
    private val flow: Flow<String>,
    private val output: LayoutOutput
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect {
            if (output.accessedStateKeys.contains(it)) {
                collector.emit(it)
            }
        }
    }
}
