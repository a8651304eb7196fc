/*
 * Keeps the drawable state of a crossword grid: pixel rects for the whole puzzle and for each
 * active box, each box's highlight color, focus flag and typed character, and the current word
 * direction. The constructor scales the model's bounds and builds one PuzzleBoxViewModel per
 * active box, keyed by box id, storing the box's position in the model's full box list so the
 * model box can be found again for rescaling and word lookup. Tap and activate calls clear every
 * highlight and then recolor the boxes that `puzzle.wordForBox` returns for the current
 * orientation. The `modelWith...` methods change this instance and return it, and
 * `fillState`/`setFillState` move typed characters to and from a map keyed by box id.
 */
package fi.selbenix.editions.reader.crosswords;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;

import kotlin.math.MathKt;

public final class PuzzleViewModel {

  private final CrosswordsModel puzzle;
  /**
   * Factor from model units to pixels; every rect is the model rect times this, with each edge
   * rounded separately.
   */
  private float scale;
  private final Rect rect;

  private final int backgroundColor = Color.TRANSPARENT;
  private final int focusBoxColor = 0x80FFFF00;
  private final int activeRowBoxColor = 0x80D3D3D3;
  /**
   * Word direction used for highlighting; only `modelWithBoxTapped` changes it.
   */
  private CrosswordsOrientation orientation = CrosswordsOrientation.HORIZONTAL;
  /**
   * Holds only active boxes; a box id that appears twice keeps the later box's view model.
   */
  private final HashMap<String, PuzzleBoxViewModel> boxViewModels = new HashMap<>();

  public PuzzleViewModel(CrosswordsModel puzzle, float scale) {
    super();
    Intrinsics.checkNotNullParameter(puzzle, "puzzle");

    this.puzzle = puzzle;
    this.scale = scale;

    RectF puzzleRect = puzzle.rect();
    // Each edge is rounded on its own, e.g. left 10.4 at scale 2.0 gives 20.8, which becomes 21.
    this.rect = new Rect(MathKt.roundToInt(puzzleRect.left * scale), MathKt.roundToInt(puzzleRect.top * scale), MathKt.roundToInt(puzzleRect.right * scale), MathKt.roundToInt(puzzleRect.bottom * scale));

    // Runs after `scale` is set, since the box rects are scaled with it.
    createBoxViewModels();
  }

  /**
   * Resets color and focus on every box but leaves the typed characters alone.
   */
  private void clearFocus() {
    for (PuzzleBoxViewModel boxViewModel : this.boxViewModels.values()) {
      boxViewModel.setBackgroundColor(Color.TRANSPARENT);
      boxViewModel.setHasFocus(false);
    }
  }

  private void createBoxViewModels() {
    Iterator<CrosswordsBoxModel> iterator = this.puzzle.getBoxes().iterator();
    // The index counts every box, inactive ones included
    int idx = 0;
    while (iterator.hasNext()) {
      CrosswordsBoxModel box = iterator.next();
      if (box.getActive()) {
        RectF boxRect = box.rect();
        Rect rect = new Rect(MathKt.roundToInt(boxRect.left * this.scale), MathKt.roundToInt(boxRect.top * this.scale), MathKt.roundToInt(boxRect.right * this.scale), MathKt.roundToInt(boxRect.bottom * this.scale));
        // New boxes start transparent, unfocused and empty; `idx` is the box's position in
        // `getBoxes()`, which `updateScale` and `wordForBox` rely on.
        this.boxViewModels.put(box.getId(), new PuzzleBoxViewModel(idx, box.getId(), rect, Color.TRANSPARENT, false, ""));
      }
      idx++;
    }
  }

  /** Scales the puzzle and every box rect anew from the model's bounds, in place. */
  public final void updateScale(float scale) {
    this.scale = scale;
    RectF puzzleRect = puzzle.rect();
    // Updates the existing Rect in place, so callers holding `getRect()` see the new bounds.
    this.rect.set(MathKt.roundToInt(puzzleRect.left * scale), MathKt.roundToInt(puzzleRect.top * scale), MathKt.roundToInt(puzzleRect.right * scale), MathKt.roundToInt(puzzleRect.bottom * scale));
    for (PuzzleBoxViewModel boxViewModel : this.boxViewModels.values()) {
      // Works only while `idx` still matches the box's position in the model's list.
      RectF boxRect = this.puzzle.getBoxes().get(boxViewModel.getIdx()).rect();
      boxViewModel.getRect().set(MathKt.roundToInt(boxRect.left * scale), MathKt.roundToInt(boxRect.top * scale), MathKt.roundToInt(boxRect.right * scale), MathKt.roundToInt(boxRect.bottom * scale));
    }
  }

