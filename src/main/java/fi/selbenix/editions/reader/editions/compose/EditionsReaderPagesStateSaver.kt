/*
 * Saves a pages state as nothing but its current position, and on restore builds a whole new state
 * around that position. Zoom, offset and any grid transition are not kept. The new layout comes
 * from the swiper size, ad space and model captured when this saver was made.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.unit.IntSize
import fi.selbenix.editions.reader.editions.EditionsReaderModel
import fi.selbenix.editions.reader.editions.rendering.EditionsReaderImageProvider
import kotlinx.coroutines.CoroutineScope

/** Keeps the current position across recreation; the layout is rebuilt around it. */
class EditionsReaderPagesStateSaver(
    private val model: EditionsReaderModel,
    private val netAdSpace: Float,
    private val swiperSize: IntSize,
    private val behavior: LazyLayoutBehavior,
    private val scope: CoroutineScope,
    private val imageProvider: EditionsReaderImageProvider,
) : Saver<MutableState<EditionsReaderPagesState>, Position> {
    /**
     * Only the Position is written out; the layout held in the state is dropped.
     */
    override fun SaverScope.save(value: MutableState<EditionsReaderPagesState>): Position = value.value.currentPosition

    /**
     * The restored state starts from a fresh LayoutInfo with zero offset, no zoom and the default
     * transition, sized by the swiper size given to this saver.
     */
    override fun restore(value: Position): MutableState<EditionsReaderPagesState> =
        mutableStateOf(EditionsReaderPagesState(value, LayoutInfo(swiperSize, netAdSpace, model), behavior, scope, imageProvider))
}
