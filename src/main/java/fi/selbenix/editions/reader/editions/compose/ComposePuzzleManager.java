/*
 * Manages the crossword puzzles shown on one page of a Compose reader. setContainerView builds one
 * PuzzleController per crossword in the page model. Each controller is backed by a PuzzleStore
 * file under storagePath, and all of them share a single-thread file executor. Their views are
 * added to the container. The manager listens to every controller: focus in one clears focus in
 * the others, and the first typed character fires didStartFillingCrossword. Appearance, layout,
 * focus and tap calls fan out only to the controllers from the latest setContainerView, and
 * invalidate drops them.
 */
package fi.selbenix.editions.reader.editions.compose;

import android.content.Context;

import androidx.compose.ui.platform.SoftwareKeyboardController;

import fi.selbenix.common.UiThreadExecutor;
import fi.selbenix.editions.reader.crosswords.CrosswordsModel;
import fi.selbenix.editions.reader.crosswords.CrosswordsPageModel;
import fi.selbenix.editions.reader.crosswords.PuzzleController;
import fi.selbenix.editions.reader.crosswords.PuzzleStore;
import fi.selbenix.editions.reader.crosswords.PuzzlesViewContainer;
import fi.selbenix.editions.reader.editions.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComposePuzzleManager implements PuzzleController.PuzzleControllerListener {
    public static final int $stable = 8;

    /**
     * Filled in crossword order by setContainerView; handleTap searches it in that order.
     */
    @NotNull
    private final ArrayList<PuzzleController> controllers;

    @NotNull
    private final Function0<Unit> didStartFillingCrossword;

    /**
     * One worker thread with an unbounded queue, so store file tasks run one at a time in
     * submission order.
     */
    @NotNull
    private final ExecutorService fileSystemExecutor;

    /**
     * May be null, in which case clearFocus only clears puzzle focus and cannot hide the keyboard.
     */
    @Nullable
    private final SoftwareKeyboardController keyboardController;

    @NotNull
    private final CrosswordsPageModel model;

    @NotNull
    private final Page page;

    @NotNull
    private final String storagePath;

    @Nullable
    private PuzzlesViewContainer viewContainer;

    public ComposePuzzleManager(@NotNull Page page, @NotNull CrosswordsPageModel model, @NotNull String storagePath, @Nullable SoftwareKeyboardController softwareKeyboardController, @NotNull Function0<Unit> didStartFillingCrossword) {
        this.page = page;
        this.model = model;
        this.storagePath = storagePath;
        this.keyboardController = softwareKeyboardController;
        this.didStartFillingCrossword = didStartFillingCrossword;
        this.controllers = new ArrayList<>();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Lets the single thread end after 60 idle seconds, so an idle manager holds no live
        // thread until the next task arrives.
        executor.allowCoreThreadTimeOut(true);
        this.fileSystemExecutor = executor;
    }

    public final void setContainerView(@NotNull Context context, @NotNull PuzzlesViewContainer view) {
        // Clearing first keeps controllers from an earlier container from piling up alongside the
        // new ones.
        invalidate();
        this.viewContainer = view;
        Iterator<CrosswordsModel> it = this.model.getCrosswords().iterator();
        while (it.hasNext()) {
            CrosswordsModel crosswordsModel = it.next();
            // The file name joins the crossword id and the page id, so "cw1" on page "p7" is
            // stored as "cw1p7" under storagePath. Store results are delivered on the UI thread.
            PuzzleStore puzzleStore = new PuzzleStore(Objects.requireNonNull(new File(this.storagePath, crosswordsModel.getId() + this.page.getId()).getAbsolutePath()), Objects.requireNonNull(this.fileSystemExecutor), UiThreadExecutor.INSTANCE);
            PuzzleController puzzleController = new PuzzleController(context, crosswordsModel, 1.0f, puzzleStore, false);
            // Registering this manager as listener is what drives focus exclusivity and the
            // first-character callback.
            puzzleController.setListener(this);
            this.controllers.add(puzzleController);
            PuzzlesViewContainer puzzlesViewContainer = this.viewContainer;
            if (puzzlesViewContainer != null) {
                puzzlesViewContainer.addView(puzzleController.getView());
            }
        }
    }

    public final void puzzlesDidAppear() {
        Iterator<PuzzleController> it = this.controllers.iterator();
        while (it.hasNext()) {
            it.next().didAppear();
        }
    }

    /**
     * Each controller gets both the rendered size and the page's own size.
     */
    public final void updatePuzzlesLayouts(long size) {
        Iterator<PuzzleController> it = this.controllers.iterator();
        while (it.hasNext()) {
            it.next().layoutView(size, this.page.getSize());
        }
    }

    /**
     * Clears focus on every puzzle and hides the soft keyboard, if one was supplied.
     */
    public final void clearFocus() {
        Iterator<PuzzleController> it = this.controllers.iterator();
        while (it.hasNext()) {
            it.next().clearFocus();
        }
        SoftwareKeyboardController softwareKeyboardController = this.keyboardController;
        if (softwareKeyboardController != null) {
            softwareKeyboardController.hide();
        }
    }

    @Override // fi.selbenix.editions.reader.crosswords.PuzzleController.PuzzleControllerListener
    public void userDidEnterFirstCharacter(@NotNull PuzzleController controller) {
        this.didStartFillingCrossword.invoke();
    }

    /**
     * Compares by identity, so the controller that just received focus keeps it while all others
     * lose theirs.
     */
    @Override // fi.selbenix.editions.reader.crosswords.PuzzleController.PuzzleControllerListener
    public void onFocusReceived(@NotNull PuzzleController controller) {
        Iterator<PuzzleController> it = this.controllers.iterator();
        while (it.hasNext()) {
            PuzzleController next = it.next();
            if (controller != next) {
                next.clearFocus();
            }
        }
    }

    /**
     * Only drops references; until setContainerView runs again, the fan-out methods and handleTap
     * find no controllers.
     */
    public final void invalidate() {
        this.viewContainer = null;
        this.controllers.clear();
    }

    /**
     * The first controller whose view contains the point takes the tap. A tap outside every puzzle
     * clears all focus and hides the keyboard.
     */
    public final void handleTap(long offset) {
        PuzzleController tapped;
        Iterator<PuzzleController> it = this.controllers.iterator();
        while (true) {
            if (!it.hasNext()) {
                tapped = null;
                break;
            } else {
                tapped = it.next();
                if (tapped.getView().containsPoint(offset)) {
                    break;
                }
            }
        }
        if (tapped != null) {
            tapped.getView().handleTap(offset);
        } else {
            clearFocus();
        }
    }
}
