/*
 * Spacing is the larger horizontal padding truncated to an int, but never below 16; paddings of
 * 24.7 and 10 give 24.
 */
package fi.selbenix.editions.reader.editions.compose;

public final class LayoutInfoKt {
    static final int calculateSpacing(Padding padding) {
        return Math.max(16, (int) Math.max(padding.getLeft(), padding.getRight()));
    }
}
