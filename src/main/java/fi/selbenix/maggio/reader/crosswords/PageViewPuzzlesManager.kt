/*
 * Places the crossword puzzles of one page over a spread view. At construction it builds a
 * file-backed PuzzleStore and a PuzzleController for each crossword, puts their views in one
 * PuzzlesViewContainer and attaches that container to the host as an auxiliary view. It listens to
 * every controller: focus in one puzzle clears the others, and a first entered character reaches
 * the supplied callback. updateLayout sizes and scales the container to the page. invalidate stops
 * file work and detaches the container.
 */
package fi.selbenix.maggio.reader.crosswords

import fi.selbenix.common.Log
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.maggio.reader.model.Size
import fi.selbenix.maggio.reader.view.AuxiliaryView
import fi.selbenix.maggio.reader.view.SpreadView
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PageViewPuzzlesManager(
    hostView: SpreadView,
    pageId: String,
    pageModel: CrosswordsPageModel,
    private val screenDensity: Float,
    private val storagePath: String,
    private val userDidStartFillingCrosswordCallback: () -> Unit,
) : PuzzleController.PuzzleControllerListener {
    /**
     * Shared by every store of this page, so their file reads and writes run one at a time, in the
     * order they are submitted.
     */
    private val fileSystemExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var controllers: ArrayList<PuzzleController> = arrayListOf()
    private var viewContainer: PuzzlesViewContainer? = null
    /**
     * Held weakly so this manager does not keep the spread view alive; each use checks for null
     * first.
     */
    private val hostView: WeakReference<SpreadView> = WeakReference(hostView)

    private val model: CrosswordsPageModel

    private fun updatePuzzlesLayouts() {
        for (controller in controllers) {
            controller.layoutView()
        }
    }

    private fun clearFocus() {
        for (controller in controllers) {
            controller.clearFocus()
        }
    }

    init {
        this.model = pageModel
        // Nothing is built when the host has no context, which leaves controllers empty and
        // viewContainer null.
        hostView.context?.let { context ->
            val puzzlesViewContainer = PuzzlesViewContainer(
                context,
                {
                    updatePuzzlesLayouts()
                },
                {
                    clearFocus()
                },
            )
            viewContainer = puzzlesViewContainer
            for (crosswordsModel in pageModel.crosswords) {
                // The crossword id and page id are joined with no separator, so id "c1" on page
                // "p3" is stored as "c1p3" under storagePath.
                val crosswordsStoragePathWithExtension = "${crosswordsModel.id}$pageId"
                val crosswordsStoragePath = File(
                    storagePath,
                    crosswordsStoragePathWithExtension,
                ).absolutePath
                val store = PuzzleStore(crosswordsStoragePath, fileSystemExecutor, UiThreadExecutor)
                val controller = PuzzleController(context, crosswordsModel, screenDensity, store)
                // The controller keeps only a weak reference to this manager.
                controller.setListener(this)
                controllers.add(controller)
                puzzlesViewContainer.addView(controller.view)
            }

            hostView.addAuxiliaryView(AuxiliaryView(puzzlesViewContainer))
        }
    }

    fun invalidate() {
        // Queued file work still completes; the executor thread then ends.
        fileSystemExecutor.shutdown()
        // Leaves the view and controllers untouched once the host view has been collected.
        val currentHostView = hostView.get() ?: return
        currentHostView.removeAuxiliaryView(viewContainer)
        viewContainer = null
        controllers.clear()
    }

    /**
     * PuzzleController defines no equals, so this skips only the very controller that took focus.
     */
    override fun onFocusReceived(controller: PuzzleController) {
        for (otherController in controllers) {
            if (controller != otherController) {
                otherController.clearFocus()
            }
        }
    }

    fun puzzlesDidAppear() {
        for (controller in controllers) {
            controller.didAppear()
        }
    }

    fun updateLayout(intermediatePageSize: Size, top: Int, left: Int, intermediatePageWidth: Int, intermediatePageHeight: Int) {
        // The container is laid out at its unscaled size; the auxiliary view scales it down to the page.
        val originalPageWidth = intermediatePageSize.width.toFloat()
        val originalPageHeight = intermediatePageSize.height.toFloat() * screenDensity
        val currentHostView = hostView.get() ?: return
        val currentViewContainer = viewContainer
        // With page size 600x800, density 2 and an intermediate size of 300x400, the scale is
        // 300/1200 = 0.25. The container is laid out at 1200x1600, which is 300x400 times 4.
        val originalPageToIntermediateScale = intermediatePageWidth / (originalPageWidth * screenDensity)
        val intermediateToOriginalPageScale = 1 / originalPageToIntermediateScale
        val superPageWidth = intermediatePageWidth * intermediateToOriginalPageScale
        val intermediateToSuperPageScale = intermediatePageHeight / originalPageHeight
        val superToIntermediatePageScale = 1 / intermediateToSuperPageScale
        val superPageHeight = intermediatePageHeight * superToIntermediatePageScale
        currentViewContainer?.layout(
            left, top, left + superPageWidth.toInt(), top + superPageHeight.toInt(),
        )
        // The layout above is already applied; only the scale and position are skipped when the
        // host has no auxiliary view for the container.
        val auxiliaryView = currentHostView.getAuxiliaryView(currentViewContainer) ?: run {
            Log.warn("Auxiliary view is null.")
            return
        }
        auxiliaryView.setOriginalScale(originalPageToIntermediateScale)
        auxiliaryView.setOriginalPosition(left, top)
    }

    /**
     * The controller calls this whenever a save finds no stored file yet, so it can fire once for
     * each crossword on the page.
     */
    override fun userDidEnterFirstCharacter(controller: PuzzleController) {
        userDidStartFillingCrosswordCallback()
    }
}
