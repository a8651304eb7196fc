/*
 * Checks how a crossword's letters go through PuzzleStore. A PuzzleController saves typed letters
 * to a file path, and a second controller on the same path gets them back. Separate checks cover
 * when a save takes its snapshot, that loading overwrites every box, and that a missing file
 * leaves the model alone. A small four-box model is rebuilt for each use, so no state passes
 * between controllers except through the file.
 */
package fi.selbenix.editions.reader.crosswords

import java.io.File
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A crossword's fill state as the puzzle controller saves it through PuzzleStore and restores it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PuzzleStoreTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * Runs each task on the calling thread, so a save or load has finished when the call returns.
     */
    private val direct = Executor { it.run() }

    /**
     * Each box is 10 by 10, starting at x; neighbors and flags go to the model as given.
     */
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

    @Test
    fun typedLettersAreSavedAndANewControllerRestoresThem() {
        val context = RuntimeEnvironment.getApplication()
        // Both controllers use this one path, so the second can read only what the first wrote
        // there.
        val path = File(folder.root, "cw1page1").path
        var firstCharacters = 0
        val listener = object : PuzzleController.PuzzleControllerListener {
            override fun userDidEnterFirstCharacter(controller: PuzzleController) { firstCharacters++ }
            override fun onFocusReceived(controller: PuzzleController) {}
        }
        val first = PuzzleController(context, model(), 1f, PuzzleStore(path, direct, direct), false)
        first.setListener(listener)
        first.boxTapped("a")
        first.charChanged("a", "K")
        // The typed letter moved the focus on to b.
        first.charChanged(first.viewModel.activeBoxView!!.id, "O")
        assertEquals("only a save with no file yet reports a first character", 1, firstCharacters)

        val restored = PuzzleController(context, model(), 1f, PuzzleStore(path, direct, direct), false)
        // c was never typed into, so it comes back as an empty string rather than being left out.
        assertEquals(mapOf("a" to "K", "b" to "O", "c" to ""), restored.viewModel.fillState())
    }

    @Test
    fun saveTakesTheStateWhenCalledRestoringReplacesEveryBoxAndNoFileLeavesTheModelAsItWas() {
        val path = File(folder.root, "state").path
        // The write executor only queues its tasks, so the test decides when the file is written.
        val queued = ArrayList<Runnable>()
        val saved = PuzzleViewModel(model(), 1f).modelWithCharChange("a", "Q")
        PuzzleStore(path, { queued.add(it) }, direct).saveState(saved)
        // The state is taken when the save is asked for, not when the queued write runs.
        saved.modelWithCharChange("b", "Z")
        queued.forEach { it.run() }

        // The target starts with W in c, so the expected empty c shows the load overwrote that box
        // as well.
        val target = PuzzleViewModel(model(), 1f).modelWithCharChange("c", "W")
        PuzzleStore(path, direct, direct).loadState(target) {}
        // b is empty because Z was set after the save was asked for.
        assertEquals(mapOf("a" to "Q", "b" to "", "c" to ""), target.fillState())

        val untouched = PuzzleViewModel(model(), 1f).modelWithCharChange("c", "W")
        // No file exists at "none", so loading has nothing to apply.
        PuzzleStore(File(folder.root, "none").path, direct, direct).loadState(untouched) {}
        assertEquals("W", untouched.boxViewModels["c"]!!.char)
    }
}
