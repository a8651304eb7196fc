/*
 * Drives one crossword grid. It owns the view, replaces its PuzzleViewModel with the result of
 * each modelWith transition, and pushes every new model to the view with update. The view reports
 * taps, typing and navigation through PuzzleViewListener. Typing also saves state through
 * PuzzleStore, and the first save for a puzzle tells the weakly held listener and the highlight
 * coordinator that the user has started.
 */
package fi.selbenix.editions.reader.crosswords

import android.content.Context

import androidx.compose.ui.unit.IntSize

import java.lang.ref.WeakReference

internal class PuzzleController(
  context: Context,
  val model: CrosswordsModel,
  var scale: Float,
  private val store: PuzzleStore,
  hasSetting: Boolean = true,
) : PuzzleViewListener {
  interface PuzzleControllerListener {
    fun userDidEnterFirstCharacter(controller: PuzzleController)

    fun onFocusReceived(controller: PuzzleController)
  }

  var viewModel: PuzzleViewModel = PuzzleViewModel(model, scale)

  /**
   * Held weakly so the controller does not keep the listener alive; callbacks are skipped once it
   * has been collected.
   */
  private var listener: WeakReference<PuzzleControllerListener>? = null

  val view: PuzzleView = PuzzleView(context, viewModel, hasSetting)

  private val puzzleViewHighlightCoordinator: PuzzleViewHighlightCoordinator =
    PuzzleViewHighlightCoordinator(view, context)

  /**
   * Loading state replaces the freshly built view model through the store callback.
   */
  init {
    view.setListener(this)
    loadState()
  }

  fun setListener(listener: PuzzleControllerListener?) {
    this.listener = listener?.let { WeakReference(it) }
  }

  /**
   * Returns silently when the id has no PuzzleBoxViewModel or the box has no neighbour in the
   * current orientation; otherwise it activates that neighbour.
   */
  private fun goNextFrom(id: String) {
    val boxViewModel = viewModel.boxViewModels[id] as? PuzzleBoxViewModel ?: return
    val fromBox = model.boxes[boxViewModel.idx] as CrosswordsBoxModel
    val nextBox = fromBox.nextNeighbor(viewModel.orientation) ?: return
    viewModel = viewModel.modelWithBoxActivated((model.boxes[nextBox] as CrosswordsBoxModel).id)
    view.update(viewModel)
  }

  private fun goPreviousFrom(id: String) {
    val boxViewModel = viewModel.boxViewModels[id] as? PuzzleBoxViewModel ?: return
    val fromBox = model.boxes[boxViewModel.idx] as CrosswordsBoxModel
    val nextBox = fromBox.prevNeighbor(viewModel.orientation) ?: return
    viewModel = viewModel.modelWithBoxActivated((model.boxes[nextBox] as CrosswordsBoxModel).id)
    view.update(viewModel)
  }

  private fun loadState() {
    this@PuzzleController.store.loadState(viewModel) { loaded ->
      viewModel = loaded
      view.update(viewModel)
    }
  }

  /**
   * No stored state yet means this is the first entry, so the listener and the highlight
   * coordinator are told before the save.
   */
  private fun saveState() {
    this@PuzzleController.store.exists { exists ->
      if (!exists) {
        this@PuzzleController.run {
          listener?.get()?.userDidEnterFirstCharacter(this)
          puzzleViewHighlightCoordinator.userHasInteractedWithPuzzles()
        }
      }
      this@PuzzleController.store.saveState(viewModel)
    }
  }

  fun layoutView() {
    view.layout(
      viewModel.rect.left,
      viewModel.rect.top,
      viewModel.rect.right,
      viewModel.rect.bottom,
    )
  }

  @JvmName("layoutView")
  fun layoutView(size: IntSize, referenceSize: IntSize) {
    // Width ratio to the reference layout, so 540 over 1080 gives 0.5; updateScale changes the
    // current view model in place.
    scale = size.width / referenceSize.width.toFloat()
    viewModel.updateScale(scale)
    view.update(viewModel)
    view.layout(
      (viewModel.rect.left / scale * scale).toInt(),
      (viewModel.rect.top / scale * scale).toInt(),
      (viewModel.rect.right / scale * scale).toInt(),
      (viewModel.rect.bottom / scale * scale).toInt(),
    )
  }

  override fun boxTapped(id: String) {
    viewModel = viewModel.modelWithBoxTapped(id)
    view.update(viewModel)
    listener?.get()?.onFocusReceived(this)
  }

  override fun clearFocus() {
    viewModel = viewModel.modelWithNoFocus()
    view.update(viewModel)
  }

  fun didAppear() {
    puzzleViewHighlightCoordinator.opportunityToHighlight()
  }

  override fun goBack() {
    viewModel.activeBoxView?.id?.let { goPreviousFrom(it) }
  }

  /**
   * Reuses the tap transition on the already active box; nothing happens when no box is active.
   */
  override fun switchOrientation() {
    viewModel.activeBoxView?.id?.let {
      viewModel = viewModel.modelWithBoxTapped(it)
      view.update(viewModel)
    }
  }

  /**
   * Any non-blank character advances to the next box, while an empty or blank one only updates the
   * cell; state is saved before the move.
   */
  override fun charChanged(id: String, newChar: String) {
    val advance = newChar.isNotEmpty() && newChar.isNotBlank()
    viewModel = viewModel.modelWithCharChange(id, newChar)
    saveState()
    if (advance) {
      goNextFrom(id)
    }
    view.update(viewModel)
  }
}
