/*
 * Holds one puzzle box's fixed identity (its position index, id and drawing rectangle) together
 * with the state that changes as the user plays: background color, focus and the entered
 * character.
 */
package fi.selbenix.editions.reader.crosswords;

import android.graphics.Rect;

import kotlin.jvm.internal.Intrinsics;

/** Holds the model data for a box in a puzzle. */

public final class PuzzleBoxViewModel {

    private final int idx;
    private final String id;
    private final Rect rect;


    /**
     * Unlike idx, id and rect, this can change, so a box can be recolored without replacing the
     * object.
     */
    private int backgroundColor;

    /** Does this box have the focus? */
    private boolean hasFocus;

    /** The character in this box */
    private String character;

    public final int getIdx() {
        return this.idx;
    }

    public final String getId() {
        return this.id;
    }

    public final Rect getRect() {
        return this.rect;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public final boolean getHasFocus() {
        return this.hasFocus;
    }

    public final void setHasFocus(boolean value) {
        this.hasFocus = value;
    }

    public final String getChar() {
        return this.character;
    }

    public final void setChar(String value) {
        // Null is rejected here as it is in the constructor, so getChar never returns null.
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.character = value;
    }

    public PuzzleBoxViewModel(int idx, String id, Rect rect, int backgroundColor, boolean hasFocus, String character) {
        // id, rect and character must be non-null, while idx and backgroundColor accept any int.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(rect, "rect");
        Intrinsics.checkNotNullParameter(character, "char");
        this.idx = idx;
        this.id = id;
        this.rect = rect;
        this.backgroundColor = backgroundColor;
        this.hasFocus = hasFocus;
        this.character = character;
    }
}
