/*
 * Each emitted reader model goes into the pages state first and then to the update callback, so
 * the callback always sees state that is already updated.
 */
package fi.selbenix.editions.reader.editions.compose

import fi.selbenix.editions.reader.editions.EditionsReaderModel
import kotlinx.coroutines.flow.FlowCollector

internal class DynamicAdsModelCollector(
    private val pagesState: EditionsReaderPagesState,
    private val onModelUpdated: (EditionsReaderModel) -> Unit
) : FlowCollector<EditionsReaderModel> {

    override suspend fun emit(value: EditionsReaderModel) {
        val model = value
        pagesState.updateModel(model)
        onModelUpdated(model)
    }
}
