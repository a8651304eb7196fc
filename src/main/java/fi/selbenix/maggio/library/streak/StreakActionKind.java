/*
 * Kinds of streak action; each carries a fixed integer code from getValue that does not depend on
 * declaration order, and getEntries returns Kotlin's entries list.
 */
package fi.selbenix.maggio.library.streak;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum StreakActionKind {
    READ(0), SHARE(1),
    ;

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    private final int value;
    private StreakActionKind(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
