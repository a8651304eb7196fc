/*
 * Clears the image provider's cache on every emitted integer, ignoring the value itself.
 */
package fi.selbenix.editions.reader.editions.compose

import kotlinx.coroutines.flow.FlowCollector

internal class TrimMemoryCollector(
    private val state: EditionsReaderPagesState
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        state.imageProvider.purgeCache()
    }
}
