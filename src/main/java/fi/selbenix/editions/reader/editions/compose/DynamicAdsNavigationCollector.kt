/*
 * Each emitted integer is passed to the dynamic-ads updater's navigation handler, and emissions
 * are ignored when no updater is supplied.
 */
package fi.selbenix.editions.reader.editions.compose

import fi.selbenix.editions.reader.editions.ads.EditionsReaderDynamicAdsViewModelUpdater
import kotlinx.coroutines.flow.FlowCollector

internal class DynamicAdsNavigationCollector(
    private val updater: EditionsReaderDynamicAdsViewModelUpdater?
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        updater?.handleNavigation(value)
    }
}
