package fi.selbenix.editions.reader.crosswords

import java.io.File
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A crossword's fill state as the puzzle controller saves it through PuzzleStore and restores it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PuzzleStoreTest {
    @get:Rule val folder = TemporaryFolder()

    private val direct = Executor { it.run() }

    private fun box(id: String, x: Float, active: Boolean, neighbors: Map<String, Int>, vararg flags: String) =
        CrosswordsBoxModel(id, arrayListOf(x, 0f, x + 10f, 10f), active, neighbors, arrayListOf(*flags))

    /** One across word a-b-c and an inactive box x. */
    private fun model() = CrosswordsModel(
        "cw1", arrayListOf(0f, 0f, 40f, 10f), "page",
        arrayListOf(
            box("a", 0f, true, mapOf("r" to 1), "h_ws"),
            box("b", 10f, true, mapOf("l" to 0, "r" to 2)),
            box("c", 20f, true, mapOf("l" to 1), "h_we"),
            box("x", 30f, false, emptyMap()),
        ),
        null,
    )

    // PuzzleController itself needs androidx.core's R (its box is an AppCompatEditText), which this build does not
    // make, so these go through the store and view model that the controller joins.
    @Test
    fun savedLettersComeBackInANewViewModelAsTheyStoodWhenSaveWasCalled() {
        val path = File(folder.root, "cw1page1").path
        val queued = ArrayList<Runnable>()
        val viewModel = PuzzleViewModel(model(), 1f).modelWithBoxTapped("a").modelWithCharChange("a", "K")
        val store = PuzzleStore(path, { queued.add(it) }, direct)
        var existedBefore = true
        store.exists { existedBefore = it }
        store.saveState(viewModel.modelWithCharChange("b", "O"))
        viewModel.modelWithCharChange("b", "Z")
        queued.forEach { it.run() }
        assertFalse(existedBefore)

        var restored: PuzzleViewModel? = null
        PuzzleStore(path, direct, direct).loadState(PuzzleViewModel(model(), 1f)) { restored = it }
        assertEquals(mapOf("a" to "K", "b" to "O", "c" to ""), restored!!.fillState())
    }

    @Test
    fun restoringReplacesEveryBoxAndNoFileLeavesTheModelAsItWas() {
        val path = File(folder.root, "state").path
        PuzzleStore(path, direct, direct).saveState(PuzzleViewModel(model(), 1f).modelWithCharChange("a", "Q"))

        val target = PuzzleViewModel(model(), 1f).modelWithCharChange("c", "W")
        PuzzleStore(path, direct, direct).loadState(target) {}
        assertEquals(mapOf("a" to "Q", "b" to "", "c" to ""), target.fillState())

        val untouched = PuzzleViewModel(model(), 1f).modelWithCharChange("c", "W")
        PuzzleStore(File(folder.root, "none").path, direct, direct).loadState(untouched) {}
        assertEquals("W", untouched.boxViewModels["c"]!!.char)
    }
}
