/*
 * Drives one crossword. Each user action replaces the current PuzzleViewModel with the one
 * returned by a modelWith call, then pushes it to the PuzzleView. Changed characters are saved
 * through PuzzleStore. A non-blank character moves the active box forward along the current
 * orientation, and goBack moves it backward. The listener is held weakly and hears about focus and
 * about the first saved entry. init builds the model, the view and the highlight coordinator, and
 * only then loads any saved state, because the load callback updates the view.
 */
package fi.selbenix.maggio.reader.crosswords

import android.content.Context
import java.lang.ref.WeakReference

class PuzzleController(
    context: Context,
    val model: CrosswordsModel,
    val scale: Float,
    private val store: PuzzleStore,
) : PuzzleViewListener {
    private var listener: WeakReference<PuzzleControllerListener>? = null

    var viewModel: PuzzleViewModel
    val view: PuzzleView

    private val puzzleViewHighlightCoordinator: PuzzleViewHighlightCoordinator

    fun layoutView() {
        view.layout(
            viewModel.getRect().left, viewModel.getRect().top, viewModel.getRect().right,
            viewModel.getRect().bottom,
        )
    }

    override fun boxTapped(boxId: String) {
        viewModel = viewModel.modelWithBoxTapped(boxId)
        view.update(viewModel)
        // Sent after the view update, so the manager can clear focus in the sibling puzzles.
        listener?.get()?.onFocusReceived(this)
    }

    override fun charChanged(boxId: String, char: String) {
        val charIsNotBlank = char.isNotBlank()
        viewModel = viewModel.modelWithCharChange(boxId, char)
        // State is saved before moving on. A blank character, such as a deletion, leaves the
        // active box in place.
        saveState()
        if (charIsNotBlank) {
            goNextFrom(boxId)
        }
        view.update(viewModel)
    }

    override fun goBack() {
        val box = viewModel.getActiveBoxView() ?: return
        goPreviousFrom(box.id)
    }

    fun clearFocus() {
        viewModel = viewModel.modelWithNoFocus()
        view.update(viewModel)
    }

    override fun switchOrientation() {
        val box = viewModel.getActiveBoxView() ?: return
        // Handled as a tap on the box that is already active.
        viewModel = viewModel.modelWithBoxTapped(box.id)
        view.update(viewModel)
    }

    private fun goNextFrom(boxId: String) {
        val answerBox = viewModel.getBoxViewModels()[boxId] ?: return
        // idx indexes model.getBoxes(). nextNeighbor gives an index there, or null at the end of
        // the run, and then the active box stays put.
        val boxModel = model.getBoxes()[answerBox.idx]
        val newBox = boxModel.nextNeighbor(viewModel.getOrientation()) ?: return
        val newBoxId = model.getBoxes()[newBox].id
        viewModel = viewModel.modelWithBoxActivated(newBoxId)
        view.update(viewModel)
    }

    private fun goPreviousFrom(boxId: String) {
        val answerBox = viewModel.getBoxViewModels()[boxId] ?: return
        val boxModel = model.getBoxes()[answerBox.idx]
        // Mirrors goNextFrom; null means there is no earlier box in this orientation.
        val prevBox = boxModel.prevNeighbor(viewModel.getOrientation()) ?: return
        val newBoxId = model.getBoxes()[prevBox].id
        viewModel = viewModel.modelWithBoxActivated(newBoxId)
        view.update(viewModel)
    }

    private fun loadState() {
        // The loaded model replaces the whole current one, including any edits made before the
        // callback arrives.
        store.loadState(viewModel) {
            viewModel = it
            view.update(viewModel)
        }
    }

    private fun saveState() {
        // The check has to run before the save, or the file would always exist. The
        // first-character callback and the highlight notice therefore fire only when this puzzle
        // has no saved state yet.
        store.exists {
            if (!it) {
                listener?.get()?.userDidEnterFirstCharacter(this)
                puzzleViewHighlightCoordinator.userHasInteractedWithPuzzles()
            }
            store.saveState(viewModel)
        }
    }

    interface PuzzleControllerListener {
        fun onFocusReceived(puzzleController: PuzzleController)

        fun userDidEnterFirstCharacter(puzzleController: PuzzleController)
    }

    fun setListener(listener: PuzzleControllerListener?) {
        // A weak reference, so this controller does not keep the manager alive; passing null
        // removes the listener.
        this.listener = if (listener != null) WeakReference(listener) else null
    }

    fun didAppear() {
        puzzleViewHighlightCoordinator.opportunityToHighlight()
    }

    init {
        viewModel = PuzzleViewModel(model, scale)
        view = PuzzleView(context, viewModel)
        puzzleViewHighlightCoordinator = PuzzleViewHighlightCoordinator(view, context)
        view.setListener(this)
        loadState()
    }
}