  /**
   * Returns a new map from box id to typed character for every active box; empty boxes map to "".
   */
  public final Map<String, String> fillState() {
    Map<String, PuzzleBoxViewModel> boxViewModels = this.boxViewModels;

    ArrayList<Pair<String, String>> pairs = new ArrayList<>(boxViewModels.size());

    for (Map.Entry<String, PuzzleBoxViewModel> entry : boxViewModels.entrySet()) {
      Pair<String, String> pair = new Pair<>(entry.getKey(), entry.getValue().getChar());
      pairs.add(pair);
    }

    return MapsKt.toMap(pairs);
  }

  /**
   * Returns the first focused box found, or null when no box has focus, as after
   * `modelWithNoFocus`.
   */
  public final PuzzleBoxViewModel getActiveBoxView() {
    for (PuzzleBoxViewModel boxViewModel : this.boxViewModels.values()) {
      if (boxViewModel.getHasFocus()) {
        return boxViewModel;
      }
    }
    return null;
  }

  public final int getBackgroundColor() {
    return this.backgroundColor;
  }

  /**
   * Returns the live map, so changes made through it affect this view model.
   */
  public final HashMap<String, PuzzleBoxViewModel> getBoxViewModels() {
    return this.boxViewModels;
  }

  public final CrosswordsOrientation getOrientation() {
    return this.orientation;
  }

  public final Rect getRect() {
    return this.rect;
  }

  /**
   * An unknown id leaves every box as it was; otherwise the whole word in the current direction is
   * tinted, and the tapped box gets the focus color and focus flag.
   */
  public final PuzzleViewModel modelWithBoxActivated(String boxId) {
    Intrinsics.checkNotNullParameter(boxId, "boxId");

    PuzzleBoxViewModel boxViewModel = this.boxViewModels.get(boxId);

    if (boxViewModel == null) {
      return this;
    } else {
      clearFocus();

      // Ids in the word that have no view model, such as inactive boxes, are skipped.
      for (String id : this.puzzle.wordForBox(boxViewModel.getIdx(), this.orientation)) {
        PuzzleBoxViewModel wordBoxViewModel = this.boxViewModels.get(id);
        if (wordBoxViewModel != null) {
          if (Intrinsics.areEqual(id, boxId)) {
            wordBoxViewModel.setBackgroundColor(this.focusBoxColor);
            wordBoxViewModel.setHasFocus(true);
          } else {
            wordBoxViewModel.setBackgroundColor(this.activeRowBoxColor);
          }
        }
      }
      return this;
    }
  }

  public final PuzzleViewModel modelWithBoxTapped(String boxId) {
    Intrinsics.checkNotNullParameter(boxId, "boxId");

    PuzzleBoxViewModel boxViewModel = this.boxViewModels.get(boxId);

    // Tapping the focused box again toggles the word direction
    if (boxViewModel != null && boxViewModel.getHasFocus()) {
      // E.g. the first tap on box A only focuses it horizontally, and a second tap on A switches
      // to vertical and highlights A's vertical word.
      this.orientation = this.orientation == CrosswordsOrientation.VERTICAL ? CrosswordsOrientation.HORIZONTAL : CrosswordsOrientation.VERTICAL;
    }
    return modelWithBoxActivated(boxId);
  }

  /**
   * An unknown id is ignored; focus and colors stay unchanged.
   */
  public final PuzzleViewModel modelWithCharChange(String boxId, String character) {
    Intrinsics.checkNotNullParameter(boxId, "boxId");
    Intrinsics.checkNotNullParameter(character, "char");
    PuzzleBoxViewModel puzzleBoxViewModel = this.boxViewModels.get(boxId);
    if (puzzleBoxViewModel != null) {
      puzzleBoxViewModel.setChar(character);
    }

    return this;
  }

  public final PuzzleViewModel modelWithNoFocus() {
    clearFocus();
    return this;
  }

  /**
   * Every box is overwritten: ids missing from `state` become "", and keys with no matching box
   * are ignored.
   */
  public final void setFillState(Map<String, String> state) {
    Intrinsics.checkNotNullParameter(state, "state");
    Iterator<Map.Entry<String, PuzzleBoxViewModel>> iterator = this.boxViewModels.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, PuzzleBoxViewModel> next = iterator.next();
      PuzzleBoxViewModel value = next.getValue();
      String character = state.get(next.getKey());
      if (character == null) {
        character = "";
      }
      value.setChar(character);
    }
  }
}
