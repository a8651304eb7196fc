/*
 * A mutable holder for the classification of the current touch gesture; InterceptListener writes
 * it and other code can read it. It starts as NONE.
 */
package fi.selbenix.editions.reader.editions.compose;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public final class TouchConnection {
    public static final int $stable = 8;

    @NotNull
    private Type type = Type.NONE;

    /**
     * InterceptListener sets these as follows: PENDING after a down event, VERTICAL_HANDLED after
     * a vertical drag beyond the slop, UNHANDLED when a horizontal drag is released to the parent,
     * and NONE when a gesture ends.
     */
    public enum Type {
        VERTICAL_HANDLED,
        UNHANDLED,
        PENDING,
        NONE;

        @NotNull
        private static final EnumEntries<Type> entries = EnumEntriesKt.enumEntries(values());

        @NotNull
        public static EnumEntries<Type> getEntries() {
            return entries;
        }
    }

    @NotNull
    public final Type getType() {
        return this.type;
    }

    public final void setType(@NotNull Type type) {
        this.type = type;
    }
}
