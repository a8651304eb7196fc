/*
 * Drives the reader's pages state over the four-page model, first in a 1000 x 1500 portrait layout
 * and then, after a resize, in a 2000 x 1500 landscape one. It checks the resting offset and the
 * positions before, after and under a point. In portrait each page is a stop. In landscape the
 * spread moves as one unit, so its neighbours are the cover and the back.
 */
package fi.selbenix.editions.reader.editions.compose

import androidx.compose.animation.core.exponentialDecay
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import org.robolectric.RuntimeEnvironment
import fi.selbenix.editions.reader.editions.rendering.EditionsReaderImageProvider
import fi.selbenix.editions.reader.editions.fourPageEditionModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EditionsReaderPagesStateTest {
    private val model = fourPageEditionModel()
    private val pages = model.edition.pages

    @Test
    fun portraitPagesThroughEachPageAndLandscapeThroughSpreads() {
        val scope = CoroutineScope(Dispatchers.Unconfined)
        // Unconfined dispatcher so any work the state launches runs at once.
        val behavior = LazyLayoutBehavior(exponentialDecay(), scope, RuntimeEnvironment.getApplication())
        val state = EditionsReaderPagesState(
            Position(pages[2].id), LayoutInfo(IntSize(1000, 1500), 0f, model), behavior, scope, EditionsReaderImageProvider(1f),
        )
        // The state starts resting on the spread's right page.
        assertEquals(Offset(2016f, 0f), state.layoutOffset)
        assertEquals(Position(pages[3].id), state.nextPosition())
        assertEquals(Position(pages[1].id), state.previousPosition())
        // x 1500 lies inside the left page's span, 1016 to 2016.
        assertEquals(Position(pages[1].id), state.positionAt(Offset(1500f, 700f)))

        // In landscape the cover fills the right half (1000 to 2000), so the spread still starts
        // at 2016 and the offset is kept.
        state.updateSize(IntSize(2000, 1500))
        assertEquals(Offset(2016f, 0f), state.layoutOffset)
        // The spread is one stop now, so stepping back skips its left page.
        assertEquals(Position(pages[0].id), state.previousPosition())
        assertEquals(Position(pages[3].id), state.nextPosition())
        scope.cancel()
    }
}
