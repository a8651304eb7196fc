/*
 * Reports spread visibility to the heatmap collector on any emission, but only once the pages
 * state is at a stable position. Grid mode and ad spreads end the current spread session. In pages
 * mode, a visibility change is computed from layout info, offset and swiper size, and it is
 * forwarded when it is non-null.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.runtime.MutableState
import fi.selbenix.editions.reader.editions.EditionsReaderModel
import fi.selbenix.editions.reader.editions.EditionsSpreadModel
import fi.selbenix.editions.reader.editions.analytics.heatmap.EditionsHeatmapCollector
import fi.selbenix.editions.reader.editions.analytics.heatmap.VisibilityCalculatorKt
import kotlinx.coroutines.flow.FlowCollector

internal class HeatmapVisibilityCollector(
    private val state: EditionsReaderPagesState,
    private val heatmapCollector: EditionsHeatmapCollector,
    private val model: EditionsReaderModel,
    private val layoutInfo: MutableState<LayoutInfo>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Emissions that arrive while the state is not at a stable position are dropped entirely.
        if (!state.isAtStablePosition()) {
            return
        }
        if (state.mode == LayoutTransition.State.Grid) {
            heatmapCollector.endSpreadSession()
            return
        }
        if (state.mode == LayoutTransition.State.Pages) {
            // A swiper with zero width or zero height produces no visibility report.
            if (state.swiperSize.width <= 0 || state.swiperSize.height <= 0) {
                return
            }
            val spreadIndex = state.spreadIndexForPosition(state.currentPosition)
            // The index is checked against model.spreads rather than state.spreads, because
            // model.spreads is the list indexed below.
            if (spreadIndex < 0 || spreadIndex >= model.spreads.size) {
                return
            }
            val spread = model.spreads[spreadIndex]
            if (spread is EditionsSpreadModel.Ad) {
                heatmapCollector.endSpreadSession()
                return
            }
            val spreadVisibilityChange = VisibilityCalculatorKt.createVisibilityChange(layoutInfo.value, state.layoutOffset.packed(), state.swiperSize.packed(), spreadIndex, spread)
            if (spreadVisibilityChange != null) {
                heatmapCollector.visibilityDidChange(spreadVisibilityChange)
            }
        }
    }
}
