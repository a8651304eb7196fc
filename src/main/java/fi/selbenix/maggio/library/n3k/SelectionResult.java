/*
 * Immutable value holding a positioned item, a double delta and a changed flag. All three are set
 * once by the constructor and read through getters.
 */
package fi.selbenix.maggio.library.n3k;

final class SelectionResult {
    private final boolean changed;
    private final double delta;

    private final PositionedItem item;

    public SelectionResult(PositionedItem item, double delta, boolean changed) {
        this.item = item;
        this.delta = delta;
        this.changed = changed;
    }

    public final boolean getChanged() {
        return this.changed;
    }

    public final PositionedItem getItem() {
        return this.item;
    }

    public final double getDelta() {
        return this.delta;
    }
}
